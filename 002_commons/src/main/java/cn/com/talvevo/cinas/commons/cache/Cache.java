/*
 * Contract for keyed caches. Put and get come in plain and quiet forms, and a cache can be
 * cleared, sized, listed and finialized. Keys must be Serializable, and values are plain Objects,
 * so callers cast what get returns.
 */
package cn.com.talvevo.cinas.commons.cache;

import java.io.Serializable;
import java.util.List;

public interface Cache {

    public abstract void put(Serializable key, Object value)
        throws CacheException;

    public abstract void putQuiet(Serializable key, Object value)
        throws CacheException;

    public abstract Object get(Serializable key)
        throws CacheException;

    public abstract Object getQuiet(Serializable key)
        throws CacheException;

    public abstract Object remove(Serializable key);

    public abstract void clear();

    public abstract int getSize()
        throws CacheException;

    public abstract List getKeys()
        throws CacheException;

    public abstract void finialize();

    public abstract boolean isFinialized();
}
