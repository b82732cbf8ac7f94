/*
 * Tests how CacheManager finds caches by owner name. A config registered under a package prefix
 * applies to names below it, and unknown names get a default reapable cache. Concurrent first
 * lookups of a name return one shared cache. Replacing a config swaps the implementation inside
 * caches already handed out. CacheManager keeps static state that all tests share, so each test
 * uses its own config ids and owner names and finalizes the caches it gets.
 */
package cn.com.talvevo.cinas.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.com.talvevo.cinas.commons.cache.algorithm.DoubleKeyLruMemoryCache;
import cn.com.talvevo.cinas.commons.cache.algorithm.LruMemoryCache;

import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class CacheManagerTest {

    /**
     * Builds an enabled config whose id the manager matches against owner names, with the
     * implementation given by class name; callers pass 0 for maxSize where size does not matter.
     */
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
            // getCache returns a ChangeableCache wrapper, and it wraps the class configured for
            // test.pkg even though the owner name sits two levels deeper.
            assertTrue(((ChangeableCache) cache).getCacheImp() instanceof LruMemoryCache);
            cache.put("a", "1");
            cache.put("b", "2");
            // With maxSize 2, the third put evicts one entry, so the size stays at 2.
            cache.put("c", "3");
            assertEquals(2, cache.getSize());
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void threadsAskingForTheSameNewNamesShareOneCacheEach() throws Exception {
        // Four threads each look up the same 2000 new names in the same order, and the barrier
        // releases them together so that their first lookups of each name race.
        final Cache[][] got = new Cache[4][2000];
        final CyclicBarrier start = new CyclicBarrier(got.length);
        Thread[] threads = new Thread[got.length];
        for (int t = 0; t < got.length; t++) {
            final Cache[] mine = got[t];
            threads[t] = new Thread() {
                public void run() {
                    try {
                        start.await();
                    } catch (Exception e) {
                        return;
                    }
                    for (int i = 0; i < mine.length; i++) {
                        mine[i] = CacheManager.getCache("test.shared.Owner" + i);
                    }
                }
            };
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        // For every name, every thread must hold the same instance as thread 0; a duplicate
        // created during the race would fail here.
        for (int i = 0; i < got[0].length; i++) {
            for (int t = 1; t < got.length; t++) {
                assertSame("name " + i, got[0][i], got[t][i]);
            }
            // Only one instance exists per name, so it is finalized once, through thread 0's copy.
            got[0][i].finialize();
        }
    }

    @Test
    public void unknownNameGetsDefaultReapableCache() {
        Cache cache = CacheManager.getCache("test.nothing.Owner");
        try {
            assertTrue(((ChangeableCache) cache).getCacheImp() instanceof ReapableMemoryCache);
            // A name with no matching config still gets a config back, with a live time of 300.
            assertEquals(300, CacheManager.getChacheConfig("test.nothing.Owner").getMaxLiveTime());
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void everyReplacementReachesTheCachesUsingTheConfig() {
        CacheManager.addOrReplaceCacheConfig(config("test.repl", LruMemoryCache.class, 0));
        ChangeableCache cache = (ChangeableCache) CacheManager.getCache("test.repl.Owner");
        // The wrapper is kept and the implementation is read again after each replacement, to show
        // the swap happens in place.
        Cache first = cache.getCacheImp();

        CacheManager.addOrReplaceCacheConfig(config("test.repl", DoubleKeyLruMemoryCache.class, 0));
        assertTrue(cache.getCacheImp() instanceof DoubleKeyLruMemoryCache);
        // The replaced implementation is finalized, so nothing keeps the old cache alive.
        assertTrue(first.isFinialized());

        CacheManager.addOrReplaceCacheConfig(config("test.repl", ReapableMemoryCache.class, 0));
        // The exact class is compared, not instanceof, so a subclass of ReapableMemoryCache would
        // fail.
        assertEquals(ReapableMemoryCache.class, cache.getCacheImp().getClass());

        CacheConfig disabled = config("test.repl", LruMemoryCache.class, 0);
        disabled.setEnable(false);
        CacheManager.addOrReplaceCacheConfig(disabled);
        // With the config disabled, the wrapper still accepts puts but keeps nothing, so get gives
        // null.
        cache.put("a", "1");
        assertNull(cache.get("a"));
        cache.finialize();
    }
}
