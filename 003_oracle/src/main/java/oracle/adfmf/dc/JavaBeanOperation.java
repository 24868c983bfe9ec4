/*
 * Describes one named operation of a bean data control and runs it as an OperationDelegate. The
 * constructor records the operation, namespace and name, and empties the parameter map. Input
 * parameters are declared as attributes on an input object that is created on first use. execute
 * wraps invoke in MonitorUtil timing. Runtime exceptions pass through unchanged, and other
 * exceptions are wrapped in AdfException. invoke here returns null, so running an operation
 * produces a result only in a subclass that overrides it.
 */
package oracle.adfmf.dc;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.bindings.OperationDelegate;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericVirtualType;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class JavaBeanOperation implements OperationDelegate {
  
  protected GenericType input = null;
  
  protected GenericType output = null;   
  
  protected String name = null;  
  
  protected String namespace = null;    
  
  protected String operation = null;
  
  protected String returnNodeName = null;
  
  protected String returnType = null;
  
  protected boolean returnPrimitive = false;
  
  protected Object result = null;
  
  /**
   * Maps parameter names to values. setParameters swaps in the caller's own map. After that,
   * setParameter and clearParameters change that map directly.
   */
  protected HashMap parameters = new HashMap();    
  
  public JavaBeanOperation(String namespace,
                           String name,
                           String operation) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINEST, 
                JavaBeanOperation.class, 
                "JavaBeanOperation", 
                "Creating {0} ({1}, {2}, {3})", 
                new Object[] {getClass().getName(), namespace, name, operation});
    }
    setOperation(operation);
    setNamespace(namespace);
    setName(name);
    clearParameters();
  }
  
  /**
   * Going through getInputObject means a default GenericVirtualType exists before the attribute is
   * defined. VirtualJavaBeanObject is tested first and uses its four-argument form with null. An
   * input of any other type is left unchanged.
   */
  public void addInputParameter(final String namespace, final String name, final Class klass) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINEST, 
                JavaBeanOperation.class, 
                "addInputParameter", 
                "Adding an input parameter [{0} of type {1}]", 
                new Object[] {name, klass});
    }
    final GenericType inputObj = getInputObject();
    if (inputObj instanceof VirtualJavaBeanObject) {
      ((VirtualJavaBeanObject)inputObj).defineAttribute(namespace, name, klass, null);
    }
    else if (inputObj instanceof GenericVirtualType) {
      ((GenericVirtualType)inputObj).defineAttribute(namespace, name, klass);
    }
  }
  
  /**
   * The default input is named from the namespace and the operation, not from name. Calling
   * setInput before this first call replaces the default.
   */
  public GenericType getInputObject() {
    if (input == null) {
      input = new GenericVirtualType(getNamespace(), getOperation());
    }
    return input;
  }
  
  public String getName() {
    return name;
  }
  
  public String getNamespace() {
    return namespace;
  }
  
  public String getOperation() {
    return operation;
  }
  
  public void setInput(GenericType obj) {
    this.input = obj;
  }
    
  public GenericType getOutput() {
    return output;
  }
  
  public Object execute(final Object instance, final Map params) throws RuntimeException {
    // Example: namespace "hr", name "Dept", operation "find" gives "operation:hr.Dept:find".
    final String id = "operation:" + getNamespace() + "." + getName() + ":" + getOperation();
    return MonitorUtil.monitorFunction("Invoke operation", id, Level.FINE, "request.process", () -> {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, 
                  Level.FINE, 
                  JavaBeanOperation.class, 
                  "execute", 
                  "Operation={0}, params={1}", 
                  new Object[] {operation, params});
      }
      try {
        return invoke(operation, params);
      }
      catch (RuntimeException rte) {
        throw rte;
      }
      catch (Exception e) {
        throw new AdfException(e);
      }
    });
  }
  
  /**
   * Base behaviour: ignores both arguments and returns null.
   */
  public Object invoke(String method, Map params) throws Exception {
    Object result = null; 
    return result;
  }

  protected void clearParameters() {
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINEST, 
                JavaBeanOperation.class, 
                "clearParameters", 
                "Clearing all the previously defined input parameters");
    }
    parameters.clear();
  }

  protected HashMap getParameters() {
    return parameters;
  }

  protected Object getParameter(String name) {
    return parameters.get(name);
  }

  protected String getReturnType() {
    return returnType;
  }

  protected boolean isReturnPrmitive() {
    return returnPrimitive;
  }

  protected void setName(String name) {
    this.name = name;
  }

  protected void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  protected void setOperation(String operation) {
    this.operation = operation;
  }

  protected void setParameters(HashMap parameters) {
    this.parameters = parameters;
  }

  protected void setParameter(String name, Object value) {
    parameters.put(name, value);
  }
  
  protected void setReturnIsPrimitive(boolean yn) {
    returnPrimitive = yn;
  }
  
  /**
   * The value is kept in returnNodeName.
   */
  protected void setReturnPropertyName(String rtn) {
    returnNodeName = rtn;
  }

  protected void setReturnType(String type) {
    returnType = type;
  }
  
  /**
   * The service line is always left empty. The input and output fields print through their own
   * toString, or as "null" when unset.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder(1024);

    buf.append("Operation: ");
    buf.append(getNamespace() + "." + getName());
    buf.append("\n");
    buf.append("   service: ");
    buf.append("\n");
    buf.append("   input  : ");
    buf.append(input);
    buf.append("\n");
    buf.append("   output : ");
    buf.append(output);

    buf.append("\n");

    return buf.toString();
  }

}
