package cn.com.talvevo.cinas.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.commons.cache.algorithm.DoubleKeyLruMemoryCache;
import cn.com.talvevo.cinas.commons.cache.algorithm.LruMemoryCache;

import org.junit.Test;

public class CacheManagerTest {

    private static CacheConfig config(String id, Class cacheClass, int maxSize) {
        CacheConfig config = new CacheConfig();
        config.setEnable(true);
        config.setCacheConfigId(id);
        config.setCacheClass(cacheClass.getName());
        config.setMaxSize(maxSize);
        return config;
    }

    @Test
    public void namedCacheTakesItsPackageConfig() {
        CacheManager.addOrReplaceCacheConfig(config("test.pkg", LruMemoryCache.class, 2));
        Cache cache = CacheManager.getCache("test.pkg.sub.Owner");
        try {
            assertSame(cache, CacheManager.getCache("test.pkg.sub.Owner"));
            assertTrue(((ChangeableCache) cache).getCacheImp() instanceof LruMemoryCache);
            cache.put("a", "1");
            cache.put("b", "2");
            cache.put("c", "3");
            assertEquals(2, cache.getSize());
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void unknownNameGetsDefaultReapableCache() {
        Cache cache = CacheManager.getCache("test.nothing.Owner");
        try {
            assertTrue(((ChangeableCache) cache).getCacheImp() instanceof ReapableMemoryCache);
            assertEquals(300, CacheManager.getChacheConfig("test.nothing.Owner").getMaxLiveTime());
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void everyReplacementReachesTheCachesUsingTheConfig() {
        CacheManager.addOrReplaceCacheConfig(config("test.repl", LruMemoryCache.class, 0));
        ChangeableCache cache = (ChangeableCache) CacheManager.getCache("test.repl.Owner");
        Cache first = cache.getCacheImp();

        CacheManager.addOrReplaceCacheConfig(config("test.repl", DoubleKeyLruMemoryCache.class, 0));
        assertTrue(cache.getCacheImp() instanceof DoubleKeyLruMemoryCache);
        assertTrue(first.isFinialized());

        CacheManager.addOrReplaceCacheConfig(config("test.repl", ReapableMemoryCache.class, 0));
        assertEquals(ReapableMemoryCache.class, cache.getCacheImp().getClass());
        cache.finialize();
    }
}
