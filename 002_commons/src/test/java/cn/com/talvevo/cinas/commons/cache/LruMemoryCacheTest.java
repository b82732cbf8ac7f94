/*
 * Tests the LRU caches. A read makes a key the most recent, and getKeys lists keys from most to
 * least recent. Quiet puts still count for order and eviction. The two-argument constructor sets
 * time to live. The double-key cache shares one capacity between single keys and key pairs.
 */
package cn.com.talvevo.cinas.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.talvevo.cinas.commons.cache.algorithm.DoubleKeyLruMemoryCache;
import cn.com.talvevo.cinas.commons.cache.algorithm.LruMemoryCache;

import java.util.Arrays;

import org.junit.Test;

public class LruMemoryCacheTest {

    @Test
    public void leastRecentlyUsedKeyIsEvicted() {
        LruMemoryCache cache = new LruMemoryCache(3);
        try {
            cache.put("a", "1");
            cache.put("b", "2");
            cache.put("c", "3");
            assertEquals("1", cache.get("a"));
            // After get("a") the order is a, c, b, so adding d to the full cache of 3 evicts b and
            // leaves d, a, c.
            cache.put("d", "4");
            assertEquals(Arrays.asList(new String[] {"d", "a", "c"}), cache.getKeys());
            assertNull(cache.get("b"));
            assertEquals(3, cache.getSize());
        } finally {
            cache.finialize();
        }
    }

    @Test(timeout = 10000)
    public void quietInsertionsAreListedAndEvicted() {
        LruMemoryCache cache = new LruMemoryCache(2);
        try {
            cache.putQuiet("a", "1");
            cache.putQuiet("b", "2");
            assertEquals(Arrays.asList(new String[] {"b", "a"}), cache.getKeys());
            // The cache of 2 holds b, a; the quiet put of c still evicts the oldest key, a.
            cache.putQuiet("c", "3");
            assertEquals(Arrays.asList(new String[] {"c", "b"}), cache.getKeys());
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void twoArgumentConstructorSetsLiveTime() {
        // The arguments are size, then live time; idle time stays 0.
        LruMemoryCache cache = new LruMemoryCache(10, 60);
        try {
            assertEquals(60, cache.getTimeToLive());
            assertEquals(0, cache.getTimeToIdle());
        } finally {
            cache.finialize();
        }
    }

    @Test(timeout = 10000)
    public void doubleKeyCacheEvictsAcrossSingleAndPairKeys() {
        DoubleKeyLruMemoryCache cache = new DoubleKeyLruMemoryCache(2);
        try {
            cache.put("a", "b", "pair");
            cache.put("x", "single");
            assertEquals("pair", cache.get("a", "b"));
            // The get just made pair a,b the most recent, so adding c,d to the full cache of 2
            // evicts the single key x.
            cache.put("c", "d", "pair2");
            assertNull(cache.get("x"));
            // Pairs are ordered: b,a is a different key from a,b.
            assertNull(cache.get("b", "a"));
            assertEquals("pair", cache.getQuiet("a", "b"));
            // The two quiet puts overflow the capacity of 2 twice; the size stays 2, and the
            // newest pair, g,h, can still be read.
            cache.putQuiet("e", "f", "quiet");
            cache.putQuiet("g", "h", "quiet2");
            assertEquals(2, cache.getSize());
            assertEquals("quiet2", cache.get("g", "h"));
        } finally {
            cache.finialize();
        }
    }
}
