package oracle.adfmf.util;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility class to provide those in need with pools of threads, multiple types for the varying
 * needs of the container.
 */
public abstract class ThreadUtilImpl
{
  protected ThreadUtilImpl()
  {
    
  }

  /**
   * Gets a cached thread pool that is still valid.  Clients should not call {@code ExecutorService.shutdown()} on
   * the thread pool returned from this method.
   * 
   * @return a cached thread pool
   */
  public ExecutorService getCachedThreadPool()
  {
    // Double-checked creation; the volatile field publishes the pool only once it is fully built.
    if (_cachedThreadPool == null)
    {
      synchronized (this)
      {
        if (_cachedThreadPool == null)
        {
          // The pool is fixed at MAX_CACHED_THREADS threads with an unbounded queue, so a 21st
          // concurrent task waits rather than getting a new thread.
          _cachedThreadPool = new FeatureAwareExecutorService(
            _createExecutorService("cached", MAX_CACHED_THREADS));
        }
      }
    }
    return _cachedThreadPool;
  }

  /**
   * Gets a single thread executor that is still valid.  Clients should not call {@code ExecutorService.shutdown()}
   * on the executor returned from this method.
   * 
   * @return a single thread executor
   */
  public ExecutorService getSingleThreadExecutor(String id)
  {
    ExecutorService ex = _singleThreadExecutor.get(id);
    if (ex == null)
    {
      // The map is checked again under the lock so that only one executor is created per id; later
      // lookups skip the lock.
      synchronized (this)
      {
        ex = _singleThreadExecutor.get(id);
        if (ex == null)
        {
          ex = new FeatureAwareExecutorService(_createExecutorService(id, 1));
          _singleThreadExecutor.put(id, ex);
        }
      }
    }
    return ex;
  }
  
  
  /**
   * Shutdown the executors.
   * ONLY call this when you're *sure* you won't need them any more.
   */
  public void shutdown()
  {
    synchronized (this)
    {
      if (_cachedThreadPool != null)
      {
        _cachedThreadPool.shutdown();
      }
      Collection<ExecutorService> values = _singleThreadExecutor.values();
      for(ExecutorService service: values)
      {
        service.shutdown();
      }
      // After clearing, a later call with the same id creates a new executor.
      _singleThreadExecutor.clear();
    }
  }

  // Factory method to create ThreadPoolExecutors
  private ExecutorService _createExecutorService(String id, int corePoolSize)
  {
    ThreadFactoryImpl factory = new ThreadFactoryImpl(id);
    // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows past
    // corePoolSize; extra tasks wait in the queue.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, corePoolSize,
                                  60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
    // Lets even core threads exit after 60 idle seconds, so an idle pool holds no threads.
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }

  /**
   * The static nested class to create named, non-daemon, normal priority threads for our executors.
   */
  private static class ThreadFactoryImpl implements ThreadFactory
  {
    ThreadFactoryImpl(String name)
    {
      SecurityManager securityManager = System.getSecurityManager();
      _group = (securityManager != null) ? securityManager.getThreadGroup() :
               Thread.currentThread().getThreadGroup();
      boolean isEmbedded = Utility.isRunningOnEmbeddedSide();
      String beginning = isEmbedded ? "maf-embedded-" : "maf-native-";
      // Thread names look like "maf-native-cached-thread-0", then -1, -2. The counter belongs to
      // each factory.
      _namePrefix = beginning + name + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r)
    {
      Thread thread = new Thread(_group, r, _namePrefix + _threadNumber.getAndIncrement());
      // New threads inherit daemon status and priority from the creating thread, so both are reset
      // to keep pool threads non-daemon at normal priority.
      if (thread.isDaemon())
      {
        thread.setDaemon(false);
      }
      if (thread.getPriority() != Thread.NORM_PRIORITY)
      {
        thread.setPriority(Thread.NORM_PRIORITY);
      }
      return thread;
    }

    private final ThreadGroup _group;
    private final AtomicInteger _threadNumber = new AtomicInteger(0);
    private final String _namePrefix;
  }

  /** The max number of threads allowed for the CachedThreadPool. */
  private static final int MAX_CACHED_THREADS = 20;
  private volatile ExecutorService _cachedThreadPool = null;
  private Map<String, ExecutorService> _singleThreadExecutor = new ConcurrentHashMap<String, ExecutorService>();
}
