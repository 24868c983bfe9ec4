package oracle.adfmf.util.logging;

/**
 * The kind of a performance monitor log record.
 */
public enum PerfMonLogRecordType
{
  Start,
  Stop,
  Count
}
