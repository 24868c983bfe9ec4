package oracle.adfmf.util.logging;

import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * The StringWriterHandler handler class writes formatted output to a 
 * StringWriter.  Note: if performance is a concern, set buffer size sufficiently
 * large.  StringBuffer must extend/copy contents if expanded.
 * <p>
 * The StringWriterHandler has a memory buffer that can be configured if 
 * a circular buffer is desired.  Default buffer size without properties set
 * is 4000.
 * <br>
 * Buffer size:
 * Property 'oracle.adfmf.util.logging.StringWriterHandler.bufferSize' is 
 * set via an integer, for the max size of the StringWriter buffer.
 * <br>
 * Circular buffer:
 * Property 'oracle.adfmf.util.logging.StringWriterHandler.isCircular' is
 * set via a boolean ('true'/'false') to indicate if the buffer is automatically
 * truncated to remain less than or equal to buffer size.
 *
 */
public class StringWriterHandler extends Handler
  {

    /**
     * constructor.
     */
    public StringWriterHandler()
      {
        // Property keys are built from the runtime class name, so a subclass reads keys under its
        // own name.
        String className = getClass().getName();
        setLevel(LoggingUtility.getLevelProperty(className+".level", Level.INFO));
        setFilter(LoggingUtility.getFilterProperty(className+".filter", null));
        setFormatter(LoggingUtility.getFormatterProperty(className+".formatter", new SimpleFormatter()));
        // The buffer size is both the writer's initial capacity and the limit for circular
        // truncation.
        setBufferSize(LoggingUtility.getIntegerProperty(className+".bufferSize", DEFAULT_BUFFER_SIZE));
        setIsCircular(LoggingUtility.getBooleanProperty(className+".isCircular", false) );
      }

    /**
     * Get buffer size.
     *
     * @return int
     */
    public int getBufferSize()
      {
        return bufferSize;
      }

    /**
     * Set buffer size. Property 'oracle.adfmf.util.logging.StringWriterHandler.bufferSize' is 
     * set via an integer, for the max size of the StringWriter buffer.
     * @param bufferSize
     */
    public void setBufferSize(int bufferSize)
      {
        this.bufferSize = bufferSize;
      }

    /**
     * Get is circular state.
     *
     * @return boolean
     */
    public boolean getIsCircular()
      {
        return isCircular;
      }

    /**
     * Set is circular state.
     * <br>
     * Property 'oracle.adfmf.util.logging.StringWriterHandler.isCircular' is
     * set via a boolean ('true'/'false') to indicate if the buffer is automatically
     * truncated to remain less than or equal to buffer size.
     * @param isCiruclar boolean
     */
    public void setIsCircular(boolean isCiruclar)
      {
        this.isCircular = isCiruclar;
      }

    /**
     * Does nothing, so the buffer stays readable after close.
     */
    public void close() throws SecurityException
      {
      }

    /**
     * Publish a LogRecord. The log record is formatted with a Formatter and output to a StringWriter.
     * @param record a log message
     */
    public void publish(LogRecord record)
      {
        // isLoggable applies the configured level and filter.
        if ( isLoggable(record) )
          {
            Formatter formatter = getFormatter();
            String message = formatter.format(record);
            write(message);
          }
      }

    /**
     * Flush the buffer.
     * 
     * NOTE: Not applicable. #getBuffer() may be called to get buffer String.
     **/
    public void flush()
      {
      }

    /**
     * Gets the String buffer.
     *
     * @return StringBuffer
     */
    public StringBuffer getBuffer()
      {
        // Returns the writer's live buffer, not a copy, and null before the first record is
        // published.
        return (writer != null) ? writer.getBuffer() : null;
      }

    /**
     * Write out the message to buffer.  Buffer will be truncated
     * if circular; if message plus current contents larger than
     * buffer size.
     *
     * @param message
     */
    private void write(String message)
      {
        if( writer == null )
          {
            // The first message is never truncated, even if it is longer than bufferSize.
            writer = new StringWriter(bufferSize);
          }
        else if( isCircular )
          {
            int messageLength = (message != null) ? message.length() : 0;
            int bufferLength = writer.getBuffer().length();
            // Once the existing text plus the message reaches bufferSize, the oldest text is
            // dropped so that the buffer stays below bufferSize. For example, with bufferSize
            // 4000, a buffer holding 3900 characters and a 150-character message, the oldest 51
            // characters go. When not circular, the buffer grows without limit.
            if( (bufferLength + messageLength) >= bufferSize )
              {
                writer.getBuffer().delete(0,Math.min(bufferLength, bufferLength + messageLength - bufferSize + 1));
              }
          }
        writer.write(message);
      }

    // Instance variables.
    private StringWriter writer;
    private static final int DEFAULT_BUFFER_SIZE = 4000;
    private int bufferSize = DEFAULT_BUFFER_SIZE;
    private boolean isCircular = false;

  }
