/*
 * Buffers performance-monitor Start and Stop records for one named story and turns them into an
 * indented text trace. startRecordingStory sets the story name and a start time. publish then
 * keeps only matching records whose start time is not earlier, up to a size limit. getStory sorts
 * them, numbers and nests the starts, pairs each stop with its open start and returns the
 * collected text. The record list, output buffer, story name and start time are reset together by
 * clear(), which every trace and close calls, so a new recording must be started before the next
 * story is collected.
 */
package oracle.adfmf.util.logging;

import java.util.Collections;
import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.adfmf.performance.MonitorId;
import oracle.adfmf.performance.Story;
import oracle.adfmf.util.Utility;

/**
 * The PerfMonHandler collects the Start, Stop records matching the specified story, only from the current logging session. The records are
 * sorted, the stops are built and output is returned as String.
 */
public class PerfMonHandler extends Handler
  {
    /**
     * Held as a string because it serves as the default value passed to System.getProperty.
     */
    private static final String DEFAULT_MAX_BUFFER_SIZE = "3000";
    private static final int MIN_BUFFER_SIZE = 500;
    private static final String PERFMON_HANDLER_BUFFER_SIZE_PROPERTY = "perfmon.handler.buffer.size";
    /**
     * Static, so each constructed handler overwrites the limit for all instances.
     */
    private static int _sBufferSize = 0;

    public PerfMonHandler()
    {
      // An unset property yields 3000, and a value such as 200 is raised to 500 below; a
      // non-numeric value makes parseInt throw NumberFormatException out of the constructor.
      String size = System.getProperty(PERFMON_HANDLER_BUFFER_SIZE_PROPERTY, DEFAULT_MAX_BUFFER_SIZE);
      _sBufferSize = Integer.parseInt(size);
      if ( _sBufferSize < MIN_BUFFER_SIZE)
      {
        _sBufferSize = MIN_BUFFER_SIZE;
      }
    }
    
    @Override
    public void publish(LogRecord record)
      {
        // Nothing is kept until startRecordingStory has set a story, and LogRecords that are not
        // PerfMonLogRecords are ignored.
        if ( _story != null && isLoggable(record) && (record instanceof PerfMonLogRecord) )
          {
            PerfMonLogRecord lr = (PerfMonLogRecord)record;
            if ( !isPartOfStory(lr) ) return;
            PerfMonLogRecordType type = lr.getType();
            if ( type.equals(PerfMonLogRecordType.Start) || type.equals(PerfMonLogRecordType.Stop) )
              {
                synchronized(_records)
                  {
                    // Once the limit is reached the record is not added; a warning is logged and
                    // Story.endStory(false) is called instead.
                    if (_records.size() >= _sBufferSize ) {
                      Utility.PerformanceMonitorObservationsReported.warning("Maximium log record number reached at " + _records.size());
                      Story.endStory(false);
                    } else {
                      _records.add(lr);
                    }
                  }
              }
            
          }
      }
    
    @Override
    public void flush()
      {
      }
    
    @Override
    public void close() throws SecurityException
      {
        // Resets the story too, so a closed handler collects nothing until startRecordingStory is
        // called again.
        clear();
      }

    public String getStory()
      {
        // Consumes the buffered records, because getStoryFromRecords clears them and the story
        // name; a second call without a new recording returns only a line separator.
        return getStoryFromRecords(_records);
      }

    public String getStoryFromRecords(LinkedList<PerfMonLogRecord> records)
    {
      String result="";
      synchronized(records)
        {
          // Output begins with a line separator and goes into the shared _output buffer, which
          // clear() replaces at the end.
          _output.append(System.lineSeparator());
          LinkedList<StopLogRecord> stops = new LinkedList<StopLogRecord> ();
          LinkedList<StartLogRecord> starts = new LinkedList<StartLogRecord> ();
          StartLogRecord lastStart = null;
          StopLogRecord lastStop = null;
          int recordNumber=1;
          // Sorts the caller's list in place by time, with ties broken by descending record
          // number.
          Collections.sort(records);
          for( PerfMonLogRecord lr : records )
            {
              long time = lr.getTime();
              // Stops are held back until a record strictly later than the newest matched stop
              // appears, so stops sharing a time print together in sorted order; for Start A at
              // 10, Start B at 20, Stop B at 30 and Stop A at 40, Stop B prints when Stop A is
              // reached and Stop A prints at the end.
              if ( lastStop != null && time > lastStop.getTime() )
                {
                  // we are past the last end, so produce some output
                  dumpStops(stops, starts);
                } 
              if ( lr.getType().equals(PerfMonLogRecordType.Start) )
                {
                  // Starts are numbered 1, 2, 3 in time order; a start nested inside the newest
                  // open start gets that start's indentation plus one and its number as parent,
                  // while an outermost start keeps the default indentation 1 and parent 0.
                  lr.setRecordNumber(recordNumber++);
                  if ( !starts.isEmpty() )
                    {
                       lastStart = starts.getLast();
                    }
                  else
                    {
                       lastStart = null;
                    }
                  if (lastStart != null) {
                      lr.setIndentation(lastStart.getIndentation() + 1);
                      lr.setParentRecordNumber(lastStart.getRecordNumber());
                  }
                  _output.append(lr.getStoryOutput());
                  starts.addLast((StartLogRecord)lr);
                }
              else if ( lr.getType().equals(PerfMonLogRecordType.Stop))
              {
                // A stop with no open start of the same monitor id is logged at finest level and
                // left out of the output.
                StartLogRecord start = getMatchingStartRecord(starts, lr);
                if ( start != null )
                  {
                    lastStop = (StopLogRecord)lr;
                    lastStop.setStartRecord(start);
                    stops.add(lastStop);
                  }
                else
                {
                    Utility.PerformanceMonitorObservationsReported.finest("No matching start record found for " + lr.getMessage());
                }
              }
            }
          // write last records
          dumpStops(stops, starts);
          result = _output.toString();
          // clear() also locks _records; when records is _records, the lock is re-entrant for this
          // thread.
          clear();
        }
      return result;
    }
    
    /**
     * Prints the pending stops ordered by time and, at equal times, by descending record number
     * taken from each stop's start, so inner stops print first; each printed stop's start is
     * removed from the open list so later stops cannot match it.
     */
    private void dumpStops(LinkedList<StopLogRecord> stops, LinkedList<StartLogRecord> starts)
      {
        if ( stops.isEmpty() ) return;
        if ( stops.size() > 1 )
          {
            Collections.sort(stops);
          }
        for(StopLogRecord stop : stops)
          {
            _output.append(stop.getStoryOutput());
            StartLogRecord start = stop.getStartRecord();
            if ( start != null )
              {
              starts.removeLastOccurrence(start);
              }
          }
        stops.clear();
      }

    public void startRecordingStory(String storyName)
      {
        // Clearing first drops records and output left from an earlier story before the new name
        // and time are set.
        clear();
        _story = storyName;
        _startRecordingTime = System.currentTimeMillis();
      }

    public void clear()
      {
        synchronized(_records)
          {
            _records.clear();
            _output = new StringBuffer();
            _story = null;
            _startRecordingTime = 0L;
          }
      }

    /**
     * checks if log record belongs to current logging session
     */
    private boolean isPartOfStory(PerfMonLogRecord lr)
      {
        MonitorId id = lr.getMonitorId();
        // _story is read once, since clear() may reset it to null on another thread.
        String story = _story;
        // Only records whose monitor id names the current story and that started at or after
        // startRecordingStory was called belong to the session.
        if (story == null || !story.equals(id.getStory()))
          {
            return false;
          }
        if ( lr.getStartTime() < _startRecordingTime)
          {
            return false;
          }
        return true;
      }

    private StartLogRecord getMatchingStartRecord(LinkedList<StartLogRecord> starts, PerfMonLogRecord lr)
      {
        StartLogRecord record = null;
        MonitorId id = lr.getMonitorId();
        int size = starts.size() - 1;
        
        // Searches from the newest open start, so when the same monitor id is open more than once
        // the innermost one is matched.
        for(int i = size; i >=0; i--)
          {
            record = starts.get(i);
            if ( record.getMonitorId().equals(id))
              {
                return record;
              }
          }
        
        return null;
      }
    
    private LinkedList<PerfMonLogRecord> _records = new LinkedList<PerfMonLogRecord>();
    private StringBuffer _output = new StringBuffer();
    private String _story;
    private long _startRecordingTime;
  }
