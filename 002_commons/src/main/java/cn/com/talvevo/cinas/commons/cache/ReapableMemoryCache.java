package cn.com.talvevo.cinas.commons.cache;

import cn.com.talvevo.cinas.commons.concurrent.ReentrantLock;
import cn.com.talvevo.cinas.commons.concurrent.Sync;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
* The implementation of Cache based memory,the underline Map is a HashMap.The cache be controlled by <ul>
 * <li>timeToIdle: specify the time of a element's life no accessing.</li>
 * <li>timeToLive: specify the time of element's life after it be put into cache.</li>
 * <li>reapCycle: each cycle the Reaper checks all Reapable caches.</li>
 * <li>MaxSize: absolute maxium element count of this cache.If set less than/equal to 0,then the element count of this cache is not limited.</li>
 * </ul>
 * The implementation for Reapable and Monitorable reduces CacheEvent's count.<br>
 */

public class ReapableMemoryCache extends AbstractCacheWithMonitor implements ReapableCache {

	private static final long serialVersionUID = -4503050149656066626L;
	private static final Logger log = Logger.getLogger(ReapableMemoryCache.class);

	protected static final int DEFAULT_SIZE = 1024;

	protected final Sync sync = new ReentrantLock();

	/** underline store**/
	protected Map store;

	/**
	 * this cache's reaper's running cycle.<i>UNIT is SENCOND.</i>  */
	protected int reapCycle = 60;

	/** the interval between the two events that a session be accessed .<i>UNIT is SENCOND.</i>**/
	protected volatile int timeToIdle = 0;

	/** the time that a session exist in this cache.<i>UNIT is SENCOND.For A SPECIALITY,Session invalidate method will cause remove the session object immediately and ignore this variable. </i>**/
	protected volatile int timeToLive = 0;

	/**current size of this cache**/
	protected volatile int size = 0;

	/** absolute maxium element count of this cache*/
	protected volatile int maxSize = 0;

	/** is this cache been disposed.**/
	protected volatile boolean finialized = false;

	/**
	 * construct a none time limitted cache with reaper runnging per 60 second.
	 */
	public ReapableMemoryCache() {
		super();
		initialize();
	}

	public ReapableMemoryCache(int maxSize) {
		super();
		this.maxSize = maxSize;
		initialize();
	}

	/**
	 * construct a cache with specified parame,reaper running per 60 second
	 *
	 * @param maxSize absolute maxium element count of this cache
	 * @param timeToIdle the interval between the two events that a session be accessed .<i>UNIT is SENCOND.</i>
	 *
	 */
	public ReapableMemoryCache(int maxSize,int timeToIdle){
		super();
		this.maxSize = maxSize;
		this.timeToIdle = timeToIdle;
		initialize();
	}

	/**
	 * construct a cache with specified parame,reaper running per 60 second
	 *
	 * @param maxSize absolute maxium element count of this cache
	 * @param timeToIdle the interval between the two events that a session be accessed .<i>UNIT is SENCOND.</i>
	 * @param timeToLive the time that a session exist in this cache.<i>UNIT is SENCOND.For A SPECIALITY,Session invalidate method will cause remove the session object immediately and ignore this variable. </i>
	 *
	 */

	public ReapableMemoryCache(int maxSize,int timeToIdle,int timeToLive) {
		super();
		this.maxSize = maxSize;
		this.timeToIdle = timeToIdle;
		this.timeToLive = timeToLive;
		initialize();
	}

	/**
	 * construct a cache with specified parame
	 *
	 * @param maxSize absolute maxium element count of this cache
	 * @param timeToIdle the interval between the two events that a session be accessed .<i>UNIT is SENCOND.</i>
	 * @param timeToLive the time that a session exist in this cache.<i>UNIT is SENCOND.For A SPECIALITY,Session invalidate method will cause remove the session object immediately and ignore this variable. </i>
	 * @param reapCycle this cache's reaper's running cycle.<i>UNIT is SENCOND.</i>
	 */
	public ReapableMemoryCache(int maxSize,int timeToIdle,int timeToLive,int reapCycle) {
		super();
		this.maxSize = maxSize;
		this.timeToIdle = timeToIdle;
		this.timeToLive = timeToLive;
		this.reapCycle = reapCycle;
		initialize();
	}

	private void initialize(){
		// maxSize only sets the initial HashMap capacity, and 1024 is used when there is no limit.
		// The limit itself is enforced by purgeIfNeed.
		if(maxSize>0)
			store = new HashMap(maxSize);
		else
			//when max size<=0,you can put Integer.Max_Value of elements in cache will cause OUTOFMEMORY.
			store = new HashMap(DEFAULT_SIZE);
		// Registration happens on every construction, so the reaper visits this cache every
		// reapCycle seconds from then on.
		CacheReaper.registerReapableCache(this, reapCycle);
	}
/* ------------------ UnitedCache Operation method group ------------------------*/
	protected final Object doGet(Serializable key,boolean skipStatistics) throws CacheException{
		Element element = null;
		Object result=null;
		try{
			sync.acquire();
			try{
				checkStatus();
				beforeGet(key,skipStatistics);
				element = (Element) store.get(key);
				if(element==null){
					if(log.isDebugEnabled()){
						log.debug("target session not found , maybe cleaned");
					}
				}else if(element.isExpired()){
					if(log.isDebugEnabled()){
						log.debug("target session is expired");
					}
					//reaper(daemon thread) will perform CacheReaper.
					//do nothing
				}else{
					// With skipStatistics set, the element's access statistics are left untouched.
					if(!skipStatistics){
						element.updateAccessStatistics();
					}
					result = element.getEntity();
					afterGet(element,skipStatistics);
				}
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
		return result;
	}
	protected void beforeGet(Serializable key,boolean skipStatistics){

	}
	protected void afterGet(Element element,boolean skipStatistics){

	}

/* ------------------ Cache Operation method group ------------------------*/

	/**
	 * remove a object from cache give the specified key
	 *
	 * Override beforeRemove and afterRemove for user hook.
	 * @param key is the primary key of element
	 * @see cn.com.talvevo.cinas.commons.cache.Cache#remove(Serializable)
	 */
	public final Object remove(Serializable key){
		Element element = null;
		Object result = null;
		try{
			sync.acquire();
			try{
				checkStatus();
				beforeRemove(key);
				element = (Element) store.remove(key);
				if(element!=null){
					//decrease size when success remove an element
					size--;
					result = element.getEntity();
					afterRemove(element);
					notifyEventMonitors(new CacheEvent(CacheEvent.DESTROY,result));
				}
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
		return result;
	}
	protected void beforeRemove(Serializable key){

	}
	protected void afterRemove(Element element){

	}

	/**
	 * Puts a object into cache.
	 * @param key is the primary key of entity
	 * @param value is the entity object
	 * @throws CacheException Maybe the cache is full or underling store having trouble .
	 * @see cn.com.talvevo.cinas.commons.cache.Cache#put(Serializable,Object)
	 */
	protected final void doPut(Serializable key, Object value,boolean skipStatistics) throws CacheException{
		Element element = null;

		try{
			sync.acquire();
			try{
				checkStatus();
				beforePut(key,value,skipStatistics);
				element = (Element) store.get(key);
				// Only a new key can hit the size limit. Replacing an existing key keeps size
				// unchanged and never throws for a full cache.
				if(null==element){
					purgeIfNeed();
					if(log.isDebugEnabled())
						log.debug(new StringBuffer().append("add new element").append(" : ").append(key.toString()).toString());
					element = createElement(key,value);
					// The element is given this cache as its event source before it becomes
					// visible in the store.
					element.setEventSource(this);
					store.put(key, element);
					//increase size only when put new element(not put replaced).
					size++;
					afterPut(element,skipStatistics,false);
					notifyEventMonitors(new CacheEvent(CacheEvent.CREATE,element.getEntity()));
				}else{

					if(log.isDebugEnabled()){
						log.debug(new StringBuffer().append("update element").append(" : ").append(key.toString()).toString());
					}

					element.setEntity(value);

					if(!skipStatistics){
						//update updated count
						element.updateUpdateStatistics();
					}
					afterPut(element,skipStatistics,true);
					notifyEventMonitors(new CacheEvent(CacheEvent.UPDATE,element.getEntity()));
				}
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
	}

	protected void purgeIfNeed(){
		// A maxSize of zero or less means no limit. For example, with maxSize 2 and two keys
		// stored, putting a third new key throws, while re-putting either existing key succeeds.
		if(maxSize>0 && size>=maxSize){
			//don't try  to purge...
			throw new CacheException("Cache is full!");
		}
	}

	protected Element createElement(Serializable key, Object value){
		return new Element(key,value,timeToIdle,timeToLive);
	}
	protected void beforePut(Serializable key, Object value,boolean skipStatistics){

	}
	protected void afterPut(Element element,boolean skipStatistics,boolean replaced){

	}

	/**
	 * is called by CacheReaper.do not call this method out side.
	 *
	 * @see cn.com.talvevo.cinas.commons.cache.ReapableCache#removeExpiredElements()
	 */
	public final void removeExpiredElements(){
		// Called by the reaper. Each expired element found goes through remove(), so size drops
		// and a remove event is sent for it, exactly as for a caller's remove.
		doActionForEachElement(new ReapExpiredElementAction());
	}

	public List getKeys(){
		List result = new ArrayList();
		Iterator it;
		checkStatus();
		try{
			sync.acquire();
			try{
				it = store.keySet().iterator();
				while(it.hasNext()){
					result.add(it.next());
				}
				return result;
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
	}

	/**
	 * remove all elements from this cache.
	 * @see cn.com.talvevo.cinas.commons.cache.Cache#clear()
	 */
	public final void clear(){
		try{
			sync.acquire();
			try{
				if(log.isDebugEnabled()){
					log.debug(new StringBuffer().append("clear all elements").toString());
				}
				checkStatus();
				beforeClear();
				store.clear();
				size = 0;
				afterClear();
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
	}

	protected void beforeClear(){

	}
	protected void afterClear(){

	}

	/**
	 * Return the size of this cache.
	 * @see cn.com.talvevo.cinas.commons.cache.Cache#getSize()
	 */
	public final int getSize() throws CacheException{
		// Read without the lock. The volatile field gives the latest written value, which may
		// already be stale once returned.
		return size;
	}

/* ------------------ ReapableCache Operation method group ------------------------*/
	public final int getTimeToIdle() {
		return timeToIdle;
	}

	public final void setTimeToIdle(int timeToIdle){
		//balanced accessing
		try{
			sync.acquire();
			try{
				checkStatus();
				// Set under the lock so createElement gives new elements the new value. Existing
				// elements are updated afterwards, one at a time, and expired ones keep their old
				// value.
				this.timeToIdle = timeToIdle;
			}finally{
				sync.release();
			}
			if(log.isDebugEnabled()){
				log.debug(new StringBuffer().append("reset TimeToIdle for each existing element").append(" , TTI=[").append(timeToIdle).append("]").toString());
			}
			doActionForEachElement(new ResetTimeToIdleAction(timeToIdle));
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
	}

	public final int getTimeToLive() {
		return timeToLive;
	}

	public final void setTimeToLive(int timeToLive){
		//balanced accessing
		try{
			sync.acquire();
			try{
				checkStatus();
				// Same order as setTimeToIdle: the field first for new elements, then each live
				// element. Expired elements are left for the reaper.
				this.timeToLive = timeToLive;
			}finally{
				sync.release();
			}
			if(log.isDebugEnabled()){
				log.debug(new StringBuffer().append("reset TimeToLive for each existing element").append(" , TTL=[").append(timeToLive).append("]").toString());
			}
			doActionForEachElement(new ResetTimeToLiveAction(timeToLive));
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
	}

	public final void finialize(){
		/**
		 * clear  first  to invoke UnitedCache 's clear.And then Clear  the underline store.
		 */

		//balanced accessing
		try{
			sync.acquire();
			try{
				checkStatus();
				// clear() acquires sync again while this thread already holds it, so this call
				// depends on sync being reentrant. The same holds for remove() when called from
				// ReapExpiredElementAction.
				this.clear();
				finialized = true;
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
	}

	public final boolean isFinialized(){
		return finialized;
	}

	public final int getMaxSize(){
		return maxSize;
	}
	/**
	 * set the absolute maxium element count of this cache.
	 *
	 * @see cn.com.talvevo.cinas.commons.cache.ReapableCache#setMaxSize(int)
	 */
	public final void setMaxSize(int maxSize){
		try{
			sync.acquire();
			try{
				checkStatus();
				// Existing elements are not dropped. If the new limit is at or below size, new
				// keys are refused until removals bring size under it.
				this.maxSize = maxSize;
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
	}

	/*------------------------private methods stack----------------------*/
	private void doActionForEachElement(ElementAction action) {
		//apply the action on each element, taking the lock per element
		//do NOT invoke basic action in case deadlock
		checkStatus();
		Element elem;
		Serializable[] keys;
		long time=0,time2=0,time3=0;
		if(log.isDebugEnabled()){
			log.debug("start traverse all elements ......");
			time = System.currentTimeMillis();
		}
		try{
			sync.acquire();
			try{
				// Keys are copied under the lock, then each element is handled under its own short
				// lock. Other calls can therefore run between elements.
				Serializable[] tmp = new Serializable[store.size()];
				keys = (Serializable[]) store.keySet().toArray(tmp);
			}finally{
				sync.release();
			}
		}catch(InterruptedException e){
			log.error("",e);
			throw new CacheException(e);
		}
		if(log.isDebugEnabled()){
			time2 = System.currentTimeMillis();
			log.debug(new StringBuffer().append("get all element key complete , cost = ").append(time2-time).append("ms").toString());
		}
		int keyCount = keys.length;
		if(log.isDebugEnabled())
			log.debug("finding elements with given condition ...");
		for(int i=0;i<keyCount;i++){
			try{
				sync.acquire();
				try{
					// A key removed after the snapshot returns null here, so every action must
					// accept a null element.
					elem = (Element) store.get(keys[i]);
					action.doAction(elem);
				}finally{
					sync.release();
				}
			}catch(InterruptedException e){
				log.error("",e);
				throw new CacheException(e);
			}
		}
		if(log.isDebugEnabled()){
			time3 = System.currentTimeMillis();
			log.debug(new StringBuffer().append("found [").append(action.getCountsForAffectedElements()).append("] elements match condition, cost = ").append(time3-time2).append("ms").toString());
			log.debug(new StringBuffer().append("traversing all elements complete , total cost = ").append(time3-time).append("ms").toString());
		}
	}

	private final class ResetTimeToIdleAction extends AbstractElementAction{
		private final int timeToIdle;
		ResetTimeToIdleAction(int timeToIdle) {
			this.timeToIdle = timeToIdle;
		}
		public void doAction(final Element element) {
			// Counts only elements that actually received the new value. The count is what the
			// debug log reports.
			if(null!= element && !element.isExpired()){
				element.setTimeToIdle(timeToIdle);
				count++;
			}
		}
	}

	private final class ResetTimeToLiveAction extends AbstractElementAction{
		private final int timeToLive;
		public ResetTimeToLiveAction(int timeToLive){
			this.timeToLive = timeToLive;
		}

		public void doAction(final Element element) {
			if(null!= element && !element.isExpired()){
				element.setTimeToLive(timeToLive);
				count++;
			}
		}
	}

	// query condition <--> visitor
	private final class ReapExpiredElementAction extends AbstractElementAction {
	    public void doAction(Element element) {
	        // Expiry is checked again under the lock, so an element refreshed since the key
	        // snapshot is kept.
	        if (null!=element && element.isExpired()) {
	            remove(element.getKey());
	            count++;
	        }
	    }
	}
}
