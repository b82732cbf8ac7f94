/*
 * Wraps an LruMemoryCache so that a value can be stored under a pair of keys as well as under one
 * key. Each two-key call combines its keys into a private DoubleKey and passes that to the inner
 * cache as a single key, while single-key calls go straight through unchanged. All state lives in
 * the inner cache, so pair entries and single-key entries share one size limit, one recency order
 * and one key list.
 */
package cn.com.talvevo.cinas.commons.cache.algorithm;

import cn.com.talvevo.cinas.commons.cache.Cache;
import cn.com.talvevo.cinas.commons.cache.CacheException;
import cn.com.talvevo.cinas.commons.lang.CharBuffer;

import java.io.Serializable;
import java.util.List;

/**
 * 双键内存缓存，内部使用{@link LruMemoryCache}
 */
public final class DoubleKeyLruMemoryCache implements Cache {
    
    /**
     * Inner cache that holds every entry; size limit, expiry and LRU order all come from it, and
     * this class keeps no state of its own.
     */
    private final LruMemoryCache cache;
    
    public DoubleKeyLruMemoryCache() {
        cache = new LruMemoryCache();
    }
    
    /**
     * A maxSize of zero or less turns off size-based eviction, because LruMemoryCache.purgeIfNeed
     * only evicts while maxSize is above zero.
     */
    public DoubleKeyLruMemoryCache(final int maxSize) {
        cache = new LruMemoryCache(maxSize);
    }
    
    /**
     * No reap interval is taken here; the inner cache's three-argument constructor supplies
     * whatever the base class uses by default.
     */
    public DoubleKeyLruMemoryCache(final int maxSize, final int timeToIdle, final int timeToLive) {
        cache = new LruMemoryCache(maxSize, timeToIdle, timeToLive);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#clear()
     */
    public void clear() {
        cache.clear();
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#get(java.io.Serializable)
     */
    public Object get(final Serializable key) throws CacheException {
        return cache.get(key);
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.com.talvevo.cinas.commons.cache.Cache#get(java.io.Serializable,
     * java.io.Serializable)
     */
    public Object get(final Serializable key1, final Serializable key2) throws CacheException {
        // A fresh DoubleKey is built for each call and matches the stored one through equals and
        // hashCode, not identity. A null in either key throws IllegalArgumentException before the
        // inner cache is reached.
        return cache.get(new DoubleKey(key1, key2));
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#getKeys()
     */
    public List getKeys() throws CacheException {
        return cache.getKeys();
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#getQuiet(java.io.Serializable)
     */
    public Object getQuiet(final Serializable key) throws CacheException {
        return cache.getQuiet(key);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#getQuiet(java.io.Serializable,
     * java.io.Serializable)
     */
    public Object getQuiet(final Serializable key1, final Serializable key2) throws CacheException {
        // A quiet lookup leaves the entry where it is in the inner cache's recency list.
        return cache.getQuiet(new DoubleKey(key1, key2));
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#getSize()
     */
    public int getSize() throws CacheException {
        return cache.getSize();
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#put(java.io.Serializable,
     * java.lang.Object)
     */
    public void put(final Serializable key, final Object value) throws CacheException {
        cache.put(key, value);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#put(java.io.Serializable,
     * java.io.Serializable, java.lang.Object)
     */
    public void put(final Serializable key1, final Serializable key2, final Object value) throws CacheException {
        // The pair is stored as one entry, so it counts once against the inner cache's maxSize and
        // can push out single-key entries.
        cache.put(new DoubleKey(key1, key2), value);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#putQuiet(java.io.Serializable,
     * java.lang.Object)
     */
    public void putQuiet(final Serializable key, final Object value) throws CacheException {
        cache.putQuiet(key, value);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#putQuiet(java.io.Serializable,
     * java.io.Serializable, java.lang.Object)
     */
    public void putQuiet(final Serializable key1, final Serializable key2, final Object value) throws CacheException {
        cache.putQuiet(new DoubleKey(key1, key2), value);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#remove(java.io.Serializable)
     */
    public Object remove(final Serializable key) {
        return cache.remove(key);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#finialize()
     */
    public void finialize() {
        cache.finialize();
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.Cache#isFinialized()
     */
    public boolean isFinialized() {
        return cache.isFinialized();
    }
    
    /*
     * 双键类，只用来作为hash的key 当作为hash key时候，实现了hashCode和equals方法以实现hash容器
     */
    private static class DoubleKey implements Serializable {
        
        private static final long serialVersionUID = -8227917593169670006L;
        
        /** 主键 */
        private final Serializable firstKey;
        
        /** 次键 */
        private final Serializable secondKey;
        
        /** 因为使用了final，hash只需要进行一次计算 */
        private final int hash;
        
        /**
         * 
         * @param first 主键
         * @param second 从键
         */
        DoubleKey(final Serializable first, final Serializable second) {
            if ((null == first) || (null == second)) {
                throw new IllegalArgumentException("Input key is NULL!");
            }
            firstKey = first;
            secondKey = second;
            // XOR of both hash codes, computed once because both keys are final. For example, hash
            // codes 5 and 3 give 6, and the swapped pair (3, 5) also gives 6. The two pairs still
            // differ in equals, which compares keys by position. The cached value stays correct
            // only while neither key's own hashCode changes.
            hash = 0 ^ firstKey.hashCode() ^ secondKey.hashCode();
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public final int hashCode() {
            return hash;
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public final boolean equals(final Object obj) {
            if (null == obj) {
                return false;
            }
            if (!(obj instanceof DoubleKey)) {
                return false;
            }
            DoubleKey other = (DoubleKey) obj;
            // Keys are compared position by position, so (a, b) and (b, a) are different keys.
            if (!firstKey.equals(other.firstKey)) {
                return false;
            }
            if (!secondKey.equals(other.secondKey)) {
                return false;
            }
            return true;
        }
        
        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Produces text such as "DoubleKey : first = [a] second = [b]", using each key's own
            // toString.
            final CharBuffer buf = new CharBuffer();
            buf.append("DoubleKey : first = [");
            buf.append(firstKey.toString()).append("] ");
            buf.append("second = [");
            buf.append(secondKey.toString()).append("]");
            return buf.toString();
        }
    }
}
