package oracle.adfmf.performance;

/**
 * Stop watch implementation that can be run multiple times.
 */
public class StopWatch
{
  /**
   * Creates a new instance of the stop watch. The stop watch is started
   * right away only when start is true; otherwise it must be started
   * explicitly by calling "start()" method.
   */
  protected StopWatch(boolean start)
  {
    if (start)
    {
      this.start();
    }
  }

  public StopWatch()
  {
    start();
  }

  /**
   * Starts the stop watch.
   *
   * @return system time in milliseconds
   */
  public synchronized long start()
  {
    _startTime = System.currentTimeMillis();
    return _startTime;
  }

  /**
   * Stops the stop watch.
   *
   * @return number of milliseconds between start and stop calls
   */
  public synchronized double stop()
  {
    // Can be called repeatedly; each call measures from the same start.
    _stopTime = System.currentTimeMillis();
    return _stopTime - _startTime;
  }

  /**
   * A future start time is ignored and the previous start is kept. The returned value is the start
   * actually in effect.
   */
  protected synchronized long start(long startTime)
  {
    if (startTime <= System.currentTimeMillis())
    {
      _startTime = startTime;
    }

    return _startTime;
  }

  protected long getStartTime()
  {
    return _startTime;
  }

  protected long getStopTime()
  {
    return _stopTime;
  }

  /**
   * 0 marks a watch that was never started.
   */
  private long _startTime = 0;
  private long _stopTime = 0;
}
