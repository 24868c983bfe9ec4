package oracle.adfmf.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A bundle of an application's strings under its base name, as EL reads it
 * (#{bundle.KEY}). The strings come from the bundle's properties on the class path of the
 * current feature.
 */
public class XliffResourceBundle
  extends ResourceBundle
{
  public static XliffResourceBundle getXliffResourceBundle(String baseName)
  {
    return getXliffResourceBundle(baseName, Locale.getDefault());
  }

  /** The bundle, or null when there is none under that name. */
  public static XliffResourceBundle getXliffResourceBundle(String baseName, Locale locale)
  {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    try
    {
      return new XliffResourceBundle(baseName, ResourceBundle.getBundle(baseName, locale,
                                         cl != null ? cl : XliffResourceBundle.class.getClassLoader()));
    }
    catch (MissingResourceException e)
    {
      return null;
    }
  }

  private XliffResourceBundle(String baseName, ResourceBundle strings)
  {
    _baseName = baseName;
    _strings = strings;
  }

  public String getBaseName()
  {
    return _baseName;
  }

  @Override
  protected Object handleGetObject(String key)
  {
    return _strings.containsKey(key) ? _strings.getObject(key) : null;
  }

  @Override
  public Enumeration<String> getKeys()
  {
    return _strings.getKeys();
  }

  private final String _baseName;
  private final ResourceBundle _strings;
}
