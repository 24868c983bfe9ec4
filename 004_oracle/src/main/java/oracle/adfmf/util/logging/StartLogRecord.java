package oracle.adfmf.util.logging;

import oracle.adfmf.performance.MonitorId;

/**
 * Start Log Record type for performance monitor logging
 */
public class StartLogRecord extends PerfMonLogRecord
  {
    /**
     * Creates a StartLogRecord object.
     * @param msg Message to add to log
     * @param monitorId Monitor Id
     * @param startTime Start time of monitor observation
     * @param instanceData Instance data
     */
    public StartLogRecord(String msg, MonitorId monitorId, long startTime, String instanceData)
      {
        super(msg,PerfMonLogRecordType.Start, monitorId, instanceData);
        // Time and start time are both the start moment, so sorting places the start where the
        // observation begins.
        setStartTime(startTime);
        setTime(startTime);
      }


    public String getStoryOutput()
      {
        StringBuilder output = new StringBuilder();
        output.append(getRecordIntro());
        output.append(getLevelName(getMonitorId().getLevel()));
        // Each record ends with a line separator, so the story holds one record per line.
        output.append(System.lineSeparator());
        return output.toString();
      }
    
    private static final long serialVersionUID = 1L;
  }
