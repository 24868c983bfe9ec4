package oracle.adfmf.config.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

import oracle.adfmf.config.client.handler.AppManifestConfiguration;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;

/**
 * Compares each file of the walked (new) tree with the same path in the other (old) tree. A file that
 * is new or changed is reported as a "raw" entry, one that is the same as a "clone" entry.
 */
public class CompareAction
  implements DirectoryWalker.Action
{
  public CompareAction(File src, File dst)
  {
    this.src = src;
    this.dst = dst;
  }

  public void handle(String relativePath)
    throws IOException
  {
    File now = new File(dst, relativePath);
    File old = new File(src, relativePath);
    boolean equal = old.isFile() && Arrays.equals(Files.readAllBytes(old.toPath()), Files.readAllBytes(now.toPath()));
    if (equal)
      same++;
    else
      diff++;
    report.setProperty(relativePath, entry(equal ? "clone" : "raw", now));
  }

  public Properties getReport()
  {
    return report;
  }

  public int sameCount()
  {
    return same;
  }

  public int diffCount()
  {
    return diff;
  }

  /**
   * The JSON manifest entry of a file: the operation, its MD5 checksum and its last-modified time.
   */
  static String entry(String operation, File f)
    throws IOException
  {
    AppManifestConfiguration amc = new AppManifestConfiguration();
    amc.setOperation(operation);
    amc.setLastModified(Long.toString(f.lastModified()));
    StringBuilder sb = new StringBuilder();
    try
    {
      for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())))
        sb.append(String.format("%02x", b));
      amc.setChecksum(sb.toString());
      return JSONBeanSerializationHelper.toJSON(amc).toString();
    }
    catch (Exception e)
    {
      throw new IOException(e);
    }
  }

  private final File src;
  private final File dst;
  private final Properties report = new Properties();
  private int same = 0;
  private int diff = 0;
}
