/*
 * Runs the action or method-action binding named by the metadata's binds attribute, but only when
 * the refresh condition evaluates true.
 */
package oracle.adfmf.bindings.dbf;

import oracle.adfmf.metadata.page.ExecutableDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * InvokeAction executes another binding action (action or method action)
 */
public class AmxInvokeAction
  extends AmxExecutableBinding {
  
  public AmxInvokeAction(XmlAnyDefinition xml, AmxBindingContainer parent) {
    super(parent);
    metadata = new ExecutableDefinition(xml);

  }
  
  @Override
  public void refresh() {
    if (evalRefreshCondition()) {
      String actionID = metadata.getBinds();
      // The binds value is looked up in the same container. A missing binding, or one of any other
      // type, is skipped without error.
      Object b = getContainer().get(actionID);
      
      if (b != null) {
        if (b instanceof AmxActionBinding) {
          ((AmxActionBinding)b).execute();
        }
        else if (b instanceof AmxMethodActionBinding) {
          ((AmxMethodActionBinding)b).execute();
        }
      }
    }
  }
}
