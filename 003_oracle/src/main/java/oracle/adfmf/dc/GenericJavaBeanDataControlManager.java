/*
 * Keeps one shared registry of JavaBeanObject instances in a cache with two keys: the bean class
 * name and the type the bean was created for. JavaBeanObject.registerJavaBean adds each bean here.
 * Callers then fetch one bean by both keys, or every bean stored under a type. The cache lives in
 * a static field and is built on first use, so all callers share it.
 */
package oracle.adfmf.dc;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.cache.SimpleCache;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class GenericJavaBeanDataControlManager {
  
  /**
   * Reached only through getJavaBeanCache, which creates it on the first add or lookup.
   */
  protected static SimpleCache s_javaBeanObjects = null;
  
  protected static SimpleCache s_operationReturn = null;
  
  /**
   * Stores the bean under its bean class name and the type it was created for (its type field,
   * not getType(), which a virtual bean answers with its own bean class), so lookups must use that
   * same pair.
   */
  public static void addJavaBeanObject(final String bclass, final JavaBeanObject jbo) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINER, 
                GenericJavaBeanDataControlManager.class, 
                "addJavaBeanObject", 
                null);
    }
    getJavaBeanCache().put(bclass, jbo.type, jbo);
  }
  
  public static JavaBeanObject getJavaBeanObject(final String bclass, final String type) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINER, 
                GenericJavaBeanDataControlManager.class, 
                "getJavaBeanObject", 
                null);
    }
    return (JavaBeanObject)getJavaBeanCache().get(bclass, type);
  }
  
  public static Set getJavaBeanObjects(String type) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINER, 
                GenericJavaBeanDataControlManager.class, 
                "getJavaBeanObjects", 
                null);
    }
    // keySet(type) yields the bean class names stored under that type. Each name is looked up
    // again with the same type, so the result holds beans, not names. Beans that are equal
    // collapse into one entry in the HashSet.
    final Set keySet = getJavaBeanCache().keySet(type);
    final Set jboSet = new HashSet();
    Iterator iterator = keySet.iterator();
    while (iterator.hasNext()) {
      String key = (String)iterator.next();
      jboSet.add(getJavaBeanCache().get(key, type));
    }
    return jboSet;
  }
  
  /**
   * Builds the cache with two null arguments the first time it is needed, then returns the same
   * instance on every later call.
   */
  private static SimpleCache getJavaBeanCache() {
    if (s_javaBeanObjects == null) {
      s_javaBeanObjects = new SimpleCache(null, null);
    }
    return s_javaBeanObjects;
  }
}
