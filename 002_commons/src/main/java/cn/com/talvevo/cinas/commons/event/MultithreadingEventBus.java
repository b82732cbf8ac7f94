/*
 * Combines dispatching and monitoring in one bus whose handlers run on a resizable thread pool
 * that can be shut down.
 */
package cn.com.talvevo.cinas.commons.event;

public interface MultithreadingEventBus extends EventDispatcher, EventMonitor {

    void setMaximumThreadPoolSize(int maximumThreadPoolSize);

    void setMinimumThreadPoolSize(int minimumThreadPoolSize);

    void shutdownNow();

    void shutdownAfterProcessingCurrentlyTasks();
}
