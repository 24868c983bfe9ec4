package oracle.adfmf.metadata.page;

import java.util.ResourceBundle;

import oracle.adfmf.metadata.ResourceBundleDefinition;
import oracle.adfmf.util.BundleFactory;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The ResourceBundle element of a page definition (PropertiesBundle@PropertiesFile).
 */
public class PageDefResourceBundleDefinition extends ResourceBundleDefinition {
  public PageDefResourceBundleDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * @return the bundle named by PropertiesFile, or null when none is named.
   */
  public ResourceBundle getResourceBundle() {
    String baseName = getPropertiesFile();
    return (baseName == null) ? null : BundleFactory.getBundle(baseName);
  }
}
