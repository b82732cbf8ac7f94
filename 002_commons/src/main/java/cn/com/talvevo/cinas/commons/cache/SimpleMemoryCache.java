package cn.com.talvevo.cinas.commons.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A LEAK CACHE!! element cached in this cache is not garbage collectable, CAUTION!! use it only for internal meta-data cache or else,
 * not for business object, or else "java.lang.OutOfMemoryError: Java heap space" will be taken.
 * used as meta-data cache.
 * thread safe.
 *
 */
public final class SimpleMemoryCache extends AbstractCache{

	private final Map map = new HashMap(32);
	private final Object lock = new Object();
	/**
	 * Changed only while holding lock. It is read without the lock in getSize.
	 */
	private volatile int size=0;
	private volatile boolean finialized = false;

	protected Object doGet(Serializable key,boolean poolIt)throws CacheException{
		checkStatus();
		// poolIt is not used. Lookups and puts behave the same either way.
		synchronized(lock){
			return map.get(key);
		}
	}

	protected void doPut(final Serializable key, final Object entity,boolean poolIt) throws CacheException{
		checkStatus();
		synchronized(lock){
			//count only new keys, not replaced entries
			if(!map.containsKey(key))
				size++;
			map.put(key, entity);
		}
	}

	public Object remove(final Serializable key){
		checkStatus();
		Object result;
		synchronized(lock){
			result = map.remove(key);
			if(null!=result)
				size--;
		}
		return result;
	}
	public void clear(){
		checkStatus();
		synchronized(lock){
			map.clear();
			size = 0;
		}
	}

	/**
	 * Only raises the flag. The map and size are left as they are.
	 */
	public void finialize(){
		synchronized(lock){
			finialized = true;
		}
	}

	public List getKeys() throws CacheException{
		checkStatus();
		synchronized(lock){
			List keysList = new ArrayList();
			for(Iterator i = map.keySet().iterator();i.hasNext();){
				keysList.add(i.next());
			}
			return keysList;
		}
	}

	public int getSize()throws CacheException{
		checkStatus();
		return size;
	}

	public boolean isFinialized(){
		return finialized;
	}
}
