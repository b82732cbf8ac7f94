/*
 * Static registry that hands out one cache per name, built from the most specific matching config.
 * getCache looks up a config under the name and then under each enclosing package. If none
 * matches, it registers a default enabled ReapableMemoryCache config under the exact name. Caches
 * are handed out as ChangeableCache, so addOrReplaceCacheConfig can later swap the implementation
 * under every cache that used a replaced config while callers keep their reference. Both maps are
 * plain HashMaps, and every access to them goes through a method synchronized on the class.
 */
package cn.com.talvevo.cinas.commons.cache;

import cn.com.talvevo.cinas.commons.cache.algorithm.DoubleKeyLruMemoryCache;
import cn.com.talvevo.cinas.commons.cache.algorithm.LruMemoryCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CacheManager
{
    private static final Logger log = Logger.getLogger(CacheManager.class);

	/**
	 * Keys the cache by the class's full name, so repeated calls with the same class share one
	 * cache.
	 */
	public static Cache getCache(Class cacheClass)
	{
		return getCache(cacheClass.getName());
	}

	/**
	 * A null name throws, because getCacheConfig calls lastIndexOf on it after the map lookup
	 * misses.
	 */
	public static synchronized Cache getCache(String fullClassName)
	{
		CacheConfig config = getCacheConfig(fullClassName);
		// 不存在这样的配置，新建一个允许产生的缓冲配置对象,ReapableMemoryCache.
		if(config == null)
		{
			config = new CacheConfig();
			config.setEnable(true);
			config.setMaxSize(0);
			config.setIdleTime(180);
			config.setMaxLiveTime(300);
			config.setCacheConfigId(fullClassName);
			config.setCacheClass(ReapableMemoryCache.class.getName());
			addOrReplaceCacheConfig(config);
		}

		ChangeableCache changeableCache = null;
		// A config added by a caller may carry a null class name; defaulting it here keeps
		// equalsIgnoreCase in getNewCacheImp from throwing.
		if(config.getCacheClass() == null)
		{
			config.setCacheClass(ReapableMemoryCache.class.getName());
		}
		// The map is keyed by the requested name, not the config id, so names that share a package
		// config still get separate caches.
		Cache cache = (Cache)caches.get(fullClassName);
		if(cache == null)
		{
			changeableCache = getNewCache(config);
			caches.put(fullClassName, changeableCache);
			// Recording the name on the config that was found, which may be a package config, lets
			// a later replacement of that config reach this cache.
			config.addToWhoUseThisCfgList(fullClassName);
		} else
		{
			// The cast holds because every value stored in caches comes from getNewCache.
			changeableCache = (ChangeableCache)cache;
		}
		return changeableCache;
	}

	private static ChangeableCache getNewCache(CacheConfig config)
	{
		Cache cache = null;
		ChangeableCache changeableCache = null;
		if(config.isEnable())
		{
			cache = getNewCacheImp(config);
			// The wrapper lets addOrReplaceCacheConfig swap the implementation later; a disabled
			// config gets a FakeReapableCache, which stores nothing.
			changeableCache = new DefaultChangeableCache(cache);
		} else
		{
			changeableCache = new FakeReapableCache();
		}
		return changeableCache;
	}

	private static Cache getNewCacheImp(CacheConfig config)
	{
		Cache cache = null;
		// For example, a cacheClass equal to the LRU class name in any letter case picks
		// LruMemoryCache, and an unrecognised name falls back to ReapableMemoryCache without an
		// error.
		if(config.getCacheClass().equalsIgnoreCase(LruMemoryCache.class.getName()))
			cache = new LruMemoryCache(config.getMaxSize(), config.getIdleTime(), config.getMaxLiveTime());
		else
		if(config.getCacheClass().equalsIgnoreCase(DoubleKeyLruMemoryCache.class.getName()))
			cache = new DoubleKeyLruMemoryCache(config.getMaxSize(), config.getIdleTime(), config.getMaxLiveTime());
		else
			cache = new ReapableMemoryCache(config.getMaxSize(), config.getIdleTime(), config.getMaxLiveTime());
		return cache;
	}

	public static synchronized CacheConfig addOrReplaceCacheConfig(CacheConfig config)
	{
		CacheConfig cacheConfig = (CacheConfig)configs.get(config.getCacheConfigId());
		// Every cache built from the old config gets a new, separate implementation, one that stores
		// nothing when the new config is disabled. setCacheImp finializes the old one.
		if(cacheConfig != null)
		{
			// 为所有使用旧配置的缓冲替换新的实现
			for(Iterator it = cacheConfig.getWhoUseThisCfgList().iterator(); it.hasNext();)
				((ChangeableCache)caches.get(it.next())).setCacheImp(config.isEnable() ? getNewCacheImp(config) : new FakeReapableCache());
			// The new config takes over the list, so a later replacement reaches the same caches.
			config.getWhoUseThisCfgList().addAll(cacheConfig.getWhoUseThisCfgList());

		}
		// Returns the config previously stored under the same id, or null if there was none.
		return (CacheConfig)configs.put(config.getCacheConfigId(), config);
	}

	private static CacheConfig getCacheConfig(Class cacheClass)
	{
		return getCacheConfig(cacheClass.getName());
	}

	/**
	 * For example, with a config stored only under a.b, a lookup for a.b.C misses, cuts at the
	 * last dot and finds a.b. A name with no dot and no entry gives null.
	 */
	private static CacheConfig getCacheConfig(String fullClassName)
	{
		CacheConfig cacheConfig = (CacheConfig)configs.get(fullClassName);
		// 未找到时逐级向上查找所在包的配置
		if(cacheConfig == null && fullClassName.lastIndexOf('.') != -1)
		{
			int index = fullClassName.lastIndexOf('.');
			String classNameOfParentPackage = fullClassName.substring(0, index);
			cacheConfig = getCacheConfig(classNameOfParentPackage);
		}
		return cacheConfig;
	}

	/**
	 * Unlike getCache, this matches only the exact id and does not fall back to package configs.
	 */
	public static synchronized CacheConfig getChacheConfig(String fullClassName)
	{
		return (CacheConfig)configs.get(fullClassName);
	}

	/**
	 * Applies the configs one at a time in list order, each under the class lock, so a later entry
	 * with the same id replaces an earlier one.
	 */
	public static void addOrReplaceCacheConfig(List configs)
	{
		for(Iterator it = configs.iterator(); it.hasNext();)
			addOrReplaceCacheConfig((CacheConfig)it.next());

	}

	/**
	 * Cache name to the ChangeableCache handed out for it.
	 */
	private static Map caches = new HashMap();
	/**
	 * Config id, a full class name or a package name, to its CacheConfig.
	 */
	private static Map configs = new HashMap();

}
