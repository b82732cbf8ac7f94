/*
 * Exercises the event package: a BasicEventSource notifies named monitors and passes their
 * failures to an ErrorHandler, and a ConcurrentEventBus runs handlers per event class on worker
 * threads, with a default handler for classes that have none. One Listener class serves every
 * test. It records "name:source" strings into a list the test owns and can count down a latch for
 * the asynchronous cases. It can also throw after recording, so failure handling is visible
 * without losing the record.
 */
package cn.com.talvevo.cinas.commons.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventTest {

    /** Records what it hears under its name; fails on demand. */
    static final class Listener extends AbstractEventListener {
        /**
         * Owned by the test; the bus tests pass a synchronized list because handlers add to it
         * from worker threads.
         */
        final List seen;
        final CountDownLatch latch;
        final boolean failing;

        Listener(String name, List seen, CountDownLatch latch, boolean failing) {
            this.name = name;
            this.seen = seen;
            this.latch = latch;
            this.failing = failing;
        }

        /**
         * Records and counts down before throwing, so a failing listener still shows in seen and
         * still releases the latch.
         */
        protected void onEventReceived(EventObject evt) throws EventHandlerException {
            seen.add(name + ":" + evt.getSource());
            if (latch != null) {
                latch.countDown();
            }
            if (failing) {
                throw new EventHandlerException("fails");
            }
        }
    }

    @Test
    public void eventSourceNotifiesRegisteredMonitors() {
        final List seen = new ArrayList();
        final List errors = new ArrayList();
        BasicEventSource source = new BasicEventSource("src", new BasicEventSource.ErrorHandler() {
            public void onError(EventMonitorException e) {
                errors.add(e);
            }
        });
        source.registerEventMonitor("a", new Listener("a", seen, null, true));
        source.registerEventMonitor("b", new Listener("b", seen, null, false));
        // Same key "b" again: the assertion below expects only b2 to hear e1, so the second
        // registration replaces the first.
        source.registerEventMonitor("b", new Listener("b2", seen, null, false));
        source.notifyEventMonitors(new EventObject("e1"));
        // Sorted because the order in which monitors are notified is not asserted.
        Collections.sort(seen);
        assertEquals("[a:e1, b2:e1]", seen.toString());
        // The single error comes from listener a, which throws; notification still reaches b2.
        assertEquals(1, errors.size());

        seen.clear();
        source.removeEventMonitor("a");
        source.notifyEventMonitors(new EventObject("e2"));
        assertEquals("[b2:e2]", seen.toString());
        // After removing everything, e3 reaches nobody, so seen stays as it was.
        source.removeAllMonitors();
        source.notifyEventMonitors(new EventObject("e3"));
        assertEquals("[b2:e2]", seen.toString());
    }

    static final class OtherEvent extends EventObject {
        OtherEvent(Object source) {
            super(source);
        }
    }

    @Test
    public void busDispatchesToHandlersOfTheEventType() throws Exception {
        ConcurrentEventBus bus = new ConcurrentEventBus(2, 4);
        List seen = Collections.synchronizedList(new ArrayList());
        // Three count-downs: h1 and h2 for e, and default for o; h3 is removed before the
        // dispatch.
        CountDownLatch latch = new CountDownLatch(3);
        try {
            bus.registerEventHandler(EventObject.class, "h1", new Listener("h1", seen, latch, true));
            bus.registerEventHandler(EventObject.class, "h2", new Listener("h2", seen, latch, false));
            bus.registerEventHandler(EventObject.class, "h3", new Listener("h3", seen, latch, false));
            bus.removeEventHandler(EventObject.class, "h3");
            bus.setDefaultEventHandler(new Listener("default", seen, latch, false));
            bus.dispatch(new EventObject("e"));
            // No handler is registered for OtherEvent, so it falls to the default handler.
            bus.onEvent(new OtherEvent("o"));
            assertTrue(latch.await(5, TimeUnit.SECONDS));
        } finally {
            // In finally so the worker threads stop even when the wait times out.
            bus.shutdownAfterProcessingCurrentlyTasks();
        }
        Collections.sort(seen);
        assertEquals("[default:o, h1:e, h2:e]", seen.toString());
    }

    @Test
    public void busRunsQueuedEventsBeforeShutdownEnds() throws Exception {
        // one thread at most: later events wait until it is free
        ConcurrentEventBus bus = new ConcurrentEventBus(1, 1);
        List seen = Collections.synchronizedList(new ArrayList());
        bus.registerEventHandler(EventObject.class, "h", new Listener("h", seen, null, false));
        for (int i = 0; i < 5; i++) {
            bus.dispatch(new EventObject(Integer.valueOf(i)));
        }
        // No latch here: the assertion relies on shutdown returning only after all five queued
        // events ran.
        bus.shutdownAfterProcessingCurrentlyTasks();
        assertEquals(5, seen.size());
    }
}
