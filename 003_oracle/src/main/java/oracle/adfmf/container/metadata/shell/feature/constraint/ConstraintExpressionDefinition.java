package oracle.adfmf.container.metadata.shell.feature.constraint;

import java.util.logging.Level;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * An implementation of ConstraintDefinition that supports evaluating
 * EL expressions as constraints. 
 */
public class ConstraintExpressionDefinition 
  extends ConstraintDefinition
{
  public ConstraintExpressionDefinition(XmlAnyDefinition any)
  {
    super(any);
  }

  /**
   * We will assume the expression is written in EL syntax, and so we
   * can resolve it with the presence of the necessary delimiters 
   * #{expression}. If the expression cannot be resolve we log the 
   * exception and return false.  If the expression does not return a 
   * result castable to a boolean we return false.
   * 
   * @return true if the constraint meets the constraint and false if not
   */
  public boolean evaluateConstraint()
  {
    String expression = getValue();
    // A missing or empty expression means there is no condition, so the method falls through and
    // returns true.
    if (Utility.isNotEmpty(expression))
    {
      try
      {
        // If the expression is not a proper EL expression try to fix it
        String el = expression.trim().startsWith("#{") ? expression : "#{" + expression + "}";
        
        Object evaluated =  AdfmfJavaUtilities.getELValue(el);
        // Null, a String "true" and any other non-Boolean result all count as not met.
        if (!(evaluated instanceof Boolean))
        {
          return false;
        }
        return (Boolean)evaluated;
      }
      catch (Throwable th)
      {
        // Any Throwable from evaluation is logged and treated as not met.
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
        {
          Trace.logWarning(Utility.FrameworkLogger,
                           ConstraintExpressionDefinition.class,
                           "evaluateConstraint",
                           "oracle.adfmf.resource.SharedInfoBundle", 
                           "ADF-MF-40023",
                           new Object[] {expression});
        }
        return false;
      }
    }
    return true;
  }
}
