/*
 * A do-nothing cache: every method only writes a debug log line, stores nothing, and returns null,
 * zero or false. Reads therefore always miss, the size stays zero and the cache never reports
 * itself finalized. Nothing is kept between calls, so a put followed by a get still yields null.
 */
package cn.com.talvevo.cinas.commons.cache;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class FakeReapableCache implements ChangeableCache {
	private static final long serialVersionUID = -4503050149656066626L;
	private static final Logger log = Logger.getLogger(FakeReapableCache.class);
	
	public void removeExpiredElements() {
		if (log.isDebugEnabled()) {
			log.debug("removeExpiredElements");
		}
	}

	public Object get(Serializable key) throws CacheException {
		if (log.isDebugEnabled()) {
			// With debug logging on, a null key makes key.toString() throw NullPointerException
			// here, as it does in getQuiet, put and putQuiet; remove concatenates the key instead
			// and prints null.
			log.debug("get key=" + key.toString());
		}
		return null;
	}

	public List getKeys() throws CacheException {
		if (log.isDebugEnabled()) {
			log.debug("getKeys");
		}
		return null;
	}

	public Object getQuiet(Serializable key) throws CacheException {
		if (log.isDebugEnabled()) {
			log.debug("getQuiet key=" + key.toString());
		}
		return null;
	}

	public int getSize() throws CacheException {
		if (log.isDebugEnabled()) {
			log.debug("getSize ");
		}
		return 0;
	}

	public boolean isFinialized() {
		if (log.isDebugEnabled()) {
			log.debug("isFinialized");
		}
		return false;
	}

	public void put(Serializable key, Object value) throws CacheException {
		if (log.isDebugEnabled()) {
			log.debug("put key=" + key.toString() + " entity=" + value);
		}
	}

	public void putQuiet(Serializable key, Object value) throws CacheException {
		if (log.isDebugEnabled()) {
			log.debug("putQuiet key=" + key.toString() + " entity=" + value);
		}
	}

	public void clear() {
		if (log.isDebugEnabled()) {
			log.debug("clear");
		}
	}

	public Object remove(Serializable key) {
		if (log.isDebugEnabled()) {
			log.debug("remove key=" + key); 
		}
		return null;
	}
	
	public void finialize() {
		if (log.isDebugEnabled()) {
			log.debug("finialize");
		}
	}

	/**
	 * Returns no underlying cache, and setCacheImp discards whatever it is given.
	 */
	public Cache getCacheImp() {
		if (log.isDebugEnabled()) {
			log.debug("getCacheImp");
		} 
		return null;
	}

	public void setCacheImp(Cache impl) {
		if (log.isDebugEnabled()) {
			log.debug("setCacheImp");
		} 
		
	}
}
