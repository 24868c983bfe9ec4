package oracle.adfmf.performance;

import java.util.logging.Level;

/**
 * A performance monitor: times an operation (start, stop) or takes observations of its duration,
 * and keeps their statistics.
 */
public interface Monitor
{
  long start();

  /** Starts with the given start time (ms). */
  long start(long startTime);

  /** Stops and returns the duration (ms). */
  double stop();

  /** Adds the time since start as an observation. */
  void addObservation();

  void addObservation(double duration);

  void addObservation(long stopTime, double duration);

  MonitorId getId();

  Level getLevel();

  String getDescription();

  long getObservations();

  double getMean();
}
