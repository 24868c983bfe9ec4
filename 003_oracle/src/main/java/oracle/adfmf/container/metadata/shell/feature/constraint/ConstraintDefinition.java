package oracle.adfmf.container.metadata.shell.feature.constraint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.adfmf.container.metadata.shell.ShellVisitor;
import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Abstract base class for constraint classes
 */
public abstract class ConstraintDefinition 
  extends XmlAnyDefinition
{

  /**
   * @param any - the element to base this definition of
   */
  public ConstraintDefinition(XmlAnyDefinition any)
  {
    super(any);    
  }
  
  /**
   * Entry point for classes implementing the ShellVisitor interface so we can 
   * make the right callback for this type of definition.
   */
  @Override 
  public void accept(Visitor visitor)
  {
    ((ShellVisitor)visitor).visit(this);
  }

  /**
   * The literal string that represents the value that the property or 
   * expression indicated in the XML is expected to evaluate to.
   * 
   * @return the string to be coarsed to the correct data type for evaluation
   */
  public String getValue()
  {
    // Read as a String: the property subclass uses it as the expected value, and the expression
    // subclass uses it as the EL text.
    return (String)getAttributeValue(VALUE_ATTR_NAME);
  }
  
  /**
   * Implemented by subclasses to determine whether their constraint evaluates
   * to true or false.
   * 
   * @return true if the constraint is met, false if not met
   */
  abstract public boolean evaluateConstraint();
  
  /**
   * Attribute name shared by both subclasses, since each keeps its payload in the same "value"
   * attribute.
   */
  protected static final String VALUE_ATTR_NAME  = "value";
  
  /**
   * Helper method to return a list of ConstraintDefinition objects from	
   * the provides XmlAnyDefinition. This method iterates the constraints
   * element (if present) returning the constraint and constraintExpression
   * definitions.
   * 
   * @param any - The XmlAnyDefinition we use to base the search for 
   * ConstraintDefinitions that belong to it.
   * 
   * @return a List of Constraint objects belonging to the supplied 
   * XmlAnyDefinition, never null but may be empty.
   */
  public static List getConstraints(XmlAnyDefinition any)
  {
    XmlAnyDefinition constraints = 
           any.getChildDefinition("constraints");
    // Created before the null check, so callers always get a list, which is empty when there is no
    // constraints element.
    List defs = new ArrayList();
    if (constraints != null)
    {
      // Get the property value constraints
      for (Iterator i = 
              constraints.getChildDefinitions(
                        "constraint").iterator();
           i.hasNext() ; )
      {
        // Every "constraint" element comes before every "constraintExpression" element, whatever
        // their order in the XML. For example, expression, constraint, expression yields
        // constraint, expression, expression.
        defs.add(new ConstraintPropValueDefinition((XmlAnyDefinition)i.next()));
      }
      
      // Get the expression constraints - these are added after the propValue constraints
      for (Iterator i = 
              constraints.getChildDefinitions(
                        "constraintExpression").iterator();
           i.hasNext() ; )
      {
        defs.add(new ConstraintExpressionDefinition((XmlAnyDefinition)i.next()));
      }
    }
    return defs;
  }
  
}
