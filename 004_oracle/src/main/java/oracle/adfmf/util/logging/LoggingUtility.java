/*
 * Reads logging configuration values from the LogManager and converts them to strings, ints,
 * booleans, Levels, Filters and Formatters. Each getter first calls getProperty(), which trims the
 * value. It falls back to the caller's default when the property is absent or cannot be converted.
 * Filters and Formatters are created by class name through instantiate().
 */
package oracle.adfmf.util.logging;

import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;

import oracle.adfmf.util.Utility;

/**
 * A utility class to read typed properties from the LogManager configuration.
**/
class LoggingUtility
{
  static String getProperty(String name)
  {
    String val = LogManager.getLogManager().getProperty(name);

    if (val != null)
      val = val.trim();

    return val;
  }

  static String getStringProperty(String name, String defaultValue)
  {
    String val = getProperty(name);
    if (val != null)
      return val;
    return defaultValue; 
  }

  static int getIntegerProperty(String name, int defaultValue)
  {
    String val = getProperty(name);
    if (val != null)
    {
      try
      {
        // A value that is not an integer, such as "abc", falls back to defaultValue.
        return Integer.parseInt(val);
      }
      catch (Exception ex)
      {
      }
    }
    return defaultValue; 
  }

  static boolean getBooleanProperty(String name, boolean defaultValue)
  {
    String val = getProperty(name);
    if (val != null)
    {
      try
      {
        // Any value other than "true" (ignoring case) gives false, not defaultValue; for example,
        // "yes" gives false.
        return Utility.toLowerCase(val).equals("true");
      }
      catch (Exception ex)
      {
      }
    }
    return defaultValue;
  }

  static Level getLevelProperty(String name, Level defaultValue)
  {
    String val = getProperty(name);
    if (val != null)
    {
      try
      {
        // Level.parse accepts level names such as "INFO" and integer values; an unknown value
        // falls back to defaultValue.
        return Level.parse(val);
      }
      catch (Exception ex)
      {
      }
    }
    return defaultValue;
  }

  static Filter getFilterProperty(String name, Filter defaultValue)
  {
    String val = getProperty(name);
    if (val != null)
    {
      try
      {
        // A class that is not a Filter raises ClassCastException, which is caught, so defaultValue
        // is returned.
        return (Filter)instantiate(val);
      }
      catch (Exception ex)
      {
      }
    }
    return defaultValue;
  }

  static Formatter getFormatterProperty(String name, Formatter defaultValue)
  {
    String val = getProperty(name);
    if (val != null)
    {
      try
      {
        return (Formatter)instantiate(val);
      }
      catch (Exception ex)
      {
      }
    }
    return defaultValue;
  }

  private static Object instantiate(String classname)
    throws ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    try 
    {
      Class clz = Utility.loadClass(classname);
      // The class must have an accessible no-argument constructor.
      return clz.newInstance();
    }
    catch (ClassNotFoundException ignored) /* try loading class with context loader */
    {
      // If Utility.loadClass cannot find the class, it is looked up again with the thread's
      // context loader, or the system loader when there is none. Failures from this second attempt
      // propagate to the typed getters, which return their defaults.
      ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
      if (classLoader == null)
      {
        // no context classloader, use a system classloader
        classLoader = ClassLoader.getSystemClassLoader();
      }

      Class clz = classLoader.loadClass(classname);
      return clz.newInstance();
    }
  }
}
