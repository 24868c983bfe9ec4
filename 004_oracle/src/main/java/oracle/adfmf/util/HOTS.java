/*
 * Takes a snapshot of JVM memory, the active thread count and feature counts when constructed, and
 * checkpoint() reports such a snapshot to the performance monitor. The constructor reads every
 * value once and stores it through the protected setters, so the getters return figures frozen at
 * creation. checkpoint() builds a fresh snapshot and sets the application id when application
 * information exists. It then adds one observation for each metric to a global monitor with a
 * "HOTS."-prefixed name, plus one per currently active feature.
 */
package oracle.adfmf.util;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.performance.MonitorFactory;

/**
 * Snapshot of runtime statistics, reported to the performance monitor by checkpoint().
 */
public class HOTS
{
  public HOTS()
  {
    super();

    Runtime            r   = Runtime.getRuntime();
    FeatureContextManager       fcm = FeatureContextManagerFactory.getInstance();
    ApplicationInformation      ai  = fcm.getApplicationInformation();

    // Used memory is derived as total minus free, e.g. a 64 MB heap with 20 MB free records 44 MB;
    // free memory is read again on the next line, so the two values come from separate calls.
    setMemoryUsed(r.totalMemory() - r.freeMemory());
    setMemoryFree(r.freeMemory());
    setMemoryTotal(r.totalMemory());
    setMemoryMax(r.maxMemory());
    setThreadsActive(Thread.activeCount());
    setFeaturesActive(fcm.getActiveFeatureNames().length);
    // Without application information the total feature count is recorded as 0 rather than read
    // from a null object.
    setFeaturesCount(ai == null ? 0 : ai.getAllFeatureNames().length);
  }

  public static void checkpoint()
  {
    HOTS                 hots = new HOTS();
    oracle.adfmf.performance.MonitorFactory mf   = MonitorFactory.getInstance();
    FeatureContextManager         fcm  = FeatureContextManagerFactory.getInstance();
    ApplicationInformation        ai   = fcm.getApplicationInformation();

    // When no application information exists, this call leaves the monitor's application id as it
    // was.
    if (ai != null)
    {
      MonitorFactory.setApplicationId(ai.getId());
    }
    mf.getGlobalMonitor(_HOTS_MEMORY_USED).addObservation(hots.getMemoryUsed());
    mf.getGlobalMonitor(_HOTS_MEMORY_FREE).addObservation(hots.getMemoryFree());
    mf.getGlobalMonitor(_HOTS_MEMORY_TOTAL).addObservation(hots.getMemoryTotal());
    mf.getGlobalMonitor(_HOTS_MEMORY_MAX).addObservation(hots.getMemoryMax());
    mf.getGlobalMonitor(_HOTS_THREADS_ACTIVE).addObservation(hots.getThreadsActive());

    // Active feature names are fetched again here, apart from the snapshot, and a null array
    // counts as zero features, so the loop below may see a different set than FeaturesActive
    // reported.
    String[] featureNames = FeatureContextManagerFactory.getInstance().getActiveFeatureNames();
    int      featureCount = featureNames == null ? 0 : featureNames.length;

    mf.getGlobalMonitor(_HOTS_FEATURES_ACTIVE).addObservation(hots.getFeaturesActive());
    mf.getGlobalMonitor(_HOTS_FEATURES_COUNT).addObservation(hots.getFeaturesCount());
    for (int i = 0; i < featureCount; i++)
    {
      // Every feature active at this checkpoint gets its own monitor, e.g. feature "a.b" maps to
      // "HOTS.features.a.b", and receives one observation of 1.0.
      mf.getGlobalMonitor(_HOTS_FEATURES + featureNames[i]).addObservation(1.0);
    }
  }

  public long getFeaturesActive()
  {
    return _featuresActive;
  }

  public long getFeaturesCount()
  {
    return _featuresCount;
  }

  public long getMemoryFree()
  {
    return _memoryFree;
  }

  public long getMemoryMax()
  {
    return _memoryMax;
  }

  public long getMemoryTotal()
  {
    return _memoryTotal;
  }

  public long getMemoryUsed()
  {
    return _memoryUsed;
  }

  public long getThreadsActive()
  {
    return _threadsActive;
  }

  protected void setFeaturesActive(long featuresActive)
  {
    this._featuresActive = featuresActive;
  }

  protected void setFeaturesCount(long featuresCount)
  {
    this._featuresCount = featuresCount;
  }

  protected void setMemoryFree(long memoryFree)
  {
    this._memoryFree = memoryFree;
  }

  protected void setMemoryMax(long memoryMax)
  {
    this._memoryMax = memoryMax;
  }

  protected void setMemoryTotal(long memoryTotal)
  {
    this._memoryTotal = memoryTotal;
  }

  protected void setMemoryUsed(long memoryUsed)
  {
    this._memoryUsed = memoryUsed;
  }

  protected void setThreadsActive(long threadsActive)
  {
    this._threadsActive = threadsActive;
  }

  /**
   * Monitor names are built by concatenation, e.g. "HOTS." + "memory." + "used" gives
   * "HOTS.memory.used".
   */
  private static final String _HOTS                 = "HOTS.";
  private static final String _HOTS_MEMORY          = _HOTS + "memory.";
  private static final String _HOTS_MEMORY_USED     = _HOTS_MEMORY + "used";
  private static final String _HOTS_MEMORY_FREE     = _HOTS_MEMORY + "free";
  private static final String _HOTS_MEMORY_TOTAL    = _HOTS_MEMORY + "total";
  private static final String _HOTS_MEMORY_MAX      = _HOTS_MEMORY + "max";
  private static final String _HOTS_THREADS_ACTIVE  = _HOTS + "threads.active";
  private static final String _HOTS_FEATURES        = _HOTS + "features.";
  private static final String _HOTS_FEATURES_ACTIVE = _HOTS_FEATURES + "active";
  private static final String _HOTS_FEATURES_COUNT  = _HOTS_FEATURES + "count";

  protected long _featuresActive;
  protected long _featuresCount;
  protected long _memoryFree;
  protected long _memoryMax;
  protected long _memoryTotal;
  protected long _memoryUsed;
  protected long _threadsActive;
}
