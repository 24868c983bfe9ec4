package oracle.adfmf.util.logging;

import oracle.adfmf.performance.MonitorId;

public class CountLogRecord
  extends PerfMonLogRecord
{
  public CountLogRecord(String msg, MonitorId monitorId, double count, String instanceData) {
    super(msg, PerfMonLogRecordType.Count, monitorId, instanceData);
    // The count is carried in the duration field of the performance record.
    setDuration(count);
  }

  /**
   * Overridden so that this LogRecord contributes no story output.
   * @return Empty string.
  **/
  public String getStoryOutput() {
    return "";
  }

  private static final long serialVersionUID = 1L;
}
