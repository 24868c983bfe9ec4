package oracle.adfmf.config.util;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import oracle.adfmf.config.tools.FilePattern;

/**
 * Walks a directory tree and hands every file whose relative path matches one of the file patterns to
 * each action.
 */
public class DirectoryWalker
{
  /**
   * An action run on each matching file.
   */
  public interface Action
  {
    /**
     * @param relativePath the path of the file relative to the walked root, with '/' separators
     */
    void handle(String relativePath) throws IOException;
  }

  public void walk(String root, FilePattern[] patterns, Action[] handlers)
    throws IOException
  {
    Pattern[] p = new Pattern[patterns.length];
    for (int i = 0; i < p.length; i++)
      p[i] = Pattern.compile(patterns[i].getPattern());
    walk(new File(root), "", p, handlers);
  }

  private void walk(File dir, String prefix, Pattern[] patterns, Action[] handlers)
    throws IOException
  {
    File[] files = dir.listFiles();
    if (files == null)
      return;
    for (File f : files)
    {
      String rel = prefix + f.getName();
      if (f.isDirectory())
      {
        walk(f, rel + "/", patterns, handlers);
        continue;
      }
      for (Pattern p : patterns)
      {
        if (p.matcher(rel).matches())
        {
          for (Action a : handlers)
            a.handle(rel);
          break;
        }
      }
    }
  }
}
