package oracle.adfmf.config.util;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import oracle.adfmf.util.Utility;

/**
 * Copies each file it is handed from the source tree into the destination tree and reports it in the
 * manifest as a "raw" entry.
 */
public class CopyAction
  implements DirectoryWalker.Action
{
  public CopyAction(File src, File dst)
  {
    this.src = src;
    this.dst = dst;
  }

  public void handle(String relativePath)
    throws IOException
  {
    File f = new File(src, relativePath);
    Utility.copy(f, new File(dst, relativePath));
    report.setProperty(relativePath, CompareAction.entry("raw", f));
  }

  public Properties getReport()
  {
    return report;
  }

  private final File src;
  private final File dst;
  private final Properties report = new Properties();
}
