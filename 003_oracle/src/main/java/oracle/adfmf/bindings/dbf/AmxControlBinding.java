/*
 * Base binding that keeps its owning AmxBindingContainer and gives subclasses lookups and logging
 * through it. Executables are fetched by id from the container, and data controls by id from the
 * container's binding context. Log calls go to the framework logger, tagged with the runtime
 * subclass. getExecutable, containerInitialized, getBindings and getMetadataDefinition throw
 * UnsupportedOperationException here, so a subclass has to override any of them it supports.
 */
package oracle.adfmf.bindings.dbf;

import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.ControlBinding;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * ControlBinding is the base class for all bindings associated with UI Controls.
 */
public class AmxControlBinding
  implements ControlBinding, JSONSerializable {
  /**
   * Set once in the constructor, and every container and data control lookup below goes through
   * it.
   */
  protected final AmxBindingContainer parentContainer;
  
  public AmxControlBinding(AmxBindingContainer parent) {
    this.parentContainer = parent;
  }

  protected AmxExecutableBinding getExecutable(String id) {
    // The cast throws ClassCastException if the id names a binding that is not an executable.
    return (AmxExecutableBinding)getContainer().get(id);
  }
  
  protected DataControl getDataControl(String id) {
    return (DataControl)getContainer().getBindingContext().getDataControlById(id);
  }

  protected AmxBindingContainer getContainer() {
    return parentContainer;
  }
  
  protected void log(Level level, String method, String preformattedMsg, Object[] params) {
    Trace.log(oracle.adfmf.util.Utility.FrameworkLogger, level, getClass(), method, preformattedMsg, params);
  }
  
  protected void log(Level level, String method, String bundleName, String key, Object[] params) {
    Trace.log(oracle.adfmf.util.Utility.FrameworkLogger, level, getClass(), method, bundleName, key, params);
  }
  
  public AmxExecutableBinding getExecutable() {
    throw new UnsupportedOperationException();
  }
  
  public void release() {
    // The level check means the log call is made only when FINEST is enabled on the framework
    // logger.
    if(oracle.adfmf.util.Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
      log(Level.FINEST, "release", "released binding", null);
    }
  }
  
  public String getName() {
    // Subclasses that override this also change what toJSON emits.
    return getClass().getName(); // default, override
  }
  
  @Override
  public void containerInitialized(BindingContainer container) {
    throw new UnsupportedOperationException();
  }

  public Map getBindings() {
    throw new UnsupportedOperationException();
  }
      
  /**
   * {@inheritDoc}
   */
  @Override
  public XmlAnyDefinition getMetadataDefinition() {
    throw new UnsupportedOperationException();
  }
  
  public Object toJSON() throws Exception {
        // The JSON form is just the binding's name.
        return getName();
    }
}
