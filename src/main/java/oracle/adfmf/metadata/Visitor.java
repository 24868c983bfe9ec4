package oracle.adfmf.metadata;

import java.util.HashMap;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Walks metadata nodes. Subclasses name the factories that turn a parsed element into its typed
 * definition, keyed by element name.
 */
public abstract class Visitor {

  /**
   * Builds the typed definition for one parsed element.
   */
  public interface TypedDefinitionFactory {
    XmlAnyDefinition createTypedDefinition(XmlAnyDefinition any);
  }

  protected abstract HashMap getTypedDefinitionFactories();

  public abstract Node visit(Node node);

  /**
   * Returns the typed definition for the element, or null when no factory knows its name.
   */
  public XmlAnyDefinition getDerivedTypeFromElementName(XmlAnyDefinition any) {
    TypedDefinitionFactory factory =
      (TypedDefinitionFactory)getTypedDefinitionFactories().get(any.getElementName());
    return (factory == null) ? null : factory.createTypedDefinition(any);
  }
}
