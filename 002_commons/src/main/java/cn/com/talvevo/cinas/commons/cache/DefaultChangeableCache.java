/*
 * Forwards every Cache call to a replaceable implementation, so CacheManager can change what backs
 * a cache while callers keep the same object. Getting and setting the implementation are the only
 * methods that do not forward.
 */
package cn.com.talvevo.cinas.commons.cache;

import java.io.Serializable;
import java.util.List;

public class DefaultChangeableCache
    implements ChangeableCache
{

    private Cache cacheImp;

    public DefaultChangeableCache(Cache cache)
    {
        // Not null-checked, so a null here fails on the first forwarded call or on setCacheImp.
        cacheImp = cache;
    }

    public void clear()
    {
        cacheImp.clear();
    }

    public void finialize()
    {
        cacheImp.finialize();
    }

    public Object get(Serializable key)
        throws CacheException
    {
        return cacheImp.get(key);
    }

    public List getKeys()
        throws CacheException
    {
        return cacheImp.getKeys();
    }

    public Object getQuiet(Serializable key)
        throws CacheException
    {
        return cacheImp.getQuiet(key);
    }

    public int getSize()
        throws CacheException
    {
        return cacheImp.getSize();
    }

    public boolean isFinialized()
    {
        return cacheImp.isFinialized();
    }

    public void put(Serializable key, Object object)
        throws CacheException
    {
        cacheImp.put(key, object);
    }

    public void putQuiet(Serializable key, Object object)
        throws CacheException
    {
        cacheImp.putQuiet(key, object);
    }

    public Object remove(Serializable key)
    {
        return cacheImp.remove(key);
    }

    public Cache getCacheImp()
    {
        return cacheImp;
    }

    public void setCacheImp(Cache cacheImp)
    {
        // The old implementation is finialized before the swap, and its entries are not copied
        // into the new one, so values cached before a config replacement are lost.
        this.cacheImp.finialize();
        this.cacheImp = cacheImp;
    }
}
