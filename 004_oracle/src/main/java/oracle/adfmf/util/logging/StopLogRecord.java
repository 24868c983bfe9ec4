package oracle.adfmf.util.logging;

import oracle.adfmf.performance.MonitorId;

/**
 * Stop Log Record type used in performance monitor logging
 */
public class StopLogRecord extends PerfMonLogRecord
  {
    /**
     * Creates a StopLogRecord.
     * @param msg Message to add to log
     * @param monitorId Monitor Id
     * @param stopTime Stop time of monitor observation
     * @param startTime Start time of monitor observation
     * @param duration Duration
     * @param instanceData Instance data
     */
    public StopLogRecord(String msg, MonitorId monitorId, long stopTime, long startTime, double duration, 
        String instanceData)
      {
        super(msg,PerfMonLogRecordType.Stop, monitorId, instanceData);
        setDuration(duration);
        setStartTime(startTime);
        // _time is the stop time, so sorting places this record where the observation ended.
        setTime(stopTime);
      }


    /**
     * Copies the start's number, parent and indentation so the stop line lines up with its start.
     * It also replaces the start time passed to the constructor. A null start throws.
     */
    public void setStartRecord(StartLogRecord start)
      {
        _start = start;
        setRecordNumber(_start.getRecordNumber());
        setStartTime(_start.getStartTime());
        setParentRecordNumber(_start.getParentRecordNumber());
        setIndentation(_start.getIndentation());
      }


    public StartLogRecord getStartRecord()
      {
        return _start;
      }


    public String getStoryOutput()
      {
        StringBuilder output = new StringBuilder();
        output.append(getRecordIntro());
        // Prints the stored duration as given, with no unit added.
        output.append(" (took = ");
        output.append(getDuration());
        output.append(")");
        output.append(" started at ");
        output.append(getStartTime());
        output.append(getLevelName(getMonitorId().getLevel()));
        output.append(System.lineSeparator());
        return output.toString();
      }

    private StartLogRecord _start;
    private static final long serialVersionUID = 1L;
  }
