/*
 * Reads single settings from adfmf-config.xml by following a chain of child element names down
 * from the root and returning the text of the last element. The file is fetched again on every
 * lookup. If the file fails to load, the error is logged and the setting is treated as absent, the
 * same as a missing element.
 */
package oracle.adfmf.framework;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * <code>AdfmfConfigProperties</code> processes properties in the 
 * adfmf-config.xml file.
 */
public class AdfmfConfigProperties
{
  private static XmlAnyDefinition getAdfmfConfigXml()
  {
    XmlAnyDefinition xmlAny = null;
    
    try
    {
      xmlAny = Utility.getAdfmfConfigXml();
    }
    catch (final Exception e)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.logSevere(Utility.FrameworkLogger,
                        AdfmfConfigProperties.class,
                        "getAdfmfConfigXml",
                        "oracle.adfmf.resource.CDCErrorBundle",
                        "ADF-MF-11154",
                        new Object[] {e.getClass().getName()
                                     });
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  AdfmfConfigProperties.class,
                  "getAdfmfConfigXml", 
                  e.getLocalizedMessage());
      }
      // A null result signals to getTextValue that no setting can be read.
      xmlAny = null;
    }
    
    return xmlAny;
  }

  private static String getTextValue(String [] children)
  {
    String retVal = null;

    if (null != children)
    {
      int numChildren = children.length;

      if (numChildren > 0)
      {
        XmlAnyDefinition xmlAny = getAdfmfConfigXml();

        // The walk stops at the first missing child. For example, with {"generic-type",
        // "conversion", "validated"}, if "conversion" is absent then xmlAny becomes null at the
        // second step and null is returned.
        for (int i = 0; (i < numChildren) && (null != xmlAny); ++i)
        {
          xmlAny = xmlAny.getChildDefinition(children[i]);
        }

        if (null != xmlAny)
        {
          retVal = xmlAny.getText();
        }
      }
    }

    return retVal;
  }

  /**
   * Returns whether Generic type conversions should be explicitly validated by
   * the runtime.
   *
   * @return boolean
   */
  public static boolean isGenericTypeConversionValidated()
  {
    String retVal = getTextValue(new String [] { "generic-type", "conversion", "validated" });
    // When the element is absent, its text is null, and false is passed to stringToBool as the
    // fallback value.
    return Utility.stringToBool(retVal, false);
  }
}
