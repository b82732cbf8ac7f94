/*
 * Combines the cache contract with naming and monitor registration and notification.
 */
package cn.com.talvevo.cinas.commons.cache;

import cn.com.talvevo.cinas.commons.event.EventSource;

public interface CacheWithMonitor
    extends EventSource, Cache
{
}
