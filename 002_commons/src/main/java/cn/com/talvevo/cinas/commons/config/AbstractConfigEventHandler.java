/*
 * Filters configuration events before passing them to a subclass. handleEvent drops anything that
 * is not a ConfigEvent, then requires the event's action, property name and property class to
 * equal this handler's configured interest, in that order, and calls doHandle only when all three
 * match. The constructors and setters fill in that filter. One constructor also registers the
 * handler with an EventDispatcher under ConfigEvent.class.
 */
package cn.com.talvevo.cinas.commons.config;

import cn.com.talvevo.cinas.commons.event.EventDispatcher;
import cn.com.talvevo.cinas.commons.event.EventHandler;
import cn.com.talvevo.cinas.commons.event.EventHandlerException;

import java.util.EventObject;

import org.apache.log4j.Logger;

public abstract class AbstractConfigEventHandler implements EventHandler {
  
  private static final Logger log = Logger.getLogger(AbstractConfigEventHandler.class);

  /**
   * The field initializer runs before any constructor body, so the default is the runtime subclass
   * name; only the name-taking constructors replace it.
   */
  protected String name = getClass().getName();

  protected int interestedAction;
  
  protected String propName;
  
  protected Class propClass;

  /**
   * With these defaults the handler matches only events whose action is UNKNOW, whose property
   * name is empty and whose class is exactly Object.
   */
  public AbstractConfigEventHandler() {
    super();
    this.interestedAction = ConfigEvent.UNKNOW;
    this.propName = "";
    this.propClass = Object.class;
  }
  
  public AbstractConfigEventHandler(String name) {
    // Calling this() first sets the defaults, which the following lines then override.
    this();
    this.name = name;
  }

  public AbstractConfigEventHandler(String propName, Class propClass) {
    this();
    this.propName = propName;
    this.propClass = propClass;
  }
  
  public AbstractConfigEventHandler(int interestedAction, String propName, Class propClass) {
    this();
    this.interestedAction = interestedAction;
    this.propName = propName;
    this.propClass = propClass;
  }
  
  /**
   * Registration comes last, so the action, name and class filter is already set when the handler
   * becomes reachable through the dispatcher.
   */
  public AbstractConfigEventHandler(EventDispatcher eventDispatcher, String id, int interestedAction, String propName, Class propClass) {
    this();
    this.interestedAction = interestedAction;
    this.propName = propName;
    this.propClass = propClass;
    eventDispatcher.registerEventHandler(ConfigEvent.class, id, this);
  }

  public AbstractConfigEventHandler(String name, int interestedAction, String propName, Class propClass) {
    this();
    this.name =  name;
    this.interestedAction = interestedAction;
    this.propName = propName;
    this.propClass = propClass;
  }
  
  /**
   * Final so that every subclass receives events only through this filter.
   */
  public final void handleEvent(EventObject eventObject) throws EventHandlerException {
    if (!(eventObject instanceof ConfigEvent)) {
      return;
    }
    ConfigEvent ce = (ConfigEvent) eventObject;
    if (interestedAction != ce.getAction()) {
      if (log.isDebugEnabled()) {
        log.debug("not interested for this action");
      }
      return;
    }
    if (!propName.equals(ce.getPropertyName())) {
      if (log.isDebugEnabled()) {
        log.debug("not interested for this propertyName");
      }
      return;
    }
    // Exact class equality, not assignability: a handler built with Number.class never matches an
    // event for a value stored with setIntProperty, whose class is Integer.
    if (!propClass.equals(ce.getPropertyClass())) {
      if (log.isDebugEnabled()) {
        log.debug("error data class of property value");
      }
      return;
    }
    doHandle(ce);
  }
  
  /**
   * Called only for events that passed all three checks in handleEvent.
   */
  protected abstract void doHandle(ConfigEvent eo) throws EventHandlerException;
  
  public final String getName() {
    return name;
  }
  
  public final void setName(String name) {
    this.name = name;
  }

  public final int getInterestedAction() {
    return interestedAction;
  }

  public final void setInterestedAction(int interestedAction) {
    this.interestedAction = interestedAction;
  }

  public final String getInterestedPropertyName() {
    return propName;
  }

  public final void setInterestedPropertyName(String propName) {
    this.propName = propName;
  }

  public final Class getInterestedPropertyValueClass() {
    return propClass;
  }

  public final void setInterestedPropertyValueClass(Class propClass) {
    this.propClass = propClass;
  }
}
