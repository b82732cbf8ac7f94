/*
 * Wraps one cached entity under its key, together with what a cache needs to age it: a version,
 * creation, access and update times, a hit count, idle and live limits in seconds, and an eternal
 * flag. Callers record reads with updateAccessStatistics and writes with updateUpdateStatistics.
 * isExpired compares those times with the limits and latches the result, and the first time it
 * turns true it sends an INACTIVATE CacheEvent through the event source, if one is set. Equality
 * and hashing use the key alone.
 */
package cn.com.talvevo.cinas.commons.cache;

import cn.com.talvevo.cinas.commons.event.EventSource;
import cn.com.talvevo.cinas.commons.lang.CharBuffer;
import cn.com.talvevo.cinas.commons.lang.CloneObjectFailureException;
import cn.com.talvevo.cinas.commons.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class Element implements Cloneable, java.io.Serializable {
	private static final Logger log = Logger.getLogger(Element.class);

	private static final long serialVersionUID = -961265142816315365L;

	/**
	 * Milliseconds per second; the timeouts are stored in seconds and scaled by this in isExpired.
	 */
	private static final long SECOND = 1000L;

	private Serializable key;

	private Object entity;

	private long version = 0L;

	private long creationTime = 0L;

	private long lastAccessTime = 0L;

	private long lastUpdateTime = 0L;

	private long hitCount = 0L;

	/**
	 * Seconds an element may sit unread before it expires, counted from lastAccessTime; zero or
	 * less turns the idle check off.
	 */
	private int timeToIdle = 0;

	/**
	 * Seconds from creationTime before expiry; zero or less turns the live check off.
	 */
	private int timeToLive = 0;

	private boolean eternal = false;

	/**
	 * Latched by isExpired; nothing in this class sets it back to false, so a later setEternal or
	 * longer limits do not revive the element.
	 */
	private boolean expired = false;

	/**
	 * Transient, so an element read back from a stream has no event source and sends no expiry
	 * events until setEventSource is called.
	 */
	private transient EventSource eventSource;

	public Element(Serializable key, Object entity) {
		this(key, entity, 1L, null);
	}

	public Element(Serializable key, Object entity, EventSource eventSource) {
		this(key, entity, 1L, eventSource);
	}

	public Element(Serializable key, Object entity, int timeToIdle,
			int timeToLive) {
		this(key, entity, 1L, null);
		this.timeToIdle = timeToIdle;
		this.timeToLive = timeToLive;
	}

	public Element(Serializable key, Object entity, int timeToIdle,
			int timeToLive, EventSource eventSource) {
		this(key, entity, 1L, eventSource);
		this.timeToIdle = timeToIdle;
		this.timeToLive = timeToLive;
	}

	/**
	 * Creation, access and update times all take the same clock reading, so a new element starts
	 * with zero idle time.
	 */
	public Element(Serializable key, Object entity, long version,
			EventSource eventSource) {
		this.key = key;
		this.entity = entity;
		this.version = version;
		this.creationTime = System.currentTimeMillis();
		this.lastAccessTime = this.creationTime;
		this.lastUpdateTime = this.creationTime;
		this.hitCount = 0L;
		this.eventSource = eventSource;
	}

	/**
	 * Takes every time and counter as given, without reading the clock; expired still starts
	 * false.
	 */
	public Element(Serializable key, Object entity, long creationTime,
			long version, long lastAccessTime, long lastUpdateTime,
			long hitCount, int timeToIdle, int timeToLive, boolean eternal,
			EventSource eventSource) {
		this.key = key;
		this.entity = entity;
		this.creationTime = creationTime;
		this.version = version;
		this.lastAccessTime = lastAccessTime;
		this.lastUpdateTime = lastUpdateTime;
		this.hitCount = hitCount;
		this.timeToIdle = timeToIdle;
		this.timeToLive = timeToLive;
		this.eternal = eternal;
		this.eventSource = eventSource;
	}

	/**
	 * Setting lastAccessTime to 0 puts the idle deadline at timeToIdle seconds after the epoch.
	 * With timeToIdle 30 that is 30,000 ms, long past, so the next isExpired call reports expiry
	 * whenever an idle limit is set and the element is not eternal.
	 */
	public final void resetAccessStatistics() {
		this.lastAccessTime = 0L;
		this.hitCount = 0L;
	}

	public final void updateAccessStatistics() {
		this.lastAccessTime = System.currentTimeMillis();
		this.hitCount += 1L;
	}

	/**
	 * The version becomes the update time in milliseconds, replacing the starting value of 1, so
	 * versions follow wall-clock time rather than counting by one.
	 */
	public final void updateUpdateStatistics() {
		this.lastUpdateTime = System.currentTimeMillis();
		this.version = this.lastUpdateTime;
	}

	public final Serializable getKey() {
		return this.key;
	}

	public final Object getEntity() {
		return this.entity;
	}

	public final void setEntity(Object value) {
		this.entity = value;
	}

	/**
	 * A non-Serializable entity fails the cast with ClassCastException, which is wrapped in a
	 * CacheException; a null entity passes and returns null.
	 */
	public final Serializable getSerializableEntity() {
		try {
			return (Serializable) this.entity;
		} catch (Throwable e) {
			throw new CacheException("The entity " + this.entity
					+ " for key " + this.key
					+ " is not Serializable. Consider "
					+ "using Element#getSerializableEntity()", e);
		}
	}

	public final long getCreationTime() {
		return this.creationTime;
	}

	public final long getVersion() {
		return this.version;
	}

	public final long getLastAccessTime() {
		return this.lastAccessTime;
	}

	public final long getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	public final long getHitCount() {
		return this.hitCount;
	}

	public final boolean isEternal() {
		return this.eternal;
	}

	public final EventSource getEventSource() {
		return this.eventSource;
	}

	public final void setEventSource(EventSource eventSource) {
		this.eventSource = eventSource;
	}

	public final boolean isExpired() {
		if (this.expired) {
			return true;
		} else if ((this.eternal) || ((this.timeToLive <= 0) && (this.timeToIdle <= 0))) {
			return false;
		} else {
			// Multiplying by the long SECOND keeps the int seconds from overflowing. For example,
			// created at 1,000,000 ms with timeToLive 60 gives a deadline of 1,060,000. Expiry
			// needs now to be strictly later.
			long timeToLiveInMillis = this.creationTime + (this.timeToLive * SECOND);
			long timeToIdleInMillis = this.lastAccessTime + (this.timeToIdle * SECOND);
			long nowInMillis = System.currentTimeMillis();
			if ((this.timeToIdle > 0) && (this.timeToLive > 0)) {
				this.expired = ((nowInMillis > timeToLiveInMillis) || (nowInMillis > timeToIdleInMillis));
			} else if (this.timeToIdle > 0) {
				this.expired = (nowInMillis > timeToIdleInMillis);
			} else if (this.timeToLive > 0) {
				this.expired = (nowInMillis > timeToLiveInMillis);
			}
			// Because every later call returns early on the latched flag, listeners get this event
			// only on the call that makes the element expire.
			if ((this.expired) && (null != this.eventSource)) {
				if (log.isDebugEnabled()) {
					log.debug("element is expired , notify listeners.");
				}
				this.eventSource.notifyEventMonitors(new CacheEvent(
						CacheEvent.INACTIVATE, this.entity));
			}
			return this.expired;
		}
	}

	public final void setEternal(boolean eternal) {
		this.eternal = eternal;
	}

	public final int getTimeToIdle() {
		return this.timeToIdle;
	}

	public final void setTimeToIdle(int timeToIdle) {
		this.timeToIdle = timeToIdle;
	}

	public final int getTimeToLive() {
		return this.timeToLive;
	}

	public final void setTimeToLive(int timeToLive) {
		this.timeToLive = timeToLive;
	}

	public final boolean isSerializable() {
		return this.entity instanceof Serializable;
	}

	/**
	 * Serializes the whole element, not just the entity, so the key counts too; the transient
	 * eventSource does not. Returns
	 * 0 when the entity is not Serializable or writing fails.
	 */
	public final long getSerializedSize() {
		long memoryEstimate = 0L;

		if (!isSerializable()) {
			return memoryEstimate;
		} else {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(buf);
				out.writeObject(this);
				memoryEstimate = buf.size();
			} catch (IOException e) {
				log.error("Error measuring element size for element with key "
						+ this.key + ". Cause was: " + e.getMessage());
			} finally {
				IoUtils.close(out);
			}
			return memoryEstimate;
		}
	}

	public final int hashCode() {
		return this.key.hashCode();
	}

	/**
	 * Only keys are compared; entity, version and times are ignored, and a null key on either side
	 * never matches.
	 */
	public final boolean equals(Object obj) {
		if (!(obj instanceof Element)) {
			return false;
		} else {
			Element element = (Element) obj;
			if ((this.key == null) || (element.getKey() == null)) {
				return false;
			} else {
				return this.key.equals(element.getKey());
			}
		}
	}

	protected final Object clone() throws CloneNotSupportedException {
		// super.clone already copies every field, including the limits and the expired flag. The
		// block then swaps key and entity for IoUtils.copy results, and any failure there becomes
		// a CloneObjectFailureException.
		Element copy = (Element) super.clone();
		try {
			Serializable copyKey = (Serializable) IoUtils.copy(this.key);
			Object copyValue = IoUtils.copy(this.entity);
			copy.key = copyKey;
			copy.entity = copyValue;
			copy.version = this.version;
			copy.creationTime = this.creationTime;
			copy.lastAccessTime = this.lastAccessTime;
			copy.hitCount = this.hitCount;
			copy.eventSource = this.eventSource;
		} catch (Throwable th) {
			String message = "Error cloning Element with key " + this.key
					+ " during serialization and deserialization";
			log.error(message);
			throw new CloneObjectFailureException(message);
		}
		return copy;
	}

	public final String toString() {
		CharBuffer buffer = new CharBuffer();
		buffer.append("[ key = ").append(this.key);
		buffer.append(", value=").append(this.entity);
		buffer.append(", version=").append(this.version);
		buffer.append(", hitCount=").append(this.hitCount);
		buffer.append(", CreationTime = ").append(this.creationTime);
		buffer.append(", LastAccessTime = ").append(this.lastAccessTime);
		buffer.append(" ]");
		return buffer.toString();
	}
}
