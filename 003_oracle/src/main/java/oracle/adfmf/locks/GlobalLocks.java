package oracle.adfmf.locks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Used for maintaining locks across access to global providers
 */
public class GlobalLocks {
  /**
   * Lock held while we the EL evaluation tree holds the 'global' ELCBLock. This should ensure
   * synchronization between data change events coming in and when we first start and then
   * end an EL evaluation tree.
   */
  public static final String EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK = "ELandDCEGlobalLock";
  
  /**
   * Acquire the named global lock, creating it if necessary.
   */
  public static void getLock(final String globalLockName) {
    // Locks are created on first use and never removed from the map, so a name always maps to the
    // same lock once created.
    ReentrantLock lock = _getLock(globalLockName, true);
    // The lock is reentrant. Each getLock by a thread needs a matching releaseLock before other
    // threads can acquire it.
    lock.lock();
  }

  /**
   * Release the named global lock if it exists.
   */
  public static void releaseLock(final String globalLockName) {
     // Releasing a lock the calling thread does not hold makes ReentrantLock throw
     // IllegalMonitorStateException. An unknown name is a no-op.
     ReentrantLock lock = _getLock(globalLockName,false);
     if(lock != null){
       lock.unlock();
     }
  }

  /**
   * @return true if the current thread owns the named global lock. 
   */
  public static boolean isLockHeld(final String globalLockName) {
    ReentrantLock lock = _getLock(globalLockName,false);

    return (lock != null ? lock.isHeldByCurrentThread() : false);
  }

  private static ReentrantLock _getLock(final String globalLockName, boolean createIfNecessary) {
    ReentrantLock result = _locks.get(globalLockName);
    
    if (result == null && createIfNecessary){
      // Only creation is synchronized, so the common path, where the lock already exists, reads
      // the concurrent map without blocking.
      synchronized (_locks) {
        // check again in case another thread already created the lock
        result = _locks.get(globalLockName);
        if (result == null) {
          result = new ReentrantLock();
          _locks.put(globalLockName, result);
        }
      }
    }
    
    return result;
  }

  private static Map<String, ReentrantLock> _locks = new ConcurrentHashMap<String, ReentrantLock>();
}
