/*
 * Binding for a page-definition method action. Each execute evaluates the named arguments, builds
 * a call of the configured method on the bean that the data control wraps, and lets the data
 * control run it. The last call, its argument map and its result are kept for getOperationInfo,
 * getParamsMap and getResult, which return null before the first execute.
 */
package oracle.adfmf.bindings.dbf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.OperationInfo;
import oracle.adfmf.bindings.OperationParameter;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.metadata.page.ActionDefinition;
import oracle.adfmf.metadata.page.NamedDataDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * pageDef methodAction: calls MethodName of the named DataControl with the NamedData arguments;
 * the result is written to ReturnName.
 */
public class AmxMethodActionBinding extends AmxControlBinding implements OperationBinding {
  private final ActionDefinition _metadata;
  private AmxInvokeMethod _method;
  private Map _paramsMap;
  private Object _result;

  public AmxMethodActionBinding(XmlAnyDefinition metadata, AmxBindingContainer container) {
    super(container);
    _metadata = new ActionDefinition(metadata);
  }

  public String getName() {
    return _metadata.getId();
  }

  @Override
  public XmlAnyDefinition getMetadataDefinition() {
    return _metadata;
  }

  public boolean isOperationEnabled() {
    return true;
  }

  /**
   * The arguments are evaluated on each call.
   */
  public synchronized Object execute() {
    DataControl dc = getDataControl(_metadata.getDataControl());
    Map paramsMap = new HashMap();
    // The array is sized from the named-data list and i advances with the iterator, so arguments
    // stay in declaration order.
    OperationParameter[] params = new OperationParameter[_metadata.getNamedDataDefinitions().size()];
    int i = 0;
    for (Iterator it = _metadata.getNamedDataDefinitions().iterator(); it.hasNext(); i++) {
      NamedDataDefinition nd = new NamedDataDefinition((XmlAnyDefinition)it.next());
      AmxVariable var = new AmxVariable(nd.getNDName(), nd.getNDType(), nd.getNDValue());
      Object value = var.getValue();
      params[i] = new AmxOperationParameter(nd.getNDName(), var.getType().getName(), value);
      paramsMap.put(nd.getNDName(), value);
    }
    _method = new AmxInvokeMethod((String)_metadata.getAttributeValue("InstanceName"),
                                  (String)_metadata.getAttributeValue("MethodName"),
                                  (String)_metadata.getAttributeValue("ReturnName"), params);
    // The cast requires the data control to be a GenericJavaBeanDataControlAdapter; the method is
    // invoked on the provider it wraps.
    _method.setInvokeInstance(((GenericJavaBeanDataControlAdapter)dc).getWrappedDataProvider());
    _paramsMap = paramsMap;
    // invokeOperation receives this binding and can read _method and _paramsMap through it, which
    // is why both are set before this call.
    dc.invokeOperation(getContainer().getBindingContext(), this);
    _result = _method.getResult();
    return _result;
  }

  public Object getExecute() {
    // Exposes execute as a readable property, so every read of it runs the method again.
    return execute();
  }

  public void execute(ActionEvent evt) {
    execute();
  }

  public OperationInfo getOperationInfo() {
    return _method;
  }

  public Map getParamsMap() {
    return _paramsMap;
  }

  public Object getResult() {
    return _result;
  }
}
