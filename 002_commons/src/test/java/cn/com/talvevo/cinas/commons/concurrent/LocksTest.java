/*
 * Tests the lock classes built on Sync: hold counting in the reentrant lock, writer preference
 * versus reader preference in the read-write locks, a timed-out writer letting readers back in,
 * and reentry in the reentrant writer-preference lock. Contention is always probed from a new
 * thread, because a probe from the owning thread would count as reentry. waitingWriter reads the
 * lock's waitingWriters field under rw's monitor, so the test knows a writer is parked before it
 * goes on.
 */
package cn.com.talvevo.cinas.commons.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class LocksTest {

    /**
     * Runs the task on a new thread and blocks until its Boolean result arrives.
     */
    private static boolean inOtherThread(Callable task) throws Exception {
        FutureTask future = new FutureTask(task);
        new Thread(future).start();
        return ((Boolean) future.get()).booleanValue();
    }

    /**
     * Tries once without waiting and releases at once on success, so the probe never leaves the
     * lock held.
     */
    private static Callable tryOnce(final Sync sync) {
        return new Callable() {
            public Object call() throws Exception {
                boolean got = sync.attempt(0L);
                if (got) {
                    sync.release();
                }
                return Boolean.valueOf(got);
            }
        };
    }

    /** Starts a writer that blocks on the write lock, and waits until it is counted as waiting. */
    private static Thread waitingWriter(final WriterPreferenceReadWriteLock rw) throws InterruptedException {
        Thread writer = new Thread() {
            public void run() {
                try {
                    rw.writeLock().acquire();
                    rw.writeLock().release();
                } catch (InterruptedException e) {
                    // ends the thread
                }
            }
        };
        writer.start();
        // Checks every 10 ms, holding rw's monitor while reading the counter, until exactly one
        // writer is counted as waiting.
        while (true) {
            synchronized (rw) {
                if (rw.waitingWriters == 1L) {
                    return writer;
                }
            }
            Thread.sleep(10L);
        }
    }

    @Test(timeout = 10000)
    public void reentrantLockCountsHoldsAndExcludesOthers() throws Exception {
        ReentrantLock lock = new ReentrantLock();
        lock.acquire();
        // A second acquire by the owner succeeds without waiting and raises the hold count to 2.
        assertTrue(lock.attempt(0L));
        assertEquals(2L, lock.holds());
        assertFalse(inOtherThread(tryOnce(lock)));
        lock.release();
        // One release leaves one hold, so other threads are still shut out.
        assertFalse(inOtherThread(tryOnce(lock)));
        lock.release();
        assertTrue(inOtherThread(tryOnce(lock)));
        // Releasing a lock this thread no longer holds throws IllegalStateException.
        try {
            lock.release();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test(timeout = 10000)
    public void waitingWriterHoldsBackNewReaders() throws Exception {
        WriterPreferenceReadWriteLock rw = new WriterPreferenceReadWriteLock();
        // readLock returns the same object on every call.
        assertTrue(rw.readLock() == rw.readLock());
        rw.readLock().acquire();
        // Readers share: another thread gets a read lock while this one holds one.
        assertTrue(inOtherThread(tryOnce(rw.readLock())));
        Thread writer = waitingWriter(rw);
        // Once a writer waits, a new reader is refused even though only readers hold the lock.
        assertFalse(inOtherThread(tryOnce(rw.readLock())));
        rw.readLock().release();
        // Releasing the only read hold lets the writer in; join waits until it has taken and
        // released the write lock, leaving the lock free.
        writer.join();
        assertTrue(inOtherThread(tryOnce(rw.writeLock())));
    }

    @Test(timeout = 10000)
    public void readerPreferenceAdmitsReadersWhileWriterWaits() throws Exception {
        ReaderPreferenceReadWriteLock rw = new ReaderPreferenceReadWriteLock();
        rw.readLock().acquire();
        Thread writer = waitingWriter(rw);
        // Under reader preference, a new reader gets in although a writer is waiting.
        assertTrue(inOtherThread(tryOnce(rw.readLock())));
        rw.readLock().release();
        writer.join();
    }

    @Test(timeout = 10000)
    public void writerGivingUpLetsReadersIn() throws Exception {
        final WriterPreferenceReadWriteLock rw = new WriterPreferenceReadWriteLock();
        rw.readLock().acquire();
        // The writer gives up after 100 ms because a read lock is held, so attempt returns false.
        assertFalse(inOtherThread(new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(rw.writeLock().attempt(100L));
            }
        }));
        // After the timeout the writer no longer holds back readers, so a new reader gets in.
        assertTrue(inOtherThread(tryOnce(rw.readLock())));
        rw.readLock().release();
    }

    @Test(timeout = 10000)
    public void reentrantLockReentersReadAndWrite() throws Exception {
        ReentrantWriterPreferenceReadWriteLock rw = new ReentrantWriterPreferenceReadWriteLock();
        rw.readLock().acquire();
        Thread writer = waitingWriter(rw);
        // A thread that already holds a read lock may take it again while a writer waits; other
        // threads are still refused.
        assertTrue(rw.readLock().attempt(0L));
        assertFalse(inOtherThread(tryOnce(rw.readLock())));
        rw.readLock().release();
        // Two releases match the two read acquires, which frees the lock for the waiting writer.
        rw.readLock().release();
        writer.join();

        // The write holder may reenter the write lock and also take the read lock.
        rw.writeLock().acquire();
        rw.writeLock().acquire();
        rw.readLock().acquire();
        rw.readLock().release();
        rw.writeLock().release();
        // One write hold remains, so other threads' readers are still refused.
        assertFalse(inOtherThread(tryOnce(rw.readLock())));
        rw.writeLock().release();
        assertTrue(inOtherThread(tryOnce(rw.writeLock())));
        try {
            // With nothing held, releasing the read lock throws IllegalStateException.
            rw.readLock().release();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
