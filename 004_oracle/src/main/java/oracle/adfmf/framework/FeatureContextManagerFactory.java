package oracle.adfmf.framework;

import java.lang.reflect.Constructor;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * This is the factory class for the specific FeatureContextManager class implementation. 
 * Its subtype is determined at runtime and will be created by this factory.
 */
public class FeatureContextManagerFactory {
  /**
   * Process-wide singleton. It stays null until getInstance is called with non-null names and
   * creation succeeds.
   */
  protected static FeatureContextManager sFeatureContextManager = null;
  
  private static FeatureContextManager createFeatureContextManager(final String[] featureNames) {
    String type = null;
    
    // Any other channel side leaves type null, and the method returns null.
    switch (Utility.getChannelSide()) {
      case 0: // embedded side
        type = 
          FeatureContextManager.EMBEDDED_FCM_TYPE;
        break;
      case 1: // native side
        type = 
          FeatureContextManager.NATIVE_FCM_TYPE;
        break;
    }
    
    if (!Utility.isEmpty(type)) {
      FeatureContextManager fcmgr = null;
      
      try {
        Constructor c = 
          Class.forName(type).getDeclaredConstructor(new Class[] { String[].class });
        // The array is wrapped in Object[] so it is passed as the single constructor argument, not
        // spread as varargs.
        fcmgr = (FeatureContextManager)c.newInstance(new Object[] { featureNames });
      } catch (Exception e) {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
          Trace.logWarning(Utility.FrameworkLogger, 
                           FeatureContextManagerFactory.class, 
                           "createFeatureContextManager", 
                           "oracle.adfmf.resource.SharedInfoBundle", 
                           "ADF-MF-40012", 
                           new Object[] { e.getClass().getName() });
          Trace.log(Utility.FrameworkLogger, 
                    Level.FINE, 
                    FeatureContextManagerFactory.class, 
                    "createFeatureContextManager", 
                    e.getLocalizedMessage());
        }
        // Failures print a stack trace even when warnings are not loggable. The method then
        // returns null.
        e.printStackTrace();
      }
    
      return fcmgr;
    }
    
    return null;
  }
  
  /**
   * Returns the singleton instance of the specific FeatureContextManager implementation
   * class depending on the side on which this call is executed. The given feature names
   * are used to create the manager if it does not exist yet.
   * @param names names of the features to pre-register
   * @return The singleton instance  of the specific FeatureContextManager implementation
   * class depending on the side on which this call is executed. null is returned if
   * the input names parameter is null and the singleton <code>FeatureContextManager</code>
   * has not been created yet.
   */
  public static synchronized FeatureContextManager getInstance(final String[] names) {
    // Names only matter on first creation and are ignored afterwards. If creation returns null,
    // the field stays null and the next call with names tries again.
    if (sFeatureContextManager == null) {
      if (names == null) {
        return null;
      }
      sFeatureContextManager = createFeatureContextManager(names);
    }
    return sFeatureContextManager;
  }
  
  /**
   * Returns the singleton instance of the specific FeatureContextManager implementation
   * class depending on the side on which this call is executed. 
   * @return The singleton instance  of the specific FeatureContextManager implementation
   * class depending on the side on which this call is executed. null is returned if
   * the singleton <code>FeatureContextManager</code> has not been created yet.
   */
  public static FeatureContextManager getInstance() {
    // Never creates the manager; it returns null until getInstance(String[]) has succeeded.
    return getInstance(null);
  }
  
}
