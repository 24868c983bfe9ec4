package oracle.adfmf.performance;

import static oracle.adfmf.util.Utility.PerformanceMonitorObservationsReported;

import java.util.logging.Level;

import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.logging.CountLogRecord;
import oracle.adfmf.util.logging.PerfMonLogRecord;
import oracle.adfmf.util.logging.StartLogRecord;
import oracle.adfmf.util.logging.StopLogRecord;

/**
 * MonitorBase is used by MAF Framework for internal accounting of performance.
 */
public class MonitorBase
  implements JSONSerializable
{
  public MonitorId getId()
  {
    return _id;
  }

  public Level getLevel()
  {
    return _id.getLevel();
  }

  public String getDescription()
  {
    return _description;
  }

  /**
   * Stops the instance's own stop watch, which writes the stop record, and then counts the elapsed
   * time. The duration is counted even when the watch was never started.
   */
  private void _addObservation(MonitorInstance instance)
  {
    _addObservationImp(instance.stop());
  }

  /**
   * This method is used to report counter type 1-off measurements.
   *
   * @param instance   instance
   * @param duration    for counting timings custom value is discouraged.
   *                   Unit of measurements should be specified in the
   *                   description field of the monitor.
   */
  private void _addObservation(MonitorInstance instance, double duration)
  {
    // Counter values are logged as COUNT records with no start or stop time, and the instance's
    // stop watch is not consulted.
    _logCount(instance, duration);
    _addObservationImp(duration);
  }

  /**
   * Used when the duration was measured elsewhere. The instance's start time is the reference. If
   * stopTime disagrees with start plus duration, the derived stop time is logged instead: start
   * 1000, duration 250 and stopTime 1300 give a logged stop of 1250. The instance's own stop watch
   * is never stopped here.
   */
  private synchronized void _addObservation(MonitorInstance instance,
                                           long stopTime,
                                           double duration)
  {
    long startTime = instance._checkStartTime();
    // A start time of 0 means the instance was never started. The stop record is skipped, but the
    // duration below is still counted.
    if (startTime > 0)
    {
      long st = stopTime;
      if ((long) (startTime + duration) != stopTime)
      {
        st = (long) (startTime + duration);
        StringBuilder builder = new StringBuilder("Monitor ");
        builder.append(_id);
        builder.append(" was started at ");
        builder.append(startTime);
        builder.append(" and took ");
        builder.append(duration);
        builder.append("ms. Stop time must be ");
        builder.append(st);
        builder.append(" and not ");
        builder.append(stopTime);
        builder.append(".");
        PerformanceMonitorObservationsReported.severe(builder.toString());
      }

      _logStop(instance, st, startTime, duration);
    }
    _addObservationImp(duration);
  }

  /**
   * Only running sums are kept, so the mean and the deviation need no stored samples. Synchronized
   * so the three fields always move together.
   */
  private synchronized void _addObservationImp(double duration)
  {
    _sumTime += duration;
    _sumTimeSquare += duration * duration;
    ++_observations;
  }

  /**
   * Returns number of observations.
   *
   * @return number of observations
   */
  public long getObservations()
  {
    return _observations;
  }

  /**
   * Returns mean value of observations.
   *
   * @return mean value of observations.
   */
  public double getMean()
  {
    // With no observations this is 0.0 / 0, which yields NaN rather than an exception.
    return _sumTime / _observations;
  }

  /**
   * Returns standard of observations.
   *
   * @return standard of observations.
   */
  protected double getStandardDeviation()
  {
    // This is the sample deviation from the running sums. For observations 2 and 4 the sums are 6
    // and 20 and the mean is 3, so the variance is (20 - 2 * 9) / 1 = 2. A single observation
    // gives 0 / 0, which is NaN.
    double mean = getMean();
    double meanSquare = mean * mean;

    // FIXME: this does not work when time accumulates
    //        it starts to have numerical error
    double variance = (_sumTimeSquare - _observations * meanSquare) /
      (_observations - 1);

    return Math.sqrt(variance);
  }

  private void _logStart(MonitorInstance instance, long startTime)
  {
    // The message and the record are built only when the monitor's level is enabled on this
    // logger.
    if (PerformanceMonitorObservationsReported.isLoggable(getLevel()))
    {
      String data = instance.getInstanceData();
      // Missing instance data is logged as an empty string, so the record never carries null.
      data = data != null ? data : "";
      StringBuilder message = new StringBuilder(START).append("[thread=")
                                                    .append(Thread.currentThread().getId()).append("] ");
      message.append(getId().toString()).append(" ").append(data).append(" (");
      message.append(_description).append(") at ").append(startTime);
      PerfMonLogRecord lr = new StartLogRecord(message.toString(), getId(), startTime, data);
      lr.setSourceMethodName("start");
      lr.setSourceClassName(this.getClass().getName());
      PerformanceMonitorObservationsReported.log(lr);
    }
  }

  private void _logStop(MonitorInstance instance,
                        long stopTime,
                        long startTime,
                        double duration)
  {
    if (PerformanceMonitorObservationsReported.isLoggable(getLevel()))
    {
      String data = instance.getInstanceData();
      data = data != null ? data : "";
      long st = startTime;

      StringBuilder message = new StringBuilder(STOP).append("[thread=")
                                                     .append(Thread.currentThread().getId());
      message.append("] ").append(getId().toString()).append(" ").append(data).append(" (");
      message.append(_description).append(") took: ").append(duration).append("ms");
      message.append(" (started at ").append(st).append(")");
      message.append(" (stopped at ").append(stopTime).append(")");
      PerfMonLogRecord lr = new StopLogRecord(message.toString(), getId(), stopTime, st,
                                            duration, data);
      lr.setSourceMethodName("stop");
      lr.setSourceClassName(this.getClass().getName());
      PerformanceMonitorObservationsReported.log(lr);
    }
  }

  private void _logCount(MonitorInstance instance, double count)
  {
    if (PerformanceMonitorObservationsReported.isLoggable(getLevel()))
    {
      String data = instance.getInstanceData();
      data = data != null ? data : "";

      StringBuilder message = new StringBuilder(COUNT).append("[thread=")
                                                      .append(Thread.currentThread().getId()).append("] ");
      message.append(_id).append(" (").append(_description).append(") count: ").append(count);
      PerfMonLogRecord lr = new CountLogRecord(message.toString(), getId(), count, data);
      lr.setSourceMethodName("addObservation");
      lr.setSourceClassName(this.getClass().getName());
      PerformanceMonitorObservationsReported.log(lr);
    }
  }

  public String toString()
  {
    // The description section is left out for the "N/A" placeholder. The mean and deviation print
    // as NaN for fewer than two observations.
    StringBuilder sb = new StringBuilder(MONITOR_PREFIX);
    // The application id already ends with a dot, giving for example "Monitor
    // 'application.f.Embedded.x'  observations: ...".
    sb.append(MonitorFactory.getApplicationIdWithDot());
    sb.append(_id);

    if (!_description.equals(MonitorFactory.NO_DESCRIPTION_AVAILABLE))
    {
      sb.append(DESCRIPTION_PREFIX);
      sb.append(_description);
    }

    sb.append(OBSERVATIONS);
    sb.append(getObservations());
    sb.append(MEAN);
    sb.append(getMean());
    sb.append(SD);
    sb.append(getStandardDeviation());
    return sb.toString();
  }

  public Object toJSON() throws Exception
  {
    JSONObject json = new JSONObject();
    json.put("id", _id);
    json.put("description", _description);
    json.put("observations", _observations);
    json.put("mean", getMean());
    json.put("std", getStandardDeviation());
    return json;
  }


  /**
   * Created by MonitorFactory, which stores one per MonitorId. The id is required because the
   * level and all log records are taken from it.
   */
  MonitorBase(MonitorId id, String description)
  {
    if (id == null)
    {
      throw new IllegalArgumentException();
    }
    _id = id;
    _description = description;
  }

  /**
   * Monitor represents a class that is used to gather performance information.
   * It also implements StopWatch behavior thus it can function as an independent
   * stop watch.
   */
  public static class MonitorInstance extends StopWatch implements Monitor
  {
    /**
     * Returns performance monitor identification, which is essentially a name.
     *
     * @return monitor identification
     */
    public MonitorId getId()
    {
      return _base.getId();
    }

    /**
     * Returns the level of the monitor.
     *
     * @return the level of the monitor
     */
    public Level getLevel()
    {
      return _base.getLevel();
    }

    /**
     * Returns description of this monitor.
     *
     * @return description of this monitor
     */
    public String getDescription()
    {
      return _base.getDescription();
    }

    /**
     * Adds an observation. The form is to be called to add observation measured
     * internally.
     */
    public void addObservation()
    {
      _base._addObservation(this);
    }

    /**
     * Adds specified value as an observation. This is called is to be called
     * from code listeners that redirect information to the monitor. Specified
     * value does not have to be in MS. Measurement unit is custom-dependent.
     *
     * @param duration
     */
    public void addObservation(double duration)
    {
      _base._addObservation(this, duration);
    }

    /**
     * Adds specified value as an observation. This is called is to be called
     * from code listeners that redirect information to the monitor. Specified
     * stopTime will be validated against the start time and duration.
     *
     * @param stopTime
     * @param duration
     */
    public void addObservation(long stopTime, double duration)
    {
      _base._addObservation(this, stopTime, duration);
    }

    /**
     * Returns number of observations.
     *
     * @return number of observations
     */
    public long getObservations()
    {
      return _base.getObservations();
    }

    /**
     * Returns mean value of observations.
     *
     * @return mean value of observations.
     */
    public double getMean()
    {
      return _base.getMean();
    }

    public long start()
    {
      long st = super.start();
      _base._logStart(this, st);

      return st;
    }

    /**
     * If startTime lies in the future, the stop watch keeps its previous start, and that earlier
     * value is what gets logged.
     */
    public long start(long startTime)
    {
      long st = super.start(startTime);
      _base._logStart(this, st);

      return st;
    }

    public double stop()
    {
      // Read before super.stop() so an unstarted watch is reported. The stop record is written
      // only for a started watch, but the duration is returned either way.
      long startTime = _checkStartTime();
      double duration = super.stop();

      if (startTime > 0)
      {
        _base._logStop(this, getStopTime(), startTime, duration);
      }
      return duration;
    }

    public String getInstanceData()
    {
      return _instanceData;
    }


    /**
     * Many instances can share one MonitorBase: each keeps its own timing, but all add to the same
     * statistics. The watch is created unstarted, so a start time of 0 marks a never-started
     * instance.
     */
    MonitorInstance(MonitorBase impl, String instanceData)
    {
      super(false);
      _base = impl;
      _instanceData = instanceData;
    }

    /**
     * For a never-started watch this logs a severe message and returns 0; callers decide what to
     * skip.
     */
    private long _checkStartTime()
    {
      long startTime = super.getStartTime();
      if (startTime == 0)
      {
        PerformanceMonitorObservationsReported.severe("Monitor " +
                                             _base.getId() +
                                             " was never started, so it cannot be stopped");
      }

      return startTime;
    }

    private MonitorBase _base;
    private String _instanceData;
  }

  private MonitorId _id;
  private String _description;
  private static final String OBSERVATIONS = "'  observations: ";
  private static final String MEAN = "  mean: ";
  private static final String SD = " standard deviation: ";
  private static final String DESCRIPTION_PREFIX = "' description: '";
  private static final String MONITOR_PREFIX = "Monitor '";
  private static final String START = "PERFMON-JAVA START: ";
  private static final String STOP = "PERFMON-JAVA STOP: ";
  private static final String COUNT = "PERFMON-JAVA COUNT: ";
  private long _observations = 0;
  private double _sumTime = 0;
  private double _sumTimeSquare = 0;
}
