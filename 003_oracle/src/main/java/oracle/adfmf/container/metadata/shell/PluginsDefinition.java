package oracle.adfmf.container.metadata.shell;

import oracle.adfmf.metadata.bean.cache.SchemaAny;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class represents the cordova-plugins configuration.
 * 
 * @see oracle.adfmf.metadata.bean.cache.SchemaAny
 */
public class PluginsDefinition extends SchemaAny {
  private static final String CORDOVA_PLUGINS_NODE_NAME = "cordova-plugins";
  private static final String CORE_CORDOVA_PLUGIN_NODE_NAME = "core-cordova-plugin";
  private static final String CORDOVA_PLUGIN_NODE_NAME = "cordova-plugin";
  /**
   * The same pluginId attribute identifies both core-cordova-plugin and cordova-plugin elements.
   */
  private static final String CORE_CORDOVA_PLUGIN_ATTR_PLUGIN_ID = "pluginId";
  private static final String PLATFORM_ELEMENT_NAME = "platform";
  private static final String PLATFORM_NAME_ATTR = "name";
  private static final String PLATFORM_ENABLED_ATTR = "enabled";  
  private static final String PLATFORM_NAME_ANDROID = "android";
  private static final String PLATFORM_NAME_IOS = "ios";    
    
  /**
   * Constructor for this class.
   * 
   * @param def XML definition corresponding to this child
   */
  public PluginsDefinition(XmlAnyDefinition def) {
    super(def);
  }

  /**
   * Returns true if a specified plugin has been enabled for all platforms.
   * 
   * @param id id of the specified plugin
   * @return true if a specified plugin has been enabled for all platforms
   */
  public boolean isCorePluginEnabled(String id) {
    // A core plugin counts as enabled on every platform just by being listed. No platform child or
    // enabled attribute is read.
    XmlAnyDefinition cordovaPluginsNode = getChildDefinition(CORDOVA_PLUGINS_NODE_NAME);
    if (cordovaPluginsNode != null) {
      XmlAnyDefinition coreCordovaPluginNode = 
        cordovaPluginsNode.getChildDefinition(CORE_CORDOVA_PLUGIN_NODE_NAME,
          CORE_CORDOVA_PLUGIN_ATTR_PLUGIN_ID, id);
      return coreCordovaPluginNode != null;
    }
    return false;
  }

  /**
   * Returns true if a specified plugin has been enabled for a specific platform.
   * 
   * @param id id of the specified plugin
   * @param platform platform id (see oracle.adfmf.util.Utility.getOSFamily)
   * @return true if a specified plugin has been enabled for a specific platform
   */
  public boolean isOtherPluginEnabled(String id, byte platform) {  
    XmlAnyDefinition cordovaPluginsNode = getChildDefinition(CORDOVA_PLUGINS_NODE_NAME);
    if (cordovaPluginsNode != null) {
      XmlAnyDefinition cordovaPluginNode = 
        cordovaPluginsNode.getChildDefinition(CORDOVA_PLUGIN_NODE_NAME,
          CORE_CORDOVA_PLUGIN_ATTR_PLUGIN_ID, id);
      if (cordovaPluginNode == null) {
        return false;
      }
      String platformString = null;
      // 0 is iOS, 1 is Android
      switch (platform) {
      case 0:
        platformString = PLATFORM_NAME_IOS;
        break;
      case 1:
        platformString = PLATFORM_NAME_ANDROID;
        break;
      // Any other platform code reports disabled, even if the plugin is listed.
      default:
        return false;
      }
      // A listed plugin with no platform child for this platform is enabled on it. Only the exact,
      // case-sensitive "false" disables it.
      XmlAnyDefinition platformChild = 
        cordovaPluginNode.getChildDefinition(PLATFORM_ELEMENT_NAME, 
          PLATFORM_NAME_ATTR, platformString);
      
      // If platformChild is found, look at "enabled" attribute; if attribute isn't found, that's 
      // the same as enabled=true so a true condition should be returned
      if (platformChild != null &&
          "false".equals(platformChild.getAttributeStringValue(PLATFORM_ENABLED_ATTR))) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Returns true if a specified plugin has been enabled for the current platform.
   * 
   * @param id id of the specified plugin
   * @return true if a specified plugin has been enabled for the current platform
   */
  public boolean isPluginEnabled(String id) {
    // A core listing wins. The platform check runs only when the plugin is not listed as core.
    if (isCorePluginEnabled(id)) {
      return true;
    } else {
      // Utility.getOSFamily supplies the current platform code for the 0/1 switch.
      return isOtherPluginEnabled(id, Utility.getOSFamily());
    }
  }
  
  /**
   * Returns true if a specified plugin has been enabled for the given platform.
   * 
   * @param id id of the specified plugin
   * @param platform platform id (see oracle.adfmf.util.Utility.getOSFamily)
   * @return true if a specified plugin has been enabled for the given platform
   */
  public boolean isPluginEnabled(String id, byte platform) {
    if (isCorePluginEnabled(id)) {
      return true;
    } else {
      return isOtherPluginEnabled(id, platform);
    }
  }  
}
