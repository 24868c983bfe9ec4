package oracle.adfmf.framework.api;

import java.util.concurrent.Future;

import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;

/**
 * <code>MafExecutorService</code> exposes a MAF based thread pool to clients
 * that wish to schedule tasks in the background.  Each task runs while
 * holding the MAF global lock.
 */
public final class MafExecutorService
{
  private MafExecutorService()
  {
  }

  /**
   * Executes the given runnable at some time in the future in a thread of the
   * MAF cached thread pool.
   * 
   * @param pToRun the Runnable to run
   * @throws java.lang.IllegalArgumentException if the pToRun param is null
   */
  final public static void execute(Runnable pToRun) throws IllegalStateException
  {
    // A null task is rejected on the caller's thread, before anything is queued.
    if (pToRun == null)
    {
      throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11179"));
    }

    // The wrapper holds the global lock and sets the executor-thread flag for the whole run of the
    // task.
    MafFeatureRunnable mafTask = new MafFeatureRunnable(pToRun);
    
    ThreadUtil.getInstance().getCachedThreadPool().execute(mafTask);
  }
    
  
  /**
   * Submits a new task to the thread pool for execution at some time in the future. The returned
   * <code>Future</code> instance can be used to determine when the task
   * completes, get any exception of the task (if any), and attempt to cancel the
   * task if needed. 
   * 
   * <p>The task waits for the MAF global lock before it runs.
   * 
   * @param pToRun The task to be executed
   * @return the Future encapsulating this tasks work
   * 
   * @throws java.lang.IllegalArgumentException if the pToRun param is null              
   */
  final public static Future<?> submit(Runnable pToRun)
  {
    if (pToRun == null)
    {
      throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11179"));
    }

    // The Future wraps the MafFeatureRunnable, so cancelling it also covers the time spent waiting
    // for the lock.
    MafFeatureRunnable mafTask = new MafFeatureRunnable(pToRun);
    
    Future<?> future = ThreadUtil.getInstance().getCachedThreadPool().submit(mafTask);
    return future;
  }
  
  /**
   * Returns true if the current thread is an internal MAF executor thread.
   * @return true if this is a thread from the MAF executor pool
   */
  final public static boolean isExecutorServiceThread()
  {
    // Reports true only while a wrapped task is running on this thread.
    return _sIsExecutorThread.get().booleanValue();
  }
  
  /**
   * Runnable impl that wraps the provided feature impl to ensure
   * MAF lifecycle handling.
   */
  private static final class MafFeatureRunnable implements Runnable
  {
    private Runnable taskToExecute;
    
    MafFeatureRunnable(Runnable pTask)
    {
      this.taskToExecute = pTask;
    }
    
    public void run()
    {
      // The lock is taken before the try, so the finally block never releases a lock that was not
      // acquired.
      GlobalLocks.getLock("ELandDCEGlobalLock");
      
      try
      {
        _sIsExecutorThread.set(Boolean.TRUE);

        this.taskToExecute.run();
      }
      finally
      {
        // Pool threads are reused, so the flag is cleared even when the task throws.
        _sIsExecutorThread.set(Boolean.FALSE);

        GlobalLocks.releaseLock("ELandDCEGlobalLock");
      }
    }
  }
  
  /**
   * Each thread has its own flag, and it defaults to false on threads that never ran a wrapped
   * task.
   */
  private static final ThreadLocal<Boolean> _sIsExecutorThread = new ThreadLocal<Boolean>() {
    protected Boolean initialValue() 
    {
    return Boolean.FALSE; 
    }
    };
}
