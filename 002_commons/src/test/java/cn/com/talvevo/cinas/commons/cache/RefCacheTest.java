/*
 * Tests the reference-based caches. SoftRefCache behaves like a plain map under normal memory.
 * WeakRefCache loses a value once nothing else refers to it and removeExpiredElements has run.
 */
package cn.com.talvevo.cinas.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.talvevo.cinas.commons.cache.ref.SoftRefCache;
import cn.com.talvevo.cinas.commons.cache.ref.WeakRefCache;

import java.util.Collections;

import org.junit.Test;

public class RefCacheTest {

    @Test
    public void softRefCacheStoresAndListsKeys() {
        SoftRefCache cache = new SoftRefCache();
        try {
            cache.put("a", "1");
            cache.put("a", "2");
            assertEquals("2", cache.get("a"));
            assertEquals(Collections.singletonList("a"), cache.getKeys());
            assertEquals(1, cache.getSize());
            assertEquals("2", cache.remove("a"));
            assertEquals(0, cache.getSize());
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void weakRefCacheDropsCollectedValues() throws Exception {
        WeakRefCache cache = new WeakRefCache();
        try {
            // The new Object is referenced only by the cache, so it can be collected.
            cache.put("k", new Object());
            // System.gc is only a request, so the loop retries up to 50 times and purges cleared
            // entries on each round; the loop stops on size, not on get.
            for (int i = 0; i < 50 && cache.getSize() > 0; i++) {
                System.gc();
                Thread.sleep(20L);
                cache.removeExpiredElements();
            }
            assertEquals(0, cache.getSize());
            assertNull(cache.get("k"));
        } finally {
            cache.finialize();
        }
    }
}
