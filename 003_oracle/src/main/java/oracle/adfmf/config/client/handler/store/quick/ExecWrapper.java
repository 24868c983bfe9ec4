package oracle.adfmf.config.client.handler.store.quick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// This class executes a tool in a local command shell.
public class ExecWrapper
{
  public ExecWrapper()
  {
  }
  
  // Executes a tool in a local command shell.
  // Blocks until the process exits, then waits up to the given timeout for each of the
  // standard output and standard error reader threads.
  public ExecResults
    runTool
      (
        final List<String> cmdList,
        final int readerThreadTimeoutMilliseconds
      )
    throws IOException,
           InterruptedException
  {
    // Set working directory and environment variables to null in order to use the defaults, e.g. the
    // current directory, and environment variables of the parent process.
    File directory = null;
    String[] envArray = null;
    
    return _executeImpl( cmdList, envArray, directory, readerThreadTimeoutMilliseconds );
  }
  
  // Implementation for 'runTool' while hiding java.lang.Runtime and java.lang.Process details
  // from the caller.
  // Blocks until the process exits, then waits up to the given timeout for each of the
  // standard output and standard error reader threads.
  private ExecResults
    _executeImpl
      (
        final List<String>  cmdList,
        final String[]      envArray,
        final File          directory,
        final int           readerThreadTimeoutMs
      )
    throws IOException,
           InterruptedException
  {
    final ArrayList<String> stdOut = new ArrayList<String>();
    final ArrayList<String> stdErr = new ArrayList<String>();

    final ArrayList<Thread> trackedThreads = new ArrayList<Thread>();
    final Runtime runtime = Runtime.getRuntime();
    // The first element names the program and the rest are its arguments; no shell is involved.
    final String[] cmdArray = cmdList.toArray( new String[0] );

    int exitValue = -1; // Default.
    // Throws IOException if the program cannot be started, before any reader thread exists.
    Process process = runtime.exec( cmdArray, envArray, directory );
    try
    {
      // The readers start before waitFor so the child cannot stall on a full output pipe while this
      // thread waits for it.
      trackedThreads.add( new CollectStreamThread( process.getInputStream(), stdOut ) );
      trackedThreads.add( new CollectStreamThread( process.getErrorStream(), stdErr ) );

      for ( Thread trackedThread : trackedThreads )
      {
        trackedThread.start();
      }

      // waitFor has no time limit. Each join then waits up to the timeout in turn, so with 1000 ms
      // the wait after exit can reach about 2 seconds.
      process.waitFor();
      for ( Thread trackedThread : trackedThreads )
      {
        trackedThread.join( readerThreadTimeoutMs );
      }

      // Cannot throw IllegalThreadStateException here because waitFor has returned.
      exitValue = process.exitValue();
    }
    finally
    {
      process.getOutputStream().close();
      process.getInputStream().close();
      process.getErrorStream().close();
    }

    final ExecResults execResults =
      new ExecResults( cmdList, directory, exitValue, stdErr, stdOut );

    return execResults;
  }
}
