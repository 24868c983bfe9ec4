/*
 * Base log record for performance-monitor Start and Stop entries, holding the monitor id, type,
 * event time, start time, duration and the nesting fields (record number, indentation, parent
 * number) that the handler fills in while it builds a trace. compareTo puts records in time order.
 * The protected helpers give subclasses a common line prefix and level suffix for getStoryOutput.
 */
package oracle.adfmf.util.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.performance.MonitorId;

/**
 * Log record class for performance monitor logging
 */
public abstract class PerfMonLogRecord extends LogRecord implements Comparable<PerfMonLogRecord>
  {
    /**
     * Creates a LogRecord object.
     * @param type Type of logging record, Start, Stop
     * @param monitorId Monitor Id
     * @param instanceData Instance data
     */
    PerfMonLogRecord(String msg, PerfMonLogRecordType type, MonitorId monitorId, String instanceData)
      {
        // The level comes from the monitor id and the logger name is fixed, so every such record
        // reports under one name.
        super(monitorId.getLevel(), msg);
        _type = type;
        _monitorId = monitorId;
        _instanceData = instanceData;
        setLoggerName("oracle.maf.performance.monitor.observations.reported");
      }


    public PerfMonLogRecordType getType()
      {
        return _type;
      }


    public long getTime()
      {
        return _time;
      }


    public void setTime(long time)
      {
        _time = time;
      }

    public long getStartTime()
      {
        return _startTime;
      }
      
    public void setStartTime(long startTime)
      {
        _startTime = startTime;
      }


    public double getDuration()
      {
        return _duration;
      }


    public void setDuration(double duration)
      {
        _duration = duration;
      }


    public MonitorId getMonitorId()
      {
        return _monitorId;
      }


    public void setIndentation(int indentation)
      {
        _indentation = indentation;
      }


    public int getIndentation()
      {
        return _indentation;
      }
    
    public void setRecordNumber(int recordNumber)
      {
        _recordNumber = recordNumber;
      }


    public int getRecordNumber()
      {
        return _recordNumber;
      }
    
    public void setParentRecordNumber(int recordNumber)
      {
        _parentRecordNumber = recordNumber;
      }
    
    public int getParentRecordNumber()
      {
        return _parentRecordNumber;
      }
    
    public abstract String getStoryOutput();


    public boolean equals(Object o)
      {
        if (o instanceof PerfMonLogRecord)
          {
            PerfMonLogRecord p = (PerfMonLogRecord)o;
            // Compares every timing and nesting field but not the message or instance data, so two
            // records that differ only in those are equal.
            return _type.equals(p._type) && _monitorId.equals(p._monitorId) && _duration == p._duration && 
                    _startTime == p._startTime && _indentation == p._indentation && _time == p._time 
                    && _recordNumber == p._recordNumber && _parentRecordNumber == p._parentRecordNumber;
          }
        return false;
      }


    public int hashCode()
      {
        // Sums the same fields that equals compares and truncates the total to int, so equal
        // records get equal hash codes.
        return (int)(_type.hashCode() + _monitorId.hashCode() + _duration + _startTime + _indentation + _time + 
                  _recordNumber + _parentRecordNumber);
      }
    
    public int compareTo(PerfMonLogRecord other)
      {
        // For example, two starts both at time 100 numbered 3 and 4 sort as 4 then 3.
        int result=Long.compare(_time, other.getTime());
        if ( result == 0 )
          {
            // if times are the same sort by reverse record number order for starts
            result=Integer.compare(other.getRecordNumber(), getRecordNumber());
          }
        return result;
      }

    private String padWithZeros(int v)
      {
        // Values under four digits are zero-padded, so 7 becomes 0007; larger values print in
        // full.
        return String.format("%04d",v);
      }
    
    private String getSpaces(int length)
      {
        // Short runs reuse a leading part of the SPACES constant, and longer ones build a fresh
        // space-filled string.
        if ( length <= SPACES.length() )
          {
            return SPACES.substring(0, length);
          }
        char[] array = new char[length];
        Arrays.fill(array, ' ');
        return new String(array);
      }

    private String getPrefix()
      {
        StringBuilder prefix = new StringBuilder();
        // Two spaces per indentation level, then record number, indentation and parent number;
        // indentation 2, record 5 and parent 1 give four spaces followed by 0005.0002 [0001].
        prefix.append(getSpaces(_indentation*2));
        prefix.append(padWithZeros(_recordNumber));
        prefix.append(".");
        prefix.append(padWithZeros(_indentation));
        prefix.append(" [");
        prefix.append(padWithZeros(_parentRecordNumber));
        prefix.append("]");
        return prefix.toString();
      }
    
    protected String getLevelName(Level level)
      {
        String levelName = level.getName();
        return " (" + levelName + ")";
      }

    protected String getRecordIntro()
      {
        StringBuilder intro = new StringBuilder();
        // The time is written straight before the prefix with no separator, so for a top-level
        // record only the two spaces of indentation 1 separate them.
        intro.append(_time);
        intro.append(getPrefix());
        intro.append(" ");
        intro.append(_type);
        intro.append(": ");
        intro.append(_instanceData);
        return intro.toString();
      }


    private PerfMonLogRecordType _type;
    private MonitorId _monitorId; 
    private long _time;
    private long _startTime;
    private double _duration;
    /**
     * Starts at 1, so a start with no enclosing start still prints one level of indentation.
     */
    private int _indentation = 1;
    private int _recordNumber;
    private int _parentRecordNumber;
    private String _instanceData;
    private static final String SPACES = "                    ";
  }
