/*
 * Tests how ChangeMonitoringSyncConfig reports property sets to its monitors. Events pass through
 * a ConcurrentEventBus to a handler that filters them. A monitor called during a set sees the
 * value from before that set, and it may read the config without blocking. A set made on an
 * interrupted thread fails, stores nothing and keeps the interrupt flag.
 */
package cn.com.talvevo.cinas.commons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.commons.event.ConcurrentEventBus;
import cn.com.talvevo.cinas.commons.event.EventMonitor;
import cn.com.talvevo.cinas.commons.event.EventMonitorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ChangeMonitoringSyncConfigTest {

    @Test
    public void setEventsReachTheInterestedHandler() throws Exception {
        final ChangeMonitoringSyncConfig config = new ChangeMonitoringSyncConfig();
        ConcurrentEventBus bus = new ConcurrentEventBus(1, 2);
        final List seen = Collections.synchronizedList(new ArrayList());
        final CountDownLatch latch = new CountDownLatch(1);
        // The handler is built with the bus, the size property, the set action and Integer as
        // filters, and no reference to it is kept, so the bus alone must reach it.
        new AbstractConfigEventHandler(bus, "size", ConfigEvent.ACTION_SET, "size", Integer.class) {
            protected void doHandle(ConfigEvent eo) {
                seen.add(eo.getPropertyName() + "=" + eo.getSource());
                latch.countDown();
            }
        };
        config.registerEventMonitor("bus", bus);
        try {
            // A string value for size and a set of another property must both be filtered out, so
            // that seen ends up holding only the int set.
            config.setStringProperty("size", "not an int");
            config.setIntProperty("other", 1);
            assertEquals(1, config.getIntProperty("other"));
            config.setIntProperty("size", 12);
            // The bus delivers on other threads, so the latch waits up to 5 s for the handler.
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } finally {
            // The shutdown runs in finally, so the bus threads stop even when an assertion fails.
            bus.shutdownAfterProcessingCurrentlyTasks();
        }
        // getSource prints as the new value, 12, and the handler ran exactly once.
        assertEquals("[size=12]", seen.toString());
        assertEquals(12, config.getIntProperty("size"));
    }

    @Test(timeout = 10000)
    public void monitorMayReadTheConfigWhileItIsBeingSet() {
        final ChangeMonitoringSyncConfig config = new ChangeMonitoringSyncConfig();
        final List seen = new ArrayList();
        config.registerEventMonitor("reader", new EventMonitor() {
            public void onEvent(EventObject event) throws EventMonitorException {
                seen.add(config.getStringProperty("name"));
            }

            public String getName() {
                return "reader";
            }

            public void setName(String name) {
            }
        });
        config.setStringProperty("name", "old");
        config.setStringProperty("name", "new");
        // Each monitor call sees the value stored before that set: null for the first, old for the
        // second.
        assertEquals("[null, old]", seen.toString());
        assertEquals("new", config.getStringProperty("name"));
    }

    @Test
    public void anInterruptedSetIsReportedAndKeepsTheInterrupt() {
        ChangeMonitoringSyncConfig config = new ChangeMonitoringSyncConfig();
        // Setting the interrupt flag first makes the set fail, throwing IllegalStateException and
        // storing nothing.
        Thread.currentThread().interrupt();
        try {
            config.setStringProperty("name", "lost");
            fail();
        } catch (IllegalStateException expected) {
        }
        // Thread.interrupted both confirms the flag survived and clears it, so later tests do not
        // start interrupted.
        assertTrue(Thread.interrupted());
        assertNull(config.getStringProperty("name"));
    }
}
