package oracle.adfmf.config.client.handler.store.quick;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

// This class is a worker thread that collects in a list the messages coming from an input stream.
public class CollectStreamThread
  extends Thread
{
  public CollectStreamThread
    (
      final InputStream      stream,
      final ArrayList<String> collectedMessages
    )
  {
    // Decodes with the platform default charset.
    _bufferedReader = new BufferedReader( new InputStreamReader( stream ) );
    _collectedMessages = collectedMessages;
  }

  @Override
  public void run()
  {
    try
    {
      setPriority( getPriority() + 1 );
      if ( _bufferedReader != null )
      {
        String streamLine = null;
        // Ends at end of stream, which comes once the process closes its side.
        while ( ( streamLine = _bufferedReader.readLine() ) != null )
        {
          // The list is appended to without synchronization; read it only after this thread has
          // ended.
          _collectedMessages.add( streamLine );
        }
      }
    }
    catch ( IOException ex )
    {
      // Collection stops quietly on a read error.
    }
  }

  BufferedReader  _bufferedReader;
  ArrayList<String> _collectedMessages;
}
