/*
 * Base for bindings that refresh only when an EL refresh condition holds. The condition text comes
 * from the metadata and is compiled once, then evaluated under the shared EL lock on each call.
 * Subclasses must set metadata before evalRefreshCondition runs.
 */
package oracle.adfmf.bindings.dbf;

import javax.el.ValueExpression;

import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.metadata.page.ExecutableDefinition;

/**
 * ExecutableBinding is the base class for all bindings that are refreshed
 * under a refresh condition, such as invoke actions and iterators.
 */
public class AmxExecutableBinding
  extends AmxControlBinding {
  protected ExecutableDefinition metadata;
  /**
   * Cached compiled condition, which stays null until the first evalRefreshCondition call.
   */
  protected ValueExpression refreshCondition = null;

  public AmxExecutableBinding(AmxBindingContainer parent) {
    super(parent);
  }
  
  public BasicIterator getIterator() {
    throw new UnsupportedOperationException();
  }
  
  protected boolean evalRefreshCondition() {
    if (refreshCondition == null) {
      String refreshConditionStr = metadata.getRefreshCondition();

      if (refreshConditionStr == null) {
        // With no condition in the metadata, the binding always refreshes.
        refreshConditionStr = "#{true}";
      }
      refreshCondition = AdfmfJavaUtilities.getValueExpression(refreshConditionStr, Boolean.class);
    }
    
    // Evaluation holds the named global EL lock, and the finally releases it even if getValue
    // throws.
    GlobalLocks.getLock("ELandDCEGlobalLock");
    try {
      return (Boolean)refreshCondition.getValue(AdfmfJavaUtilities.getELContext());
    }
    finally {
      GlobalLocks.releaseLock("ELandDCEGlobalLock");
    }
  }
  
  public void refresh() {
    throw new UnsupportedOperationException();
  }
}
