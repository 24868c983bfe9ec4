package oracle.adfmf.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Key;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.spec.SecretKeySpec;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.ApplicationInformationImpl;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.misc.Converter;
import oracle.adfmf.misc.ISO8601DateTimeUtil;
import oracle.adfmf.util.logging.Trace;

/**
 * Utility contains the framework's loggers and convenience methods for lower level functionality:
 * strings, resources and bundles, reflection, files, and the storage locations of the application.
 */
public class Utility
{
  /** Names of the well known loggers, in the order of {@link #WellKnownLogger}. */
  public static String[] WellKnownLoggerName = {
    "oracle.adfmf.framework",
    "oracle.adfmf.application",
    "internal.oracle.adfmf.traffic",
    "oracle.adfmf.amx",
    "oracle.maf.performance.monitor.captured",
    "oracle.maf.performance.monitor.reported",
    "oracle.maf.performance.monitor.observations.reported",
    "oracle.maf.api.analytics"
  };

  /**
   * The well known loggers. Until the logging configuration is read
   * (FeatureContextManager.reloadLoggerConfig) each is a child of the named logger at the
   * framework's default level SEVERE, so the configuration, once read, replaces them with the named
   * loggers themselves.
   */
  public static Logger[] WellKnownLogger = new Logger[WellKnownLoggerName.length];
  static
  {
    for (int i = 0; i < WellKnownLoggerName.length; i++)
    {
      WellKnownLogger[i] = Logger.getLogger(WellKnownLoggerName[i] + ".startup");
      WellKnownLogger[i].setLevel(Level.SEVERE);
    }
  }

  public static Logger FrameworkLogger = WellKnownLogger[0];
  public static Logger ApplicationLogger = WellKnownLogger[1];
  public static Logger TrafficLogger = WellKnownLogger[2];
  public static Logger AMXLogger = WellKnownLogger[3];
  public static Logger PerformanceMonitorCaptured = WellKnownLogger[4];
  public static Logger PerformanceMonitorReported = WellKnownLogger[5];
  public static Logger PerformanceMonitorObservationsReported = WellKnownLogger[6];
  public static Logger AnalyticsLogger = WellKnownLogger[7];

  protected Utility()
  {
  }

  // ---------------------------------------------------------------- strings

  public static boolean isEmpty(String s)
  {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s)
  {
    return !isEmpty(s);
  }

  public static boolean isNotEmpty(Object[] a)
  {
    return a != null && a.length > 0;
  }

  public static String intern(String s)
  {
    return s == null ? null : s.intern();
  }

  public static String toLowerCase(String s)
  {
    return s == null ? null : s.toLowerCase(Locale.ENGLISH);
  }

  public static String trim(String s)
  {
    return s == null ? null : s.trim();
  }

  public static String replaceString(String src, String token, String repl)
  {
    return (src == null || isEmpty(token)) ? src : src.replace(token, repl == null ? "" : repl);
  }

  public static String[] split(String s, char separator)
  {
    List<String> parts = new ArrayList<String>();
    int start = 0;
    for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start))
    {
      parts.add(s.substring(start, i));
      start = i + 1;
    }
    parts.add(s.substring(start));
    return parts.toArray(new String[parts.size()]);
  }

  public static String[] tokenize(String s, String delimiters)
  {
    StringTokenizer st = new StringTokenizer(s, delimiters);
    String[] tokens = new String[st.countTokens()];
    for (int i = 0; i < tokens.length; i++)
      tokens[i] = st.nextToken();
    return tokens;
  }

  /**
   * The elements as strings; a null element stays null when keepNulls, else becomes "".
   */
  public static String[] toStringArray(Object[] array, boolean keepNulls)
  {
    if (array == null)
      return null;
    String[] result = new String[array.length];
    for (int i = 0; i < array.length; i++)
      result[i] = array[i] != null ? array[i].toString() : (keepNulls ? null : "");
    return result;
  }

  /**
   * An XML name in Java variable style: characters that cannot be part of a Java name are dropped
   * and the letter after them is upper-cased ("first-name" gives "firstName").
   */
  public static String normalizeString(String s)
  {
    if (isEmpty(s))
      return s;
    StringBuilder sb = new StringBuilder(s.length());
    boolean upper = false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (!Character.isJavaIdentifierPart(c))
      {
        upper = sb.length() > 0;
        continue;
      }
      sb.append(upper ? Character.toUpperCase(c) : c);
      upper = false;
    }
    return sb.toString();
  }

  public static boolean isExpression(String s)
  {
    return s != null && (s.contains("#{") || s.contains("${")) && s.indexOf('}') > 0;
  }

  public static boolean stringToBool(String s)
  {
    return "true".equalsIgnoreCase(trim(s));
  }

  public static boolean stringToBool(String s, boolean defaultValue)
  {
    return isEmpty(trim(s)) ? defaultValue : stringToBool(s);
  }

  public static boolean isTrueOrYes(String s)
  {
    return stringToBool(s) || "yes".equalsIgnoreCase(trim(s));
  }

  public static byte[] stringToBytes(String s)
  {
    return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
  }

  public static String bytesToString(byte[] bytes)
  {
    return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
  }

  public static String bytesToString(byte[] bytes, String charset)
    throws IOException
  {
    return bytes == null ? null : new String(bytes, charset);
  }

  public static String getCurrentTimestamp(String pattern)
  {
    return new SimpleDateFormat(pattern).format(new Date());
  }

  public static String getSimpleClassName(Class cls)
  {
    String name = cls.getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  // ---------------------------------------------------------------- bundles

  /**
   * The text of {@code key} in the resource bundle {@code bundle}, formatted with the arguments;
   * the key itself when the bundle or the key is missing.
   */
  public static String getResourceString(String bundle, String key, Object... args)
  {
    String text;
    try
    {
      text = ResourceBundle.getBundle(bundle).getString(key);
    }
    catch (MissingResourceException e)
    {
      text = key;
    }
    return (args == null || args.length == 0 || text == null) ? text : MessageFormat.format(text, args);
  }

  // ---------------------------------------------------------------- platform

  /** 0 for the embedded side (this runtime), 1 for the native side. */
  public static int getChannelSide()
  {
    return 0;
  }

  public static boolean isRunningOnEmbeddedSide()
  {
    return getChannelSide() == 0;
  }

  public static boolean isRunningOnContainerSide()
  {
    return getChannelSide() == 1;
  }

  public static boolean isRunningInHostedMode()
  {
    return false;
  }

  /**
   * The device's OS family: 0 iOS, 1 Android. The container this runtime runs in is the Android
   * one.
   */
  public static byte getOSFamily()
  {
    return 1;
  }

  public static String getOSFamilyName()
  {
    return getOSFamily() == 0 ? "iOS" : "Android";
  }

  public static StorageLocations getStorageLocations()
  {
    return _sStorageLocations;
  }

  /** Sets the application's locations; connections.xml is read again from the new ones. */
  public static void setStorageLocations(StorageLocations storageLocations)
  {
    _sStorageLocations = storageLocations;
    resetConnections();
  }

  public static FeatureContext getCurrentFeatureContext()
  {
    return PlatformUtility.getInstance().getCurrentFeatureContext();
  }

  public static boolean isSlidingWindow(String featureId)
  {
    return PlatformUtility.getInstance().isSlidingWindow(featureId);
  }

  public static boolean isLoginFeature(FeatureInformation fi)
  {
    return fi != null && fi.getLoginFeatureType() != 0;
  }

  public static boolean isSpringboardFeature(String featureId)
  {
    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
    ApplicationInformation ai = (fcm == null) ? null : fcm.getApplicationInformation();
    return featureId != null && ai instanceof ApplicationInformationImpl &&
           featureId.equals(((ApplicationInformationImpl) ai).getSpringboardFeature());
  }

  /** Reads the logging configuration of the application. */
  public static void readLoggerConfig()
  {
    FeatureContextManager.reloadLoggerConfig();
  }

  /** The framework's AES key for the application (see {@link FrameworkKey}). */
  public static Key getSecretKey()
  {
    return new SecretKeySpec(FrameworkKey.getKey(), "AES");
  }

  /**
   * Hands back the characters and bytes hidden by the framework. No decoder is part of this
   * runtime, so the characters are returned as given.
   */
  public static char[] unobfuscate(char[] chars)
  {
    return chars;
  }

  // ---------------------------------------------------------------- configuration files

  public static XmlAnyDefinition getAdfConfigXml()
  {
    return XmlAnyDefinition.loadXmlFromLocation(getStorageLocations().getAdfConfigXmlFileLocation(), "adf-config");
  }

  public static XmlAnyDefinition getAdfmfConfigXml()
  {
    return XmlAnyDefinition.loadXmlFromLocation(getStorageLocations().getAdfmfConfigXmlFileLocation(), "adfmf-config");
  }

  /** The References of connections.xml, read once until {@link #resetConnections}. */
  public static synchronized XmlAnyDefinition getConnections()
  {
    if (_sConnections == null)
      _sConnections = XmlAnyDefinition.loadXmlFromLocation(getStorageLocations().getConnectionsXmlFileLocation(),
                                                           "References");
    return _sConnections;
  }

  /** The Reference of connections.xml with the given name, or null. */
  public static XmlAnyDefinition getConnection(String name)
  {
    return getConnections().getChildDefinition("Reference", "name", name);
  }

  public static synchronized void resetConnections()
  {
    _sConnections = null;
  }

  // ---------------------------------------------------------------- resources and files

  public static InputStream getResourceAsStream(String name)
  {
    return PlatformUtility.getInstance().getResourceAsStream(name);
  }

  public static InputStream getResourceAsStreamFromDisk(String name)
    throws FileNotFoundException
  {
    return PlatformUtility.getInstance().getResourceAsStreamFromDisk(name);
  }

  public static Enumeration<URL> getResources(String name)
  {
    return PlatformUtility.getInstance().getResources(name);
  }

  public static Class loadClass(String name)
    throws ClassNotFoundException
  {
    return PlatformUtility.getInstance().loadClass(name);
  }

  /** A configuration file of a framework library, from the class path; null when absent. */
  public static InputStream getLibraryConfigurationFile(String name)
    throws IOException
  {
    return getResourceAsStream(name);
  }

  /** The text of a resource on the class path, else of the file; null when neither exists. */
  public static String getResourceAsString(String path)
    throws IOException
  {
    InputStream is = getResourceAsStream(path);
    if (is == null && new File(path).isFile())
      is = new FileInputStream(path);
    try
    {
      return is == null ? null : getResourceAsString(is);
    }
    finally
    {
      closeSilently(is);
    }
  }

  /** The UTF-8 text of the stream (not closed). */
  public static String getResourceAsString(InputStream is)
    throws IOException
  {
    return bytesToString(toByteArray(is));
  }

  public static String loadJSONFile(File file)
    throws IOException
  {
    return bytesToString(Files.readAllBytes(file.toPath()));
  }

  public static Properties loadPropertiesFromFile(File file)
    throws IOException
  {
    Properties props = new Properties();
    InputStream is = new FileInputStream(file);
    try
    {
      props.load(is);
    }
    finally
    {
      closeSilently(is);
    }
    return props;
  }

  public static byte[] toByteArray(InputStream is)
    throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    copyAsBytes(is, bos);
    return bos.toByteArray();
  }

  public static void copyAsBytes(InputStream is, OutputStream os)
    throws IOException
  {
    byte[] buf = new byte[8192];
    for (int n = is.read(buf); n >= 0; n = is.read(buf))
      os.write(buf, 0, n);
  }

  /** Copies a file, or a folder with everything in it. */
  public static void copy(File src, File dst)
    throws IOException
  {
    if (src.isDirectory())
    {
      dst.mkdirs();
      File[] children = src.listFiles();
      for (int i = 0; children != null && i < children.length; i++)
        copy(children[i], new File(dst, children[i].getName()));
    }
    else
    {
      if (dst.getParentFile() != null)
        dst.getParentFile().mkdirs();
      Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** Deletes a file, or a folder with everything in it; true when it is gone. */
  public static boolean delete(File f)
  {
    File[] children = f.listFiles();
    for (int i = 0; children != null && i < children.length; i++)
      delete(children[i]);
    return f.delete() || !f.exists();
  }

  /** Creates the file, and its folders, when it does not exist. */
  public static void touch(File f)
    throws IOException
  {
    if (f.getParentFile() != null)
      f.getParentFile().mkdirs();
    if (!f.exists())
      new FileOutputStream(f).close();
  }

  public static boolean isMD5Checksum(File f, String md5)
    throws IOException
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(Files.readAllBytes(f.toPath()));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest)
        sb.append(String.format("%02x", b & 0xff));
      return sb.toString().equalsIgnoreCase(trim(md5));
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new IOException(e);
    }
  }

  public static void closeSilently(AutoCloseable c)
  {
    if (c != null)
    {
      try
      {
        c.close();
      }
      catch (Exception e)
      {
        // nothing to do
      }
    }
  }

  // ---------------------------------------------------------------- types and conversions

  /** Primitives, their wrappers, String, BigInteger and BigDecimal. */
  public static boolean isStandardType(Class cls)
  {
    return cls != null &&
           (cls.isPrimitive() || cls == String.class || cls == Boolean.class || cls == Character.class ||
            cls == Byte.class || cls == Short.class || cls == Integer.class || cls == Long.class ||
            cls == Float.class || cls == Double.class || cls == BigInteger.class || cls == BigDecimal.class);
  }

  /**
   * The value coerced to the type by the EL rules; a string to a date type is read as ISO-8601.
   */
  public static Object coerceToType(Object value, Class type)
  {
    if (type == null)
      return value;
    if (value instanceof String && ISO8601DateTimeUtil.isDateType(type))
    {
      try
      {
        return ISO8601DateTimeUtil.coerceToDate(type, (String) value);
      }
      catch (Exception e)
      {
        throw getOrCreateAdfException(e);
      }
    }
    return Converter.coerceToType(value, type);
  }

  public static Object convert(String value, Class type)
  {
    return coerceToType(value, type);
  }

  /** A new array of the component type, or null when it cannot be made. */
  public static Object createArray(Class componentType, int length)
  {
    try
    {
      return Array.newInstance(componentType, length);
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  public static char[] convertJSONArrayToCharArray(JSONArray array)
  {
    char[] chars = new char[array.length()];
    for (int i = 0; i < chars.length; i++)
    {
      Object o = array.get(i);
      chars[i] = (o instanceof Number) ? (char) ((Number) o).intValue() : o.toString().charAt(0);
    }
    return chars;
  }

  /** The value of the key, else of a key that differs from it only in case; null if none. */
  public static Object getCaseInsensitiveVariableValueFromJSON(JSONObject json, String name)
  {
    Object value = json.opt(name);
    if (value == null)
    {
      for (String key : json.keySet())
      {
        if (key.equalsIgnoreCase(name))
          return json.opt(key);
      }
    }
    return value;
  }

  // ---------------------------------------------------------------- reflection

  /**
   * The method of the target's class (public or not, declared or inherited) with the name and
   * parameter types; null when there is none.
   */
  public static Method getMethod(Object target, String name, Class[] argTypes)
  {
    if (target == null)
      return null;
    try
    {
      return target.getClass().getMethod(name, argTypes);
    }
    catch (NoSuchMethodException e)
    {
      for (Class c = target.getClass(); c != null; c = c.getSuperclass())
      {
        try
        {
          Method m = c.getDeclaredMethod(name, argTypes);
          m.setAccessible(true);
          return m;
        }
        catch (Exception ex)
        {
          // look further up
        }
      }
    }
    return null;
  }

  /** Invokes the method when the target has it; null otherwise. */
  public static Object invokeIfPossible(Object target, String name, Class[] argTypes, Object[] args)
  {
    return invokeIfPossible(target, getMethod(target, name, argTypes), args);
  }

  public static Object invokeIfPossible(Object target, Method m, Object[] args)
  {
    if (target == null || m == null)
      return null;
    try
    {
      return m.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw getOrCreateAdfException(e.getTargetException());
    }
    catch (IllegalAccessException e)
    {
      throw new AdfException(e);
    }
  }

  /**
   * Invokes a public method of the class by name with the JSON parameters converted to its
   * parameter types (on a new instance unless the method is static). The result is the value
   * returned, or the Throwable the invocation raised.
   */
  public static Object invoke(String className, String methodName, JSONArray params)
  {
    try
    {
      Class cls = loadClass(className);
      int n = (params == null) ? 0 : params.length();
      for (Method m : cls.getMethods())
      {
        if (!m.getName().equals(methodName) || m.getParameterTypes().length != n)
          continue;
        Class[] types = m.getParameterTypes();
        Object[] args = new Object[n];
        for (int i = 0; i < n; i++)
        {
          Object p = params.get(i);
          args[i] = JSONObject.NULL.equals(p) ? null : JSONBeanSerializationHelper.fromJSON(types[i], p);
        }
        Object target = Modifier.isStatic(m.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
        return m.invoke(target, args);
      }
      throw new NoSuchMethodException(className + "." + methodName);
    }
    catch (InvocationTargetException e)
    {
      return e.getTargetException();
    }
    catch (Throwable t)
    {
      return t;
    }
  }

  /** The getter ("getX" or "isX") of the bean's property; fails when there is none. */
  public static Method getReadAccessorFromPropertyName(Object bean, String property)
  {
    String cap = Character.toUpperCase(property.charAt(0)) + property.substring(1);
    Method m = getMethod(bean, "get" + cap, new Class[0]);
    if (m == null)
      m = getMethod(bean, "is" + cap, new Class[0]);
    if (m == null)
      throw new AdfException(new NoSuchMethodException(bean.getClass().getName() + ".get" + cap));
    return m;
  }

  /** The setter ("setX") of the bean's property taking the type (any type when null); fails when there is none. */
  public static Method getWriteAccessorFromPropertyName(Object bean, String property, Class type)
  {
    String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
    for (Method m : bean.getClass().getMethods())
    {
      if (m.getName().equals(name) && m.getParameterTypes().length == 1 &&
          (type == null || m.getParameterTypes()[0].isAssignableFrom(type)))
        return m;
    }
    throw new AdfException(new NoSuchMethodException(bean.getClass().getName() + "." + name));
  }

  /** The value of the bean's property, or null when it cannot be read. */
  public static Object attemptToGetPropertyValue(Object bean, String property)
  {
    try
    {
      return getReadAccessorFromPropertyName(bean, property).invoke(bean);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** The property a getter ("getX"/"isX", no parameters, a result) reads, or null. */
  public static String getGetterVariable(Method m)
  {
    String name = m.getName();
    int prefix = name.startsWith("get") ? 3 : (name.startsWith("is") ? 2 : 0);
    if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0 ||
        m.getReturnType() == Void.TYPE || "getClass".equals(name))
      return null;
    return _decapitalize(name.substring(prefix));
  }

  /** The property a setter ("setX", one parameter) writes, or null. */
  public static String getSetterVariable(Method m)
  {
    String name = m.getName();
    if (!name.startsWith("set") || name.length() == 3 || m.getParameterTypes().length != 1)
      return null;
    return _decapitalize(name.substring(3));
  }

  private static String _decapitalize(String s)
  {
    // "URL" stays "URL", as with java.beans.Introspector
    if (s.length() > 1 && Character.isUpperCase(s.charAt(1)) && Character.isUpperCase(s.charAt(0)))
      return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  // ---------------------------------------------------------------- exceptions

  /** The first AdfException in the chain of causes, or null. */
  public static AdfException findAdfException(Throwable t)
  {
    for (Throwable c = t; c != null; c = (c.getCause() == c) ? null : c.getCause())
    {
      if (c instanceof AdfException)
        return (AdfException) c;
    }
    return null;
  }

  /** The first AdfException in the chain of causes, else a new one around the throwable. */
  public static AdfException getOrCreateAdfException(Throwable t)
  {
    AdfException e = findAdfException(t);
    return (e != null) ? e : new AdfException(t);
  }

  /** The innermost cause, past any reflective wrappers. */
  public static Throwable getCoreThrowableCause(Throwable t)
  {
    Throwable c = t;
    while (c != null)
    {
      Throwable next = (c instanceof InvocationTargetException) ?
                       ((InvocationTargetException) c).getTargetException() : c.getCause();
      if (next == null || next == c)
        break;
      c = next;
    }
    return c;
  }

  /** Logs the throwable with its stack trace. */
  public static void printCurrentStackTrace(Throwable t)
  {
    if (FrameworkLogger.isLoggable(Level.SEVERE))
      Trace.log(FrameworkLogger, Level.SEVERE, Utility.class, "printCurrentStackTrace", t);
  }

  private static volatile StorageLocations _sStorageLocations;
  private static XmlAnyDefinition _sConnections;
}
