/*
 * Iterator adapter that finds the child data provider behind a named accessor of the current
 * JavaBeanObject. getDataProvider follows a chain: wrapped provider, then its bean definition,
 * then the accessor definition for the given name, then that accessor's bean class. It then looks
 * the bean up in GenericJavaBeanDataControlManager under that class and the parent's type. Each
 * missing link is logged as severe, and the lookup ends with null.
 */
package oracle.adfmf.dc;

import java.util.logging.Level;

import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.metadata.bean.AccessorAttributeDefinition;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

public class JavaBeanObjectIteratorAdapter extends GenericTypeIteratorAdapter {
  
  public JavaBeanObjectIteratorAdapter() {
    super();
  }

  public JavaBeanObjectIteratorAdapter(DataControl parent, 
                                       XmlAnyDefinition iteratorDef, 
                                       BindingContainer itBindings, 
                                       GenericType itemInst) {
    super(parent, iteratorDef, itBindings, itemInst);
  }
  
  /**
   * The cast to JavaBeanObject happens outside the try. A provider of any other kind therefore
   * throws ClassCastException instead of returning null.
   */
  public Object getDataProvider(String binds) {
    GenericType provider = getWrappedDataProvider();
    JavaBeanObject jbo = (JavaBeanObject)provider;
    JavaBeanDefinition jbd = null;
    AccessorAttributeDefinition aad = null;
    String bClass = null;
    Object obj = null;
    
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINE, 
                JavaBeanObjectIteratorAdapter.class, 
                "getDataProvider", 
                "JBOIA: getDataProvider({0}) for jbo provider: {1}", 
                new Object[] {binds, jbo});
    }
    // A missing link is logged, but the code does not stop there. The next step dereferences the
    // null, and the NullPointerException is caught below, leaving obj null. Example: with no
    // accessor named binds, "no accessor" is logged, aad.getBeanClass() throws, and null is
    // returned.
    try {
      if ((jbo = (JavaBeanObject)provider) == null) {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, JavaBeanObjectIteratorAdapter.class, "getDataProvider", "no provider");          
        }
      }
      if ((jbd = jbo.getDefinition()) == null) {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, JavaBeanObjectIteratorAdapter.class, "getDataProvider", "no definition");          
        }
      }
      if ((aad = jbd.getAccessorAttributeDefinition(binds)) == null) {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, JavaBeanObjectIteratorAdapter.class, "getDataProvider", "no accessor");          
        }
      }
      if ((bClass = aad.getBeanClass()) == null) {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, JavaBeanObjectIteratorAdapter.class, "getDataProvider", "no bean class");          
        }
      }
      // Uses the parent's type field, not getType(), because addJavaBeanObject stores beans under
      // that field.
      if ((obj = GenericJavaBeanDataControlManager.getJavaBeanObject(bClass, jbo.type)) == null) {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
          Trace.logSevere(Utility.FrameworkLogger, JavaBeanObjectIteratorAdapter.class, "getDataProvider", "no java bean");          
        }
      }
    }
    catch (NullPointerException npe) {
      // Swallow.
    }
    // Logs the result even when it is null, after the chain has failed.
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINER, 
                JavaBeanObjectIteratorAdapter.class, 
                "getDataProvider", 
                "GTIA:getDataProvider({0}) : {1}", 
                new Object[] {binds, obj});
    }
    return obj;
  }

}
