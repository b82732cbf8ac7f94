package cn.com.talvevo.cinas.commons.concurrent;

/**
 * Lets callers decide how the thread that runs a given command is created.
 */
public interface ThreadFactory {

  /**
   * thread factory.
   * 
   * @param command a runnable
   * @return a thread
   */
  public Thread newThread(Runnable command);
}
