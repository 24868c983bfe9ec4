/*
 * A process-wide map of configuration properties that loads on first use. The first get or put
 * fills it with the adf-property entries from adf-config.xml and then with the map at
 * #{environmentScope.dynamicProperties}, so a dynamic entry replaces a file entry of the same
 * name. Any put that changes a value queues a property change event named
 * "applicationScope.configuration." plus the key with the feature context manager. If the file
 * cannot be read or lacks the expected elements, only the dynamic entries are loaded.
 */
package oracle.adfmf.framework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

class AdfConfigProperties extends HashMap<String, Object>
{
  private static final long serialVersionUID = 2386579836605707704L;
  static final String EL_NODE_NAME = "configuration";

  static final AdfConfigProperties getInstance()
  {
    return _sInstance;
  }

  private void initialize ()
  {
    // load the properties lazily on first access
    if (!_sInitialized)
    {
      // The flag is set before loading, so a get or put reached while loading does not start a
      // second load.
      _sInitialized = true;
      putAll(readAdfConfigProperties());
      putAll(getDynamicProperties());
    }
  }

  @Override
  public Object get(Object key)
  {
    initialize();
    return super.get(key);
  }

  @Override
  public Object put(String key, Object value)
  {
    initialize();
    Object previous = super.put(key, value);
    // An event is raised only on a real change: null to "x" or "x" to "y" fires, "x" to "x" does
    // not, and null to null does not.
    if ((previous == null && value != null) ||
        (previous != null && !previous.equals(value)))
    {
      PropertyChangeEvent pce =
        new PropertyChangeEvent(this, "applicationScope.configuration." + key, previous, value);
      EmbeddedFeatureContextManager fcm =
        (EmbeddedFeatureContextManager) FeatureContextManagerFactory.getInstance();
      fcm.addApplicationPropertyChangeEvent(pce);
    }
    return previous;
  }

  private static final Map<String, Object> getDynamicProperties()
  {
    @SuppressWarnings(value = { "unchecked" })
    Map<String, Object> map = (Map<String, Object>) AdfmfJavaUtilities.getELValue("#{environmentScope.dynamicProperties}");
    // Returning an empty map instead of null keeps the putAll in initialize from failing when no
    // dynamic properties exist.
    if (map == null)
    {
      map = new HashMap<String, Object>();
    }
    return map;  
  }

  private AdfConfigProperties()
  {
    super();
  }

  private static final Map<String, Object> readAdfConfigProperties()
  {
    final Map<String, Object> tuples = new HashMap<String, Object>();
    XmlAnyDefinition xmlAny = null;
    
    try
    {
      xmlAny = Utility.getAdfConfigXml();
    }
    catch (final Exception e)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
      {
        Trace.log(Utility.FrameworkLogger,
                  Level.FINEST,
                  AdfConfigProperties.class,
                  "readAdfConfigProperties",
                  "adf-config.xml could not be loaded, due to:");
        Trace.log(Utility.FrameworkLogger,
                  Level.FINEST,
                  AdfConfigProperties.class,
                  "readAdfConfigProperties",
                  e);
      }
      return tuples;
    }
    
    if (xmlAny == null)
    {
      return tuples;
    }

    // NOTE: handle either "adf:adf-properties-child" or simply
    //       "adf-properties-child"
    XmlAnyDefinition xmlAnyAdfPropertiesChild = xmlAny.getChildDefinition("adf:adf-properties-child");
    // The prefixed element name is tried first and the plain name second, so either form of the
    // file is accepted.
    if (xmlAnyAdfPropertiesChild == null)
    {
      xmlAnyAdfPropertiesChild = xmlAny.getChildDefinition("adf-properties-child");
      if (xmlAnyAdfPropertiesChild == null)
      {
        return tuples;
      }
    }

    List propertyChildren = xmlAnyAdfPropertiesChild.getChildren();

    if (propertyChildren == null)
    {
      return tuples;
    }

    Iterator it = propertyChildren.iterator();
    while (it.hasNext())
    {
      xmlAny = (XmlAnyDefinition) it.next();

      // Children other than adf-property elements are ignored.
      if (!"adf-property".equals(xmlAny.getElementName()))
      {
        continue;
      }

      String name = (String) xmlAny.getAttributeValue("name");
      String value = (String) xmlAny.getAttributeValue("value");

      // Entries with an empty name are dropped, but a missing value is still stored as null. A
      // repeated name keeps the value that appears last.
      if (!Utility.isEmpty(name))
      {
        tuples.put(name, value);
      }
    }

    return tuples;
  }

  // Eagerly created singleton
  final private static AdfConfigProperties _sInstance = new AdfConfigProperties();
  private static boolean _sInitialized;
}
