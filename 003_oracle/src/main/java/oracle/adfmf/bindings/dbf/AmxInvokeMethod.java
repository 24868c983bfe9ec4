/*
 * Holds one method invocation: its parameters, the target instance and the result. When a return
 * name is given, setResult also writes the result into an EL value expression built from that
 * name. That expression is cached in the binding context under a key joined from the instance,
 * operation and return names, so later results reuse it. Any exception during that mapping is
 * logged at INFO and swallowed, and the result field is already set by then.
 */
package oracle.adfmf.bindings.dbf;

import java.util.logging.Level;

import javax.el.ValueExpression;

import oracle.adfmf.bindings.OperationParameter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class AmxInvokeMethod
  extends AmxOperationInfo {
  private final OperationParameter[] parameters;
  private Object invokeInstance = null;
  private Object result = null;
  private String returnExpressionKey = null;
  
  public AmxInvokeMethod(String instanceName, String operationName, String returnName, OperationParameter[] parameters) {
    super (instanceName, operationName, returnName);
    this.parameters = parameters;
    if (Utility.isNotEmpty(returnName)) {
      // For example, instance "emp", operation "find" and return "res" give the key
      // "emp.find.res". When returnName is empty the key stays null and setResult skips the EL
      // mapping.
      returnExpressionKey = instanceName + "." + operationName + "." + returnName;
    }
  }

  public OperationParameter[] getParameters() {
    return this.parameters;
  }
  
  public Object getInvokeInstance() {
    return this.invokeInstance;
  }
  
  public void setInvokeInstance(Object instance) {
    this.invokeInstance = instance;
  }

  public Object getResult() {
    return this.result;
  }
  
  public void setResult(Object result) {
    this.result = result;
    try {
      if (this.returnExpressionKey != null) {
        AmxBindingContext bCtx = EmbeddedFeatureContext.getInstance().getBindingContext();
        ValueExpression returnExpression = (ValueExpression)bCtx.get(this.returnExpressionKey);

        // The expression is built on first use and stored so later setResult calls with the same
        // key find it.
        if (returnExpression == null) {
          returnExpression = createReturnExpression(getReturnName());
          bCtx.put(this.returnExpressionKey, returnExpression);
        }
        
        // The write goes through the same global EL lock taken around EL evaluation elsewhere, and
        // the finally releases it if setValue throws.
        GlobalLocks.getLock("ELandDCEGlobalLock");
        try {
          returnExpression.setValue(AdfmfJavaUtilities.getELContext(), result);
        } finally {
          GlobalLocks.releaseLock("ELandDCEGlobalLock");
        }
      }
    }
    catch (Exception e) {
      if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, AmxInvokeMethod.class, "setResult",
                      "There was a problem mapping the method result to the return name for {0}",
                      new Object[] { this.getReturnName() });
      }
    }
  }
  
  private ValueExpression createReturnExpression(String returnName) {
    if (!AdfmfJavaUtilities.isEvaluationExpression(returnName)) {
      // A plain name such as res becomes ${res} so that it can be compiled as an EL expression.
      returnName = "${" + returnName + "}";
    }
    return AdfmfJavaUtilities.getValueExpression(returnName, Object.class);
  }

  public ValueExpression getReturnExpression() {
    AmxBindingContext bCtx = EmbeddedFeatureContext.getInstance().getBindingContext();
    // Returns whatever the binding context holds under the key, which is nothing until setResult
    // has created and stored the expression.
    return (ValueExpression)bCtx.get(this.returnExpressionKey);
  }

}
