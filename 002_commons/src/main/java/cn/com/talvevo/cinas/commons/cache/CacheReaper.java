package cn.com.talvevo.cinas.commons.cache;

import java.util.Timer;
import java.util.TimerTask;

public final class CacheReaper
{
    private static final long SECOND = 1000L;

    /**
     * A daemon timer, so scheduled reaping does not keep the JVM alive.
     */
    private static final Timer TIMER = new Timer(true);

    public CacheReaper()
    {
    }

    public static void registerReapableCache(ReapableCache reapableCache, int interval)
    {
        // The interval is in seconds and SECOND is a long, so 600 gives 600000 ms without
        // overflow. The first run waits one full interval.
        long intervalInMillis = interval * SECOND;
        TIMER.scheduleAtFixedRate(new ReaperTask(reapableCache), intervalInMillis, intervalInMillis);
    }

    private static final class ReaperTask extends TimerTask
    {

        private final ReapableCache cache;

        public void run()
        {
            // A finialized cache cancels its own task, which ends reaping for it.
            if(cache.isFinialized())
            {
                cancel();
            } else
            {
                cache.removeExpiredElements();
            }
        }

        public ReaperTask(ReapableCache cache)
        {
            this.cache = cache;
        }
    }
}
