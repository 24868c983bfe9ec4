package oracle.adfmf.metadata.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.cache.CacheProvider;
import oracle.adfmf.cache.SimpleCache;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Cache of definitions keyed by location under the single format "untyped". When a cross-reference
 * attribute is given, it also keeps an id-to-location map.
 */
public class MetaDataCache extends SimpleCache {
  /**
   * Used to define the "singleton" members of a cache.  For instance, if you had a complex
   * document with many "elements" underneath one root node, then the root node's ID would be
   * singleton. 
   */
  public static final String SINGLETON = "singleton";
  protected Map crossRef = null;
  protected String crossRefId = null;

  /**
   * Creates a new instance.
   * 
   * @param cacheProvider Provides the ability to to load the cache.
   * @param crossRefAttribute the attribute used to identify instances in the cache.  If null
   * then no crossReferencing will be done.  This can be used if you are only storing one of something.
   * 
   * @param cddr the cache data descriptor handed to the underlying cache.
   * 
   */
  public MetaDataCache(final CacheProvider cacheProvider, 
                       String crossRefAttribute,
                       final Object cddr) { 
    // Entries are asked for under the format "untyped", while the provider loads a file by its
    // root element name, so a miss is handed to the provider with the descriptor instead.
    super(new CacheProvider() {
        public Object fetch(Object key, Object format) {
          return cacheProvider.fetch(key, cddr);
        }
      }, cddr);
    // crossRef stays null without an attribute, so addCrossRef, getById and getIds may then only
    // be called on caches built with one.
    if (crossRefAttribute != null) {
      this.crossRef = new HashMap();
      this.crossRefId = crossRefAttribute;
    }
  }

  /**
   * Adds a cross reference to an element in the cache.
   * 
   * @param id the non-null id
   * @param loc the location to turn around and grab the XmlAnyDefinition.
   */
  public void addCrossRef(String id, String loc) {
    // Only cross reference locations that are in the cache.
    if (super.get(loc, "untyped") != null) {
      if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
        log(Level.FINER,
            "Adding a cross reference from {0} to {1}",
            new Object[] {id, loc});
      }
      // An id that is already mapped is overwritten, so the last location registered for an id
      // wins.
      crossRef.put(id, loc);
    }
  }

  /**
   * Locates the XmlAnyDefinition from the id.
   * 
   * @param id the non-null ID.
   * 
   * @return the XmlAnyDefinition.
   */
  public XmlAnyDefinition getById(String id) {
    // grab the loc.
      String loc = null;
      
      // Look up the loc. 
      loc = (String)crossRef.get(id);
      
      // Now finally grab the value.
      return loc == null ? null : (XmlAnyDefinition)super.get(loc, "untyped");
  }

  /**
   * Gets the array of IDs known by this cache.
   * @return the array (never null)
   */
  public String[] getIds() {
    // Returns a copy of the current ids, which is empty if nothing has been cross-referenced.
    return (String[])crossRef.keySet().toArray(new String[0]);
  }

  public XmlAnyDefinition getByLocation(String loc) {
    try {
      return (XmlAnyDefinition)super.get(loc, "untyped");
    } catch (Throwable th) {
      // showErrorDialog always throws, so a load failure reaches the caller as an AdfException and
      // not as null.
      showErrorDialog(th);
    }
    return null;
  }

  private void showErrorDialog(Throwable originalException) {
    try {
      if (!InternalUtility.isRunningInTestMode()) {
        // Attempt to show the panic dialog.
        EmbeddedToNativeRequest.NativeAlert.panic(
          Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                    "ADF-MF-11167"),
          originalException.getLocalizedMessage());
      }
      // The original is rethrown into the catch below on purpose, so it is logged and wrapped on
      // one path. If the panic call itself throws, that exception replaces the original.
      throw originalException;
    } catch (Throwable th) {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
        // Log a message outside of the framework exception handling to
        // ensure that we notify SOMEBODY that the metadata failed to load.
        logSevere("*******************************************************************");
        logSevere("************************* PANIC ***********************************");
        logSevere("*******************************************************************");
        logSevere(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                            "ADF-MF-11168", new Object[] {th.getClass().getName()}));
        logSevere(th);
        logSevere("*******************************************************************");
      }
      
      // now, make sure that this is the exception that comes out.
      AdfException ae = null;
      // An AdfException passes through unchanged. Anything else is wrapped so that callers see a
      // single exception type.
      if (th instanceof AdfException) {
        ae = (AdfException)th;
      } else {
        ae = new AdfException(th);
      }
      throw ae;
    }
  }

  public void put(String loc, XmlAnyDefinition value) {
    super.put(loc, "untyped", value);
    // And add the ID cross reference if need be.
    if (crossRefId != null) {
      // Definitions without the cross-reference attribute are registered under SINGLETON, so each
      // such put replaces the previous one's location.
      String id = (String)value.getAttributeValue(crossRefId);
      id = id != null ? id : SINGLETON;
      if (Utility.FrameworkLogger.isLoggable(Level.FINER)) {
        log(Level.FINER, "Adding {0} to the cache.", new Object[] {id});
      }
      addCrossRef(id, loc);
    }
  }
  
  public void put(Object key, Object value) {
    // Only String keys with XmlAnyDefinition values are cached. Anything else is logged at SEVERE
    // and dropped.
    if (key instanceof String && value instanceof XmlAnyDefinition) {
      put((String)key, (XmlAnyDefinition)value);
    } else {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
        // Log an error saying that it could not be added to the cache.
        logSevere("oracle.adfmf.resource.CDCErrorBundle", 
                  "ADF-MF-11021", new Object[] {key.getClass().getName(),
                  value.getClass().getName()});
      }
    }
      
  }
}
