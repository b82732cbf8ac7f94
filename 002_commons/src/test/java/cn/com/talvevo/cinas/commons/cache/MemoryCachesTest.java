/*
 * Tests the lifecycle rules of the memory caches. ReapableMemoryCache expires entries through a
 * reaper and reports create, update, inactivate and destroy events to registered monitors. It
 * refuses new keys once full and measures an element's serialized size. SimpleMemoryCache keeps
 * entries until they are removed and rejects use after finialize.
 */
package cn.com.talvevo.cinas.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MemoryCachesTest {

    /** Records the cache events as "type:entity". */
    static final class Recorder extends AbstractCacheListener {
        /**
         * The list is synchronized because events may arrive from the reaper's thread as well as
         * from the test thread.
         */
        final List events = Collections.synchronizedList(new ArrayList());

        protected void onCreate(Object obj) { events.add("create:" + obj); }
        protected void onUpdate(Object obj) { events.add("update:" + obj); }
        protected void onInactivate(Object obj) { events.add("inactivate:" + obj); }
        protected void onDestroy(Object obj) { events.add("destroy:" + obj); }
        /**
         * Any unknown event would add an unknow entry and break the exact event list checked
         * below.
         */
        protected void onUnknow(Object obj) { events.add("unknow:" + obj); }
    }

    @Test
    public void reaperRemovesExpiredElementsAndTellsMonitors() throws Exception {
        // live time 1 s, reaper every 1 s
        ReapableMemoryCache cache = new ReapableMemoryCache(0, 0, 1, 1);
        Recorder recorder = new Recorder();
        cache.registerEventMonitor("rec", recorder);
        try {
            cache.put("k", "v");
            cache.put("k", "w");
            assertEquals("w", cache.get("k"));
            // Polling stops as soon as the reaper empties the cache, and the 6 s deadline keeps a
            // stalled reaper from hanging the test.
            long deadline = System.currentTimeMillis() + 6000L;
            while (cache.getSize() > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100L);
            }
            assertEquals(0, cache.getSize());
            assertNull(cache.get("k"));
            // The second put on the same key reports an update, not a second create; expiry
            // reports inactivate and then destroy for the value held last.
            assertEquals("[create:v, update:w, inactivate:w, destroy:w]", recorder.events.toString());
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void fullCacheRefusesNewKeysButReplacesOldOnes() {
        ReapableMemoryCache cache = new ReapableMemoryCache(1);
        try {
            cache.put("a", "1");
            // Replacing an existing key is allowed at capacity 1; only a new key is refused, with
            // CacheException.
            cache.put("a", "2");
            try {
                cache.put("b", "3");
                fail();
            } catch (CacheException expected) {
            }
            // remove returns the value it removed.
            assertEquals("2", cache.remove("a"));
            assertEquals(0, cache.getSize());
        } finally {
            cache.finialize();
        }
        // Checked after the finally block, so finialize has already run.
        assertTrue(cache.isFinialized());
    }

    @Test
    public void elementSizeIsMeasuredInsideACache() {
        ReapableMemoryCache cache = new ReapableMemoryCache();
        try {
            cache.put("k", "value");
            // The stored element has the cache, which is not serializable, as its event source.
            Element element = (Element) cache.store.get("k");
            // A positive size shows that measuring succeeds even though the element's event source
            // cannot be serialized.
            assertTrue(element.getSerializedSize() > 0);
        } finally {
            cache.finialize();
        }
    }

    @Test
    public void simpleMemoryCacheKeepsEntriesUntilRemoved() {
        SimpleMemoryCache cache = new SimpleMemoryCache();
        cache.put("a", "1");
        cache.put("a", "2");
        // A quiet put still stores the entry and counts toward the size.
        cache.putQuiet("b", "3");
        assertEquals(2, cache.getSize());
        assertEquals("2", cache.getQuiet("a"));
        assertEquals(2, cache.getKeys().size());
        assertEquals("3", cache.remove("b"));
        // A second remove of the same key gives null rather than throwing.
        assertNull(cache.remove("b"));
        assertEquals(1, cache.getSize());
        cache.finialize();
        assertTrue(cache.isFinialized());
        // After finialize, get throws IllegalStateException instead of returning null.
        try {
            cache.get("a");
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
