/*
 * Wraps a mobile configuration element and exposes its managed-bean children as an untyped list.
 */
package oracle.adfmf.container.metadata.shell;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

public class MobileConfigDefinition extends XmlAnyDefinition {
  public MobileConfigDefinition(XmlAnyDefinition def) {
    super(def);
  }

  public List getManagedBeans() {
    return getChildDefinitions("managed-bean");
  }
}
