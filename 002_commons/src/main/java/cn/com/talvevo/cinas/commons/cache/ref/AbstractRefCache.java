/*
 * Keeps a map from each key to a reference wrapper built by the subclass, so the garbage collector
 * may clear cached values. The wrappers are registered on a shared queue, and
 * removeExpiredElements drains it to drop entries whose values were collected. Every map change
 * runs under one reentrant lock and updates the size counter with it. After finialize, every
 * operation that calls chechStatus throws CacheException, while getSize and isFinialized still
 * answer.
 */
package cn.com.talvevo.cinas.commons.cache.ref;

import cn.com.talvevo.cinas.commons.cache.AbstractCache;
import cn.com.talvevo.cinas.commons.cache.CacheException;
import cn.com.talvevo.cinas.commons.cache.CacheReaper;
import cn.com.talvevo.cinas.commons.cache.ReapableCache;
import cn.com.talvevo.cinas.commons.concurrent.ReentrantLock;
import cn.com.talvevo.cinas.commons.concurrent.Sync;

import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

public abstract class AbstractRefCache extends AbstractCache implements
        ReapableCache {

    private static final Logger LOG = Logger.getLogger( AbstractRefCache.class );

    /**
     * Subclasses register each wrapper they create on this queue, and removeExpiredElements polls
     * it.
     */
    protected final ReferenceQueue queue;

    /**
     * Maps each key to its RefEntity; a plain HashMap, so every read and write goes through sync.
     */
    protected final Map         map;

    protected final Sync        sync;

    protected volatile boolean  finialized;

    /**
     * Kept equal to the map's entry count, but read without the lock in getSize, and it counts
     * entries whose values may already be cleared.
     */
    protected volatile int      size;

    public AbstractRefCache() {
        queue = new ReferenceQueue();
        map = new HashMap( 512 );
        sync = new ReentrantLock();
        finialized = false;
        size = 0;
        CacheReaper.registerReapableCache( this, 60 );
    }

    protected abstract RefEntity createRefEntity(
            Serializable key, Object value );

    protected final void chechStatus() {
        if ( isFinialized() ) {
            throw new CacheException( "Cache is finialized!" );
        }
    }

    protected final Object doGet( Serializable key, boolean cloneResult ) throws CacheException {
        chechStatus();
        try {
            sync.acquire();
            try {
                RefEntity ref = (RefEntity) map.get( key );
                // A null result means either no entry or a value the collector has cleared but
                // removeExpiredElements has not yet removed.
                return ref == null ? null : ref.getValue();
            }
            finally {
                sync.release();
            }
        }
        catch ( InterruptedException e ) {
            LOG.error( "", e );
            throw new CacheException( e );
        }
    }

    protected final void doPut( Serializable key, Object value,
            boolean cloneParam ) throws CacheException {
        chechStatus();
        try {
            sync.acquire();
            try {
                // Removing first makes a replaced key count once: putting the same key twice goes
                // 0 to 1, then 1 to 0 to 1.
                if ( map.remove( key ) != null ) {
                    size--;
                }
                RefEntity ref = createRefEntity( key, value );
                map.put( key, ref );
                size++;
            }
            finally {
                sync.release();
            }
        }
        catch ( InterruptedException e ) {
            LOG.error( "", e );
            throw new CacheException( e );
        }
    }

    /**
     * Empties the map and resets size to 0 in one locked step, so no other locked operation sees
     * the two disagree.
     */
    public final void clear() {
        chechStatus();
        try {
            sync.acquire();
            try {
                map.clear();
                size = 0;
            }
            finally {
                sync.release();
            }
        }
        catch ( InterruptedException e ) {
            LOG.error( "", e );
            throw new CacheException( e );
        }
    }

    public final void finialize() {
        chechStatus();
        try {
            sync.acquire();
            try {
                // clear must run before finialized is set, since its own chechStatus would throw
                // otherwise; the reentrant lock lets it acquire sync again while this method holds
                // it.
                clear();
                finialized = true;
            }
            finally {
                sync.release();
            }
        }
        catch ( InterruptedException e ) {
            LOG.error( "", e );
            throw new CacheException( e );
        }
    }

    public final List getKeys() throws CacheException {
        chechStatus();
        List list = new ArrayList();
        try {
            sync.acquire();
            try {
                for ( Iterator iterator = map.entrySet().iterator(); iterator
                        .hasNext(); ) {
                    Entry me = (Entry) iterator.next();
                    // Keys are copied while the lock is held.
                    list.add( me.getKey() );
                }
            }
            finally {
                sync.release();
            }
        }
        catch ( InterruptedException e ) {
            LOG.error( "", e );
            throw new CacheException( e );
        }
        return list;
    }

    public final int getSize() throws CacheException {
        return size;
    }

    public final boolean isFinialized() {
        return finialized;
    }

    public final void removeExpiredElements() {
        chechStatus();
        // Drains every reference enqueued so far without blocking, and removes each one's key
        // through remove, so size drops only when the key is still mapped.
        for ( RefEntity ref = (RefEntity) queue.poll(); ref != null; ref = (RefEntity) queue
                .poll() ) {
            Serializable key = ref.getKey();
            if ( LOG.isDebugEnabled() ) {
                LOG.debug( "element expired , key = " + key );
            }
            remove( key );
        }

    }

    public final Object remove( Serializable key ) {
        chechStatus();
        try {
            sync.acquire();
            try {
                RefEntity ref = (RefEntity) map.remove( key );
                Object obj = null;
                if ( ref != null ) {
                    size--;
                    obj = ref.getValue();
                }
                return obj;
            }
            finally {
                sync.release();
            }
        }
        catch ( InterruptedException e ) {
            LOG.error( "", e );
            throw new CacheException( e );
        }
    }

}
