package oracle.adfmf.container.metadata.shell;

import java.util.HashMap;

import oracle.adfmf.container.metadata.shell.feature.FeatureDefinition;
import oracle.adfmf.metadata.Node;
import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.util.XmlAnyDefinition;

public abstract class ShellVisitor extends Visitor {

  /**
   * A static map keyed by element name and shared by every ShellVisitor. Only "feature" is
   * registered.
   */
  private static HashMap typedDefinitionFactories = new HashMap();
  
  static {
    // create factories that know how to build typed definitions
    // for known DOM elements while parsing a shell metadata file
    typedDefinitionFactories.put("feature",
      new TypedDefinitionFactory() {
                
      public XmlAnyDefinition createTypedDefinition(XmlAnyDefinition any) {
        return new FeatureDefinition(any);
      }
    });
  }
  
  /**
   * Returns the factories that know how to create typed definitions
   * for parsed DOM elements.
   *
   * @return map of element name to typed definition factory
   */
  protected HashMap getTypedDefinitionFactories() {
    // Returns the shared map itself, so changes through it affect all visitors.
    return typedDefinitionFactories;
  }
  
  /**
   * By default the node is returned unchanged.
   */
  public Node visit (Node node) {
    return node;
  }
}
