/*
 * Abstract base for GenericType objects backed by a Java bean definition. The constructor fetches
 * the metadata manager and sets type to this base class's name. registerJavaBean stores the
 * definition and adds the bean to GenericJavaBeanDataControlManager under its bean class and type.
 * It then runs four abstract hooks in a fixed order: attributes, accessor attribute, method
 * accessors, then any operations. Most GenericType methods here return fixed defaults or do
 * nothing; subclasses may override them. A bean without its own cache refresh time reports its
 * parent's.
 */
package oracle.adfmf.dc;

import java.util.Date;
import java.util.logging.Level;

import oracle.adfmf.dc.rules.ValidationManager;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public abstract class JavaBeanObject implements GenericType {
  
  protected String id = null;
  
  protected JavaBeanDefinition jbd = null;
  
  protected MetaDataFrameworkManager mdfm = null;

  /**
   * Used as the second registry key. JavaBeanObjectIteratorAdapter looks up child beans with a
   * parent's type, so a parent and the child beans it reaches must be registered under the same
   * type.
   */
  protected String type = null;
  
  private Date lastRefreshTime = null;
  
  public JavaBeanObject() {
    mdfm = MetaDataFrameworkManager.getInstance();
    type = JavaBeanObject.class.getName();
    if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
      Trace.logInfo(Utility.FrameworkLogger, 
                    JavaBeanObject.class, 
                    "constructor", 
                    "oracle.adfmf.resource.CDCInfoBundle", 
                    "ADF-MF-40028", 
                    new Object[] {JavaBeanObject.this.getClass().getName()});
    }
  }

  /**
   * Here the value is only validated, with getType() as the bean class. Nothing is stored.
   */
  public void setAttribute(final String name, final Object value) {
    final String beanClass = getType();
    ValidationManager.validate(beanClass, name, value);
  }
  
  public abstract boolean isAttributeCollection(String attributeName);
  
  public boolean isDeferred() {
    return false;
  }

  public boolean isModified() {
    return false;
  }
  
  public void setAttributeModified(String attribute) {
    // Not implemented here.
  }
  
  public void restoreDefaults() {
    // Not implemented here.
  }
  
  /**
   * The namespace is ignored. The call goes to the one-argument getAttribute.
   */
  public Object getAttribute(int attributeIndex, String namespace) {
    return getAttribute(attributeIndex);
  }
  
  public String getId() {
    return id;
  }
  
  public JavaBeanDefinition getDefinition() {
    return jbd;
  }

  public String getType() {
    return type;
  }
  
  public Object getDataProvider() {
    return this;
  }

  public String toString() {
    // The text is built from getNamespace and getName, so it depends on how the subclass answers
    // them.
    return JavaBeanObject.this.getClass().getName() + "[" + getNamespace() + "." + getName() + "]";
  }
  
  public void dispose() {
    // Not implemented here.
  }

  /**
   * The bean's own time wins. Otherwise the call climbs the parent chain and takes the first time
   * it finds, or returns null if there is none. Example: a bean with no time whose parent was set
   * to T returns T.
   */
  public Date getLastCacheRefreshTime() {
    if (lastRefreshTime != null) {
      return lastRefreshTime;
    }
    else {
      GenericType parent = getParent();
      if (parent != null) {
        return parent.getLastCacheRefreshTime();
      }
    }
    return null;
  }
  
  public void setLastCacheRefreshTime(Date refresh) {
    lastRefreshTime = refresh;
  }
  
  public boolean hasMoreChildren(String attributeName) {
    return false;
  }

  public void setHasMoreChildren(String attributeName, boolean more) {
    // Not implemented here.
  }
  
  /**
   * The bean is placed in the registry before the hooks run, so a hook can already find it. A null
   * jbd fails with a NullPointerException at the first getBeanClass call.
   */
  protected void registerJavaBean(JavaBeanDefinition jbd) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      log(Level.FINER, "registerJavaBean", "Registering the Java Bean {0}", new Object[] {jbd.getBeanClass()});
    }
    this.jbd = jbd;
    GenericJavaBeanDataControlManager.addJavaBeanObject(jbd.getBeanClass(), this);
    registerAttributes();
    registerAccessorAttribute();
    registerMethodAccessors();
    registerAnyOperations();
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      log(Level.FINER, "registerJavaBean", "Registering the Java Bean now complete.");
    }
  }

  protected abstract void registerAttributes();

  protected abstract void registerAccessorAttribute();
  
  protected abstract void registerMethodAccessors();
  
  protected abstract void registerAnyOperations();
  
  /**
   * Each overload sends the message to Trace with the runtime subclass, not this base class, as
   * the source.
   */
  protected void log(final Level loglevel, final String method, final String msg) {
    log(loglevel, method, msg, null);
  }
  
  protected void log(final Level loglevel, final String method, final String msg, final Object[] params) {
    Trace.log(Utility.FrameworkLogger, 
              loglevel, 
              JavaBeanObject.this.getClass(), 
              method, 
              msg, 
              params);
  }
  
  protected void log(final Level loglevel, final String method, final String bundleName, final String key, final Object[] params) {
    Trace.log(Utility.FrameworkLogger,
              loglevel, 
              JavaBeanObject.this.getClass(),
              method, 
              bundleName, 
              key, 
              params);
}

}
