/*
 * Reads settings from an adfmf configuration element by looking up named children of this
 * definition and converting their text. When a child is missing, empty or invalid, the getter
 * falls back to a fixed default. Skin family and version may be EL expressions starting with "#{";
 * before such an expression is evaluated, addPropertyChangeListener registers the shared skin
 * listener for its property, at most once per property. The other getters parse the text again on
 * each call and keep no state of their own.
 */
package oracle.adfmf.container.metadata.shell;

import java.util.logging.Level;

import oracle.adfmf.container.metadata.skin.SkinConfigurationChangeListener;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * This class contains code for reading the data contained in the adfmf 
 * configuration.
 */
public class AdfmfConfigDefinition extends XmlAnyDefinition
{
  
  /**
   * Returned when the depth element is absent, blank, not an integer or negative.
   */
  private static final int     MAXIMUM_DCC_DEPTH_DEFAULT      =
    10;
  /**
   * legacyBack stays false unless its element text reads "true" in any letter case.
   */
  private static final boolean LEGACY_BACK_DEFAULT            =
    false;
  private static final String MAXIMUM_DCC_DEPTH_ELEMENT = "maximumDataControlContextDepth";
  private static final String LEGACY_BACK_ELEMENT       = "legacyBack";
  private static final String FULLSCREEN_LAYOUT_ELEMENT = "fullscreenLayout";

  private static final String LAYOUT_FULLSCREEN = "fullscreen";
  private static final String LAYOUT_LEGACY = "legacy";
  private static final String LAYOUT_DEFAULT = LAYOUT_LEGACY;

  public AdfmfConfigDefinition(XmlAnyDefinition def)
  {
    super(def);
  }

  private boolean getBooleanValue(String childName, boolean defaultValue)
  {
    XmlAnyDefinition child = getChildDefinition(childName);
    if ((null != child) && Utility.isNotEmpty(child.getText()))
    {
      // The text is trimmed and lower-cased before the comparison, so " True " gives true. Any
      // other non-empty text, such as "yes", gives false rather than the default, which applies
      // only when the child is absent or empty.
      return "true".equals(child.getText().trim().toLowerCase());
    }
    
    return defaultValue;
  }
  
  public String getSkinFamily()
  {
    String expression = EmbeddedUtility.getChildNodeTextValue(this, "skin-family");
    // Only text that starts with "#{" after trimming is treated as EL; plain text is returned as
    // read, without trimming.
    if (Utility.isNotEmpty(expression) && expression.trim().startsWith("#{"))
    {
      // The listener is registered before the expression is evaluated, so later changes to the
      // bound app-scope value reach the skin listener.
      addPropertyChangeListener(expression);
      expression = (String)AdfmfJavaUtilities.getELValue(expression.trim());
    }
    return expression;
  }

  public String getSkinVersion()
  {
    String expression = EmbeddedUtility.getChildNodeTextValue(this, "skin-version");
    if (Utility.isNotEmpty(expression) && expression.trim().startsWith("#{"))
    {
      addPropertyChangeListener(expression);
      expression = (String)AdfmfJavaUtilities.getELValue(expression.trim());
    }
    return expression;
  }

  public int getMaximumDataControlContextDepth()
  {
    int maxDepth = MAXIMUM_DCC_DEPTH_DEFAULT;
    
    XmlAnyDefinition child = getChildDefinition(MAXIMUM_DCC_DEPTH_ELEMENT);
    if ((null != child) && Utility.isNotEmpty(child.getText()))
    {
      try
      {
        int result = Integer.parseInt(child.getText().trim().toLowerCase());
        // Zero is accepted. For example "0" yields 0, "-3" is logged and yields 10, and "abc" is
        // caught below and also yields 10.
        if (result >= 0)
        {
          maxDepth = result;
        }
        else
        {
          if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
          {
            Trace.log(Utility.FrameworkLogger, Level.FINEST, AdfmfConfigDefinition.class, 
                "getMaximumDataControlContextDepth", "Negative number specified for the maximum data control context depth : {0}", 
                  new Object[] {new Integer(result)});
          }
        }
      }
      catch (NumberFormatException nfex)
      {
        // Unparsable text is logged at FINEST without a loggability check, and the default depth
        // is kept.
        Trace.log(Utility.FrameworkLogger, Level.FINEST, AdfmfConfigDefinition.class, 
                "getMaximumDataControlContextDepth", nfex);
      }
    }
    return maxDepth;
  }
  
  public boolean getLegacyBack()
  {
    return getBooleanValue(LEGACY_BACK_ELEMENT, LEGACY_BACK_DEFAULT);
  }

  /**
   * @return One of LAYOUT_FULLSCREEN or LAYOUT_LEGACY
   */
  public String getFullscreenLayout()
  {
    XmlAnyDefinition child = getChildDefinition(FULLSCREEN_LAYOUT_ELEMENT);
    String text = null;
    if (null != child && null != (text = child.getText()))
    {
      // The comparison is exact and case-sensitive, so " fullscreen" or "Fullscreen" falls back to
      // the legacy default.
      if (LAYOUT_FULLSCREEN.equals(text))
      {
        return LAYOUT_FULLSCREEN;
      }

      if (LAYOUT_LEGACY.equals(text))
      {
        return LAYOUT_LEGACY;
      }
    }
    return LAYOUT_DEFAULT;
  }

  public String getAmxTagHandling()
  {
    XmlAnyDefinition child = getChildDefinition("amxTagHandling");
    if (child == null)
      return "default";
    String amxTagHandling = child.getText().trim();
    // Recognised values are returned trimmed; any other value is logged with message ADF-MF-40056
    // and replaced by "default".
    switch (amxTagHandling)
    {
      case "default":
      case "embedded":
      case "legacy":
      case "webview":
        return amxTagHandling;
      default:
        Trace.logWarning(Utility.FrameworkLogger, AdfmfConfigDefinition.class, "getAmxTagHandling",
          "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40056", new Object[] { amxTagHandling });
        return "default";
    }
  }
  
  private void addPropertyChangeListener(String expression)
  {
    SkinConfigurationChangeListener skinConfigListener = 
      SkinConfigurationChangeListener.getInstance();
    String property = EmbeddedUtility.parseELProperty(expression);
    // The containsProperty check keeps a property from being registered twice when either skin
    // getter is called repeatedly. An expression with no parsable property is ignored.
    if (Utility.isNotEmpty(property) && 
        !skinConfigListener.containsProperty(property))
    {
      EmbeddedUtility.addAppScopeDataChangeListener(expression,
        skinConfigListener);
      skinConfigListener.addProperty(property);
    }
  }
}
