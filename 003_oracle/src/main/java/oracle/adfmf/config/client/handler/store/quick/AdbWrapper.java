package oracle.adfmf.config.client.handler.store.quick;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.Utility;

// This class is a wrapper for Android Debug Bridge.
public class AdbWrapper
{
  /**
   * The adb path is kept as given and used for every command this wrapper builds.
   */
  public AdbWrapper(Path adbPath)
  {
    _adbPath = adbPath;
  }
  
  // Writes a file to an installed application on the target Android emulator.
  public void
    writeFile
      (
        Path sourceFileAbsolutePath,
        Path targetFileAbsolutePath
      )
    throws IOException
  {
    try
    {
      // Pushes the file to the emulator and turns a non-zero adb exit into an IOException listing
      // the command, standard error and standard output. An interruption while waiting is also
      // rethrown as an IOException.
      final List<String> cmdLine =
        _buildCommandLineToCopyFileToInstalledAndroidApplication
          (
            sourceFileAbsolutePath,
            targetFileAbsolutePath
          );
      
      // Wait for up to 1 second for the standard output or standard error stream readers to
      // complete.
      final int
        _MAX_ADB_READ_WAIT_TIME_MS = 1000;
      // runTool blocks until adb exits. The 1000 ms bound only limits the later wait for each
      // output reader, so output still unread then is missing from the message.
      final ExecResults execResults = _execWrapper.runTool( cmdLine, _MAX_ADB_READ_WAIT_TIME_MS );

      if ( !execResults.completedOk() )
      {
        final String commandLine = execResults.getCommandList().toString();
        final String stdErr = execResults.getStandardError().toString();
        final String stdOut = execResults.getStandardOutput().toString();
        final String
          errMsg =
            String.format( "Android Debug Bridge failed. Commandline executed = '%s'"       +
                             _NEWLINE                                                         +
                             "****** Begin Standard Error ******"                             +
                             _NEWLINE                                                         +
                             "%s"                                                             +
                             _NEWLINE                                                         +
                             "****** End Standard Error ******"                               +
                             _NEWLINE                                                         +
                             "****** Begin Standard Out ******"                               +
                             _NEWLINE                                                         +
                             "%s"                                                             +
                             _NEWLINE                                                         +
                             "****** End Standard Out ******"                                 +
                             _NEWLINE,
                           commandLine,
                           stdErr.toString(),
                           stdOut.toString()
                         );
        throw new IOException( errMsg );
      }
    }
    catch ( final InterruptedException ie )
    {
      throw new IOException( ie );
    }
  }

  // Builds the command to run Android Debug Bridge executable to copy a file to an installed
  // Android application on the target emulator.
  private List<String>
  _buildCommandLineToCopyFileToInstalledAndroidApplication
    (
      final Path sourceFileAbsolutePath,
      final Path targetFileAbsolutePath
    )
  {
    // '-e' sends the command to the single running emulator; adb refuses it when no emulator or
    // more than one is running.
    final String targetDeviceEmulator = "-e";
    final String pushCommand = "push";

    final List<String> cmdLine = new ArrayList<String>();
    // Host paths may be quoted depending on OS family. The device path is never quoted and only
    // has its slashes converted.
    cmdLine.add( _mayAddQuotes( _adbPath.toString() ) );
    cmdLine.add( targetDeviceEmulator );
    cmdLine.add( pushCommand );
    cmdLine.add( _mayAddQuotes( sourceFileAbsolutePath.toString() ) );
    // Note that the target file absolute path is always in Linux format.
    cmdLine.add( _toLinuxFormat( targetFileAbsolutePath.toString() ) );

    return cmdLine;
  }
  
  // Wraps the path in quotes for OS families 3 and 5; other OS families get the path unchanged.
  private String _mayAddQuotes( final String path )
  {
    final String result;
    
    final byte osFamily = Utility.getOSFamily();
    if ( ( 3 == osFamily ) || ( 5 == osFamily ) )
    {
      result =
        String.format
          (
            "%s%s%s",
            _QUOTE,
            path,
            _QUOTE
          );
    }
    else
    {
      result = path;
    }
    
    return result;
  }
  
  // Converts the given file path to Linux format, in particular converting Microsoft Windows
  // backslashes to Linux forward slashes.
  private String _toLinuxFormat( final String path )
  {
    // Every backslash is replaced, including any that are part of a file name; for example,
    // '\data\app\x' becomes '/data/app/x'.
    return path.replace( '\\', '/' );
  }
  
  /**
   * The host's line separator, so the error message breaks lines the way the local platform does.
   */
  private static final String _NEWLINE = System.getProperty( "line.separator" );
  private static final String _QUOTE = "\"";
  
  private final ExecWrapper _execWrapper = new ExecWrapper();
  private final Path _adbPath;
}
