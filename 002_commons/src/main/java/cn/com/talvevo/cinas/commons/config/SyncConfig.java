/*
 * Map-backed configuration that is also an event source. Every typed getter and setter goes
 * through the private get or set, which hold the read or the write lock and build a ConfigEvent
 * for each non-null value. notifyEventMonitors passes that event to the BasicEventSource only when
 * needNotifyMonitors allows it. Here that hook always refuses, so subclasses such as
 * ChangeMonitoringSyncConfig choose which events monitors see. Notification starts while the lock
 * is still held.
 */
package cn.com.talvevo.cinas.commons.config;

import cn.com.talvevo.cinas.commons.concurrent.ReadWriteLock;
import cn.com.talvevo.cinas.commons.concurrent.ReentrantWriterPreferenceReadWriteLock;
import cn.com.talvevo.cinas.commons.event.BasicEventSource;
import cn.com.talvevo.cinas.commons.event.EventMonitor;
import cn.com.talvevo.cinas.commons.event.EventSource;
import cn.com.talvevo.cinas.commons.lang.InvalidKeyException;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SyncConfig implements Configurable, EventSource {
  
  private static final Logger log = Logger.getLogger(SyncConfig.class);

  private final ReadWriteLock configLock = new ReentrantWriterPreferenceReadWriteLock();

  /**
   * A plain HashMap; it is touched only inside get and set, under configLock.
   */
  private final Map config = new HashMap();

  /**
   * Named after the runtime class, so a subclass instance carries the subclass name until setName
   * changes it.
   */
  private final EventSource eventSource = new BasicEventSource(this.getClass().getName());
  
  /**
   * A missing key or a stored null throws InvalidKeyException. A String is parsed: "true" in any
   * case gives true, and "yes" gives false. Any other type is cast, so a stored Integer throws
   * ClassCastException.
   */
  public final boolean getBooleanProperty(String key) {
    Object value = get(key);
    if (value == null) {
      throw new InvalidKeyException();
    } else {
      Class valueClass = value.getClass();
      if (String.class.equals(valueClass)) {
        return Boolean.valueOf((String) value).booleanValue(); 
      } else {
        return ((Boolean) value).booleanValue();
      }
    }
  }

  /**
   * A stored "42" gives 42, while "4x" throws NumberFormatException; a stored Long throws
   * ClassCastException, because no widening or narrowing is done.
   */
  public final int getIntProperty(String key) {
    Object value = get(key);
    if (value == null) {
      throw new InvalidKeyException();
    } else {
      Class valueClass = value.getClass();
      if (String.class.equals(valueClass)) {
        return Integer.parseInt((String) value); 
      } else {
        return ((Integer) value).intValue();
      }
    }
  }

  /**
   * A value written by setIntProperty is an Integer, so reading it here throws ClassCastException.
   */
  public final long getLongProperty(String key) {
    Object value = get(key);
    if (value == null) {
      throw new InvalidKeyException();
    } else {
      Class valueClass = value.getClass();
      if (String.class.equals(valueClass)) {
        return Long.parseLong((String) value); 
      } else {
        return ((Long) value).longValue();
      }
    }
  }

  /**
   * Unlike the typed getters, this returns null for a missing key; a non-String value throws
   * ClassCastException.
   */
  public final String getStringProperty(String key) {
    return (String) get(key);
  }

  public final Object getObjectProperty(String key) {
    return get(key);
  }

  public final void setBooleanProperty(String key, boolean value) {
    if (value) {
      set(key, Boolean.TRUE);
    } else {
      set(key, Boolean.FALSE);
    }
  }

  public final void setIntProperty(String key, int value) {
    set(key, new Integer(value));
  }

  public final void setLongProperty(String key, long value) {
    set(key, new Long(value));
  }

  public final void setStringProperty(String key, String value) {
    set(key, value);
  }

  public final void setObjectProperty(String key, Object value) {
    set(key, value);
  }

  /**
   * Each successful read emits an ACTION_GET event whose source is the value itself.
   */
  private final Object get(String key) {
    Object value = null;
    try {
      // If this wait is interrupted, the error is logged, the interrupt is kept and the caller gets
      // IllegalStateException.
      configLock.readLock().acquire();
      try {
        value = config.get(key);
        // a missing key has no value to build an event from
        if (value != null) {
          notifyEventMonitors(new ConfigEvent(ConfigEvent.ACTION_GET, key, value.getClass(), value));
        }
      } finally {
        // Released in finally, so an exception raised during notification still frees the read
        // lock.
        configLock.readLock().release();
      }
    } catch (InterruptedException ex) {
      log.error("", ex);
      Thread.currentThread().interrupt();
      throw new IllegalStateException(ex);
    }
    return value;
  }
  
  private final void set(String key, Object value) {
    try {
      configLock.writeLock().acquire();
      try {
        // Monitors are told before the value is stored. A null value clears the key; as on a read
        // of a missing key, there is no value to build an event from.
        if (value != null) {
          notifyEventMonitors(new ConfigEvent(ConfigEvent.ACTION_SET, key, value.getClass(), value));
        }
        // After a null is stored, get returns null, so the typed getters throw InvalidKeyException
        // for this key.
        config.put(key, value);
      } finally {
        configLock.writeLock().release();
      }
    } catch (InterruptedException ex) {
      // After an interrupted wait the value is not stored; the interrupt is kept and the caller
      // gets IllegalStateException.
      log.error("", ex);
      Thread.currentThread().interrupt();
      throw new IllegalStateException(ex);
    }
  }
  
  public final void registerEventMonitor(String name, EventMonitor eventMonitor) {
    eventSource.registerEventMonitor(name, eventMonitor);
  }

  public final void removeEventMonitor(String name) {
    eventSource.removeEventMonitor(name);
  }
  
  /**
   * Hook for subclasses. Returning false means a plain SyncConfig never forwards any event to its
   * monitors.
   */
  protected boolean needNotifyMonitors(ConfigEvent eo) {
    return false;
  }
  
  public final void removeAllMonitors() {
    eventSource.removeAllMonitors();
  }

  /**
   * Public, so outside callers can push events too. Those events pass the same hook, and any
   * object that is not a ConfigEvent is silently dropped.
   */
  public final void notifyEventMonitors(EventObject eventObject) {
    if (eventObject instanceof ConfigEvent) {
      ConfigEvent configEvent = (ConfigEvent) eventObject;
      if (!needNotifyMonitors(configEvent)) {
        return;
      }
      eventSource.notifyEventMonitors(configEvent);
    }
  }

  /**
   * The name lives only in the event source, so getName and setName act on it.
   */
  public final String getName() {
    return eventSource.getName();
  }

  public final void setName(String name) {
    eventSource.setName(name);
  }
  
}
