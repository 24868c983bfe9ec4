package oracle.adfmf.util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.logging.Trace;

import org.xmlpull.v1.XmlPullParser;

/**
 * A wrapper for XML utility methods.
 */
public abstract class KXmlUtil
{

  /**
   * Gets the singleton instance of KXmlUtil for this JVM.
   * @return the singleton instance of KXmlUtil for this JVM.
   */
  public static final KXmlUtil getInstance()
  {
    // The unsynchronized first check keeps the common path free of locking. The volatile field
    // makes a fully constructed instance visible once it is set.
    if (_sInstance == null)
    {
      _loadInstance();
    }
    return _sInstance;
  }

  /**
   * Reads rows of XML into a List. 
   * <b>WARNING</b>: This method modifies the location of the 
   * XmlPullParser, so if you are using it, you must cache the location of the 
   * parser before calling this method, and restore it to that location afterwards.
   * 
   * @param parser 
   * @param namespace 
   * @param tableName 
   * @param rowName 
   * @return a List of values.
   */
  public abstract List loadXmlIntoList(final XmlPullParser parser, final String namespace, 
                                       final String tableName, final String rowName);
  
  /**
   * Reads rows of XML into a Map.  
   * @param parser 
   * @param namespace 
   * @param tableName 
   * @param keyName 
   * @param valueName 
   * @return a Map of values
   */
  public abstract Map loadXmlIntoMap(final XmlPullParser parser, final String namespace, 
                                     final String tableName, final String keyName, final String valueName);
  
  /**
   * Reads Mobile Bean data from an XML parser and returns a reference to it.
   * @param parser 
   * @param beanClass 
   * @return 
   */
  public abstract Object loadFromXml(final XmlPullParser parser, final Class beanClass);
  
  /**
   * Reads Mobile Bean data from an XML parser and returns a reference to it.
   * @param parser 
   * @param beanClass 
   * @param errorString 
   * @return 
   */
  public abstract Object loadFromXml(final XmlPullParser parser, final Class beanClass, 
                                     final String errorString);
  
  /**
   * Helper method that reads Mobile Bean data from an input stream
   * and returns a reference to it.
   *  
   * @param source 
   * @param beanClass 
   * @param encoding 
   * @return 
   */
  public abstract Object loadFromXml(final InputStream source, final Class beanClass, 
                                     final String encoding);
  
  
  /**
   * Helper method that reads Mobile Bean data from an input stream
   * and returns a reference to it.
   *  
   * @param source
   * @param beanClass 
   * @param encoding 
   * @return
   */
  public abstract Object loadFromXml(final InputStream source, final Class beanClass, 
                                     final String encoding, final boolean ignoreDocType);
  
  
  /**
   * Get the XML attribute and return it as a boolean value.  Return the default value if
   * not set.
   * 
   * @param parser 
   * @param attributeNamespace 
   * @param attributeName 
   * @param defaultValue 
   * @return a boolean value that represents the String value for the XML attribute
   */
  public abstract boolean getAttributeValueAsBoolean(final XmlPullParser parser, 
                                                     final String attributeNamespace, 
                                                     final String attributeName, final boolean defaultValue);
  
  /**
   * Get the XML attribute and return it as a boolean value, using false as the default value.
   *  
   * @param parser 
   * @param attributeNamespace 
   * @param attributeName 
   * @return a boolean value that represents the String value for the XML attribute
   */
  public final boolean getAttributeValueAsBoolean(final XmlPullParser parser, 
                                                  final String attributeNamespace, 
                                                  final String attributeName)
  {
    // An absent attribute reads as false here.
    return getAttributeValueAsBoolean(parser, attributeNamespace, attributeName, false);
  }

  /**
   * Callbacks for elements that parse their own attributes, text and children.
   */
  public interface KXmlParsableElement
  {
    public void parseText(final XmlPullParser parser);
    public void parseAttributes(final XmlPullParser parser);
    public void parseChild(final XmlPullParser parser);
  }
  
  /**
   * Protected, so instances come from a registered provider or the default implementation through
   * getInstance.
   */
  protected KXmlUtil()
  {
  }

  /**
   * Resolution order: exactly one ServiceLoader provider is used, no provider falls back to
   * DEFAULT_IMPL_NAME, and two or more throws ADF-MF-11102. The field is checked again under the
   * lock so that concurrent callers who all saw null create only one instance.
   */
  private static synchronized void _loadInstance()
  {
    if (_sInstance == null)
    {
      final ServiceLoader<KXmlUtil> loader = ServiceLoader.load(KXmlUtil.class);
      final Iterator<KXmlUtil> iter = loader.iterator();
      // The iterator instantiates providers lazily, so at most the first two are loaded here.
      if (iter.hasNext())
      {
        _sInstance = iter.next();
        // more than one implementation registered is an error
        if (iter.hasNext())
        {
          final String msg = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                  "ADF-MF-11102", KXmlUtil.class.getName());
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
            Trace.logSevere(Utility.FrameworkLogger, KXmlUtil.class, "_loadInstance", msg);
          }
          throw new AdfException(msg, "ERROR");
        }
      }
      else
      {
        try
        {
          // Any failure to load or instantiate the default class is reported as ADF-MF-11101. This
          // includes a ClassCastException when the class is not a KXmlUtil.
          final Class defClass = Utility.loadClass(DEFAULT_IMPL_NAME);
          _sInstance = (KXmlUtil) defClass.newInstance();
        }
        catch (Exception e)
        {
          final String msg = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                  "ADF-MF-11101", KXmlUtil.class.getName());
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
            Trace.logSevere(Utility.FrameworkLogger, KXmlUtil.class, "_loadInstance", msg);
          }
          throw new AdfException(msg, "ERROR");
        }
      }
    }
  }
  
  private static final String DEFAULT_IMPL_NAME = "oracle.adfmf.util.KXmlUtilImpl";
  private static volatile KXmlUtil _sInstance;
}
