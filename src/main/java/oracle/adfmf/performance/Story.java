package oracle.adfmf.performance;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.PerfMonHandler;

/**
 * The performance story being recorded: the monitors started while it runs carry its name, and
 * the PerfMonHandlers of the observations logger collect their start and stop records. Ending the
 * story reports its timeline on the reported monitor logger.
 */
public final class Story
{
  /** The story being recorded, or null. */
  public static Story getInstance()
  {
    return _sInstance.get();
  }

  /** The name of the story being recorded, or null. */
  public static String getStoryName()
  {
    Story s = _sInstance.get();
    return (s == null) ? null : s._name;
  }

  /**
   * Ends the story being recorded; unless discarded, its timeline is logged at INFO on the
   * reported monitor logger.
   */
  public static void endStory(boolean discard)
  {
    // Taken atomically, so a story is reported once even when several threads end it.
    Story s = _sInstance.getAndSet(null);
    if (s == null)
      return;
    for (PerfMonHandler h : _handlers())
    {
      String timeline = h.getStory();
      if (!discard && Utility.PerformanceMonitorReported.isLoggable(Level.INFO))
        Utility.PerformanceMonitorReported.info("Story " + s._name + ":\n" + timeline);
    }
  }

  /** The PerfMonHandlers of the observations logger and of its parents. */
  private static List<PerfMonHandler> _handlers()
  {
    List<PerfMonHandler> list = new ArrayList<PerfMonHandler>();
    for (Logger l = Utility.PerformanceMonitorObservationsReported; l != null; l = l.getParent())
    {
      for (Handler h : l.getHandlers())
      {
        if (h instanceof PerfMonHandler)
          list.add((PerfMonHandler) h);
      }
    }
    return list;
  }

  private Story(String name)
  {
    _name = name;
  }

  private final String _name;
  private static final AtomicReference<Story> _sInstance = new AtomicReference<Story>();
}
