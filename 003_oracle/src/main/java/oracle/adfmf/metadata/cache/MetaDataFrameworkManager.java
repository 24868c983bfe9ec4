package oracle.adfmf.metadata.cache;

import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.cache.CacheProvider;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.cpx.ApplicationDefinition;
import oracle.adfmf.metadata.dcx.DataControlConfigsDefinition;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * One instance per feature context, holding one MetaDataCache per kind of definition. It is also
 * the CacheProvider that loads entries from disk.
 */
public class MetaDataFrameworkManager implements CacheProvider {
  private static final int TASK_FLOW_CACHE = 0;
  private static final int PAGE_DEF_CACHE = 1;
  private static final int DATA_BINDINGS_CACHE = 2;
  private static final int DATA_CONTROL_CACHE = 3;
  private static final int JAVA_BEAN_CACHE = 4;
  private static final int PERSDEF_CACHE = 5;
  /**
   * Must stay one more than the highest cache index. The task flow slot is left null, and release
   * skips null slots.
   */
  private static final int CACHE_COUNT = 6;
  
  protected MetaDataCache [] cache = null;

  private MetaDataFrameworkManager() {
    super();
    cache = new MetaDataCache[CACHE_COUNT];
    cache[TASK_FLOW_CACHE] = null;
    // The second argument is the attribute used as the cross-reference id. The third is the
    // descriptor passed to SimpleCache.
    cache[PAGE_DEF_CACHE] = new MetaDataCache(this, "id", "pageDefinition");
    cache[DATA_BINDINGS_CACHE] = new MetaDataCache(this, "id", "Application");
    cache[DATA_CONTROL_CACHE] = new MetaDataCache(this, "id", "DataControlConfigs");
    cache[JAVA_BEAN_CACHE] = new MetaDataCache(this, "BeanClass", "JavaBean");
    cache[PERSDEF_CACHE] = new MetaDataCache(this, "Name", "PDefViewObject");
  }
  
  public static MetaDataFrameworkManager getInstance() {
    // Created lazily and stored on the current EmbeddedFeatureContext, so each context gets its
    // own manager and caches.
    MetaDataFrameworkManager mdfm = EmbeddedFeatureContext.getInstance().getMetaDataFrameworkManager();
    if (mdfm == null) {
      mdfm = new MetaDataFrameworkManager();
      EmbeddedFeatureContext.getInstance().setMetaDataFrameworkManager(mdfm);
    }
    return mdfm;
  }

  public void release() {
    for (int i = 0; i < cache.length; i++) {
      if (cache[i] != null) {
        // Only the "untyped" format is cleared, because every get and put here uses that format.
        cache[i].reset("untyped");
      }
    }
  }
  
  /**
   * Fetches the data bindings for this current feature Id.
   */
  public ApplicationDefinition getDataBindings() {
    EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
    List loc = efc.getCpxPaths();
    return getDataBindings(loc);
  }
  
  /**
   * Fetches the data bindings for the feature Id at the specified location.
   * 
   * @param loc the path.
   * 
   * @return the definition.
   */
  @Deprecated
  public ApplicationDefinition getDataBindings(String loc) {
    XmlAnyDefinition any = cache[DATA_BINDINGS_CACHE].getByLocation(loc);
    return new ApplicationDefinition(any);
  }

  /**
   * Fetches the data bindings for the feature Id at the specified locations list
   * and merges them into one data object.
   * 
   * @param loc the list of locations.
   * 
   * @return the definition.
   */
  public ApplicationDefinition getDataBindings(List<String> loc) {
    ApplicationDefinition any = null;
    // The first location's definition is cloned, so that merging the later ones leaves the cached
    // entry unchanged. An empty list returns null.
    for (String nextLoc : loc) {
      XmlAnyDefinition xad = cache[DATA_BINDINGS_CACHE].getByLocation(nextLoc);
      if (xad == null) continue;
      if (any == null) {
        any = new ApplicationDefinition((XmlAnyDefinition)xad.clone());
      } else {
        // Deep clone the second one.
        xad = (XmlAnyDefinition)xad.clone();
        any.merge(xad);
      }
    }
    return any;
  }
 
  /**
   * This function merges the data control definitions from all the framework features
   * for the specific feature which are provided to embedded content.
   * 
   * @return the data control config definition
   */
  public DataControlConfigsDefinition getDataControlConfig() {
    DataControlConfigsDefinition def = null;
    XmlAnyDefinition newDef = null;
    List<String> featureDcxPaths = EmbeddedFeatureContext.getInstance().getFeatureDcxPaths();
    if (!featureDcxPaths.isEmpty()) {
      for(String loc : featureDcxPaths) {
        newDef = cache[DATA_CONTROL_CACHE].getByLocation(loc);
        if (newDef != null) {
          if (def == null) {
            // The first definition is cloned, so later merges go into a copy and not into the
            // cached entry. The result is null when no path yields a definition.
            def = new DataControlConfigsDefinition((XmlAnyDefinition)newDef.clone());
          } else {
            def.merge(newDef);  
          }
        }
      }
    }
    
    return def;
  }
  
  /**
   * Fetches the data control config by the id.
   * 
   * @param id the non-null id.
   * 
   * @return the definition.
   */
  public DataControlConfigsDefinition getDataControlConfigById(String id) {
    XmlAnyDefinition any = cache[DATA_CONTROL_CACHE].getById(id);
    return new DataControlConfigsDefinition(any);
  }
  
  /**
   * Fetches the data control config definition at the provided location.
   * 
   * @param loc
   */
  public DataControlConfigsDefinition getDataControlConfigsDefinition(String loc) {
    XmlAnyDefinition any = cache[DATA_CONTROL_CACHE].getByLocation(loc);
    return new DataControlConfigsDefinition(any);
  }
  
  /**
   * Fetches the page def by the id.
   * 
   * @param id the non-null id.
   * 
   * @return the definition.
   */
  public PageDefDefinition getPageDefDefinitionById(String id) {
    XmlAnyDefinition any = cache[PAGE_DEF_CACHE].getById(id);
    return new PageDefDefinition(any);
  }
  
  /**
   * Fetches the page def based on its location.
   * 
   * @param loc the location
   * 
   * @return the definition
   */
  public PageDefDefinition getPageDefDefinitionByLocation(String loc) {
    XmlAnyDefinition any = cache[PAGE_DEF_CACHE].getByLocation(loc);
    // A missing file loads as the shared empty definition.
    if (any == null || any == XmlAnyDefinition.EMPTY_XML_ANY_DEFINITION) {
      throw new AdfException("ERROR", 
                             "oracle.adfmf.resource.CDCErrorBundle", 
                             "ADF-MF-11027", new Object[] {loc});              
    }
    PageDefDefinition pdDef = new PageDefDefinition(any);
    // Registering the id here lets getPageDefDefinitionById find pages that were first loaded by
    // location.
    cache[PAGE_DEF_CACHE].addCrossRef(pdDef.getId(), loc);
    return pdDef;
  }

  public XmlAnyDefinition getPersdefDefinitionByLocation(String loc) {
    return cache[PERSDEF_CACHE].getByLocation(loc);
  }

  public JavaBeanDefinition getJavaBeanDefinitionByName(String pkg, String name) {
    return getJavaBeanDefinitionByName(pkg + "." + name);
  }
  
  public JavaBeanDefinition getJavaBeanDefinitionByName(String fqn) {
    String loc = getLocationFromFullyQualifiedName(fqn, ".xml");
    // The stream only tests whether the resource exists, and it is closed at once. The cache loads
    // the file separately.
    InputStream bis = Utility.getResourceAsStream(loc);
    XmlAnyDefinition any = null;
    if (bis != null) {
      Utility.closeSilently(bis); // no longer needed.
      any = cache[JAVA_BEAN_CACHE].getByLocation(loc);
    }

    if (any == null) {
      throw new AdfException("ERROR", 
                             "oracle.adfmf.resource.CDCErrorBundle", 
                             "ADF-MF-11065", new Object[] {fqn});              
    }
    
    JavaBeanDefinition jbd = null;

    // An earlier call may already have replaced the cached entry with a JavaBeanDefinition. If
    // not, the wrapper is stored under the same location so later calls reuse it. This
    // three-argument put skips the cross-reference update.
    if ((Object)any instanceof JavaBeanDefinition) {
      jbd = (JavaBeanDefinition)(Object)any;
    } else {
      jbd = new JavaBeanDefinition(any);
      cache[JAVA_BEAN_CACHE].put(loc, "untyped", jbd);
    }
    
    return jbd;
  }

  @Override
  public Object fetch(Object fileName, Object format) {
    // perf tune dont bother if there aren't going to be seen.
    XmlAnyDefinition any = null;
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger,
                Level.FINE,
                MetaDataFrameworkManager.class, "fetch", 
                "Loading definition {0} with {1} from disk.", new Object[] {fileName, format});
    }
    // Called by the cache on a miss. Both arguments must be Strings. A null result is logged as
    // FAILED and returned as is.
    any = XmlAnyDefinition.loadXmlFromLocation((String)fileName, (String)format);
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger,
                Level.FINE,
                MetaDataFrameworkManager.class, "fetch", 
                "Fetching {0} {1}", new Object[] {fileName, any == null ? " FAILED" : " was GOOD"});
    }
    return any;
  }
  
  public String getLocationFromFullyQualifiedName(String fqn, String extension) {
    String suffix = extension == null ? "" : extension;
    // For example, "com.x.Bean" with ".xml" gives "com/x/Bean.xml". A null extension adds no
    // suffix.
    return fqn.replace('.', '/') + suffix;
  }
}
