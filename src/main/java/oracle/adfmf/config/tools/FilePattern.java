package oracle.adfmf.config.tools;

/**
 * A pattern of extensible files: a regular expression that the path of a file, relative to the walked
 * root and with '/' separators, must match as a whole.
 */
public class FilePattern
{
  public String getPattern()
  {
    return pattern;
  }

  public void setPattern(String pattern)
  {
    this.pattern = pattern;
  }

  private String pattern = null;
}
