/*
 * Drives MemorySessionManager through its lifecycle while a Recorder, registered as an event
 * monitor, logs each session event as "type:id". The first test covers creation, lookup, attribute
 * search, the session limit, invalidation and shutdown. The second waits for the background scan
 * to expire an idle session. Each test calls finialize in finally so the manager stops even if an
 * assertion fails.
 */
package cn.com.talvevo.cinas.commons.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MemorySessionManagerTest {

    /** Records the session events as "type:id". */
    static final class Recorder extends AbstractSessionListener {
        /**
         * Synchronized because in the second test expiry happens while the test thread sleeps, so
         * another thread adds those events.
         */
        final List events = Collections.synchronizedList(new ArrayList());

        protected void onCreate(Session s) { events.add("create:" + s.getId()); }
        protected void onUpdate(Session s) { events.add("update:" + s.getId()); }
        protected void onInactivate(Session s) { events.add("inactivate:" + s.getId()); }
        protected void onDestroy(Session s) { events.add("destroy:" + s.getId()); }
        protected void onUnknow(Session s) { events.add("unknow:" + s.getId()); }
    }

    @Test
    public void createFindSearchAndInvalidate() throws Exception {
        MemorySessionManager manager = new MemorySessionManager(2, 600);
        Recorder recorder = new Recorder();
        manager.registerEventMonitor("rec", recorder);
        try {
            Session session = manager.getSession();
            // Ids are an underscore followed by 32 uppercase hex digits.
            assertTrue(session.getId().matches("_[0-9A-F]{32}"));
            session.setAttribute("user", "Admin");
            manager.update(session);
            Session other = manager.getSession();
            other.setAttribute("user", 7);

            assertSame(session, manager.getSession(session.getId()));
            // Matches "Admin" although the query is "admin", and does not match the Integer 7 held
            // by other.
            assertEquals(Collections.singletonList(session), manager.findByAttribute("user", "admin"));
            assertEquals(2, manager.list().size());
            try {
                // A third live session exceeds the limit of 2 given to the constructor.
                manager.getSession();
                fail();
            } catch (SessionManagementException expected) {
            }

            session.invalidate();
            assertNull(manager.getSession(session.getId()));
            assertEquals(1, manager.getSize());
            String id = session.getId();
            // other was never passed to update, so it has a create event only; invalidate yields
            // destroy with no inactivate.
            assertEquals("[create:" + id + ", update:" + id + ", create:" + other.getId() + ", destroy:" + id + "]",
                    recorder.events.toString());
        } finally {
            manager.finialize();
        }
        try {
            // After finialize the manager refuses new sessions.
            manager.getSession();
            fail();
        } catch (SessionManagementException expected) {
        }
    }

    @Test
    public void idleSessionsExpire() throws Exception {
        // idle 1 s, no live limit, scanned every second
        MemorySessionManager manager = new MemorySessionManager(0, 1, -1, 1);
        Recorder recorder = new Recorder();
        manager.registerEventMonitor("rec", recorder);
        try {
            Session session = manager.getSession();
            long deadline = System.currentTimeMillis() + 6000L;
            // Polls every 100 ms for up to 6 s instead of sleeping a fixed time, since the 1 s
            // scan may fire late.
            while (manager.getCurrentSessionPoolSize() > 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100L);
            }
            assertEquals(0, manager.getCurrentSessionPoolSize());
            assertEquals("[create:" + session.getId() + ", inactivate:" + session.getId() + ", destroy:"
                    + session.getId() + "]", recorder.events.toString());
        } finally {
            manager.finialize();
        }
    }
}
