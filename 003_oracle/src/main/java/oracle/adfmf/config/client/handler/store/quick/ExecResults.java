package oracle.adfmf.config.client.handler.store.quick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// This class captures the results from having executed a tool in a local command shell.
public
class ExecResults
{
  // Package visible constructor only.
  ExecResults
    (
      final List<String>  commandList,
      final File          workingDirectory,
      final int           returnCode,
      final List<String>  stdErrList,
      final List<String>  stdOutList
    )
  {
    // Lists are kept by reference, not copied. A reader thread still running after its join timed
    // out can add lines after construction, so two calls to a getter may differ.
    _commandList = commandList;
    _workingDirectory = workingDirectory;
    _returnCode = returnCode;
    _stdErrList = stdErrList;
    _stdOutList = stdOutList;
  }
  
  public int getReturnCode()
  {
    return _returnCode;
  }
  
  public List<String> getCommandList()
  {
    // Return a copy so that direct modification of constructed object cannot be done.
    return new ArrayList<String>( _commandList );
  }
  
  public List<String> getStandardError()
  {
    // Return a copy so that direct modification of constructed object cannot be done.
    return new ArrayList<String>( _stdErrList );
  }
  
  public List<String> getStandardOutput()
  {
    // Return a copy so that direct modification of constructed object cannot be done.
    return new ArrayList<String>( _stdOutList );
  }
  
  public boolean completedOk()
  {
    // Only exit code 0 counts as success; any other value fails.
    return _returnCode == _SUCCESS_RETURN_CODE;
  }
  
  
  private static final int _SUCCESS_RETURN_CODE = 0;
  
  private final List<String> _commandList;
  private final File _workingDirectory;
  private final int _returnCode;
  private final List<String> _stdErrList;
  private final List<String> _stdOutList;
}
