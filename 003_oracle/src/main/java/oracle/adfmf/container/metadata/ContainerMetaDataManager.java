/*
 * Loads the container's XML metadata (application, features, connections, plugins, skins, ADF and
 * ADFmf config, mobile config) and hands it out as typed definition objects through a single
 * shared instance. Each metadata type has its own MetaDataCache, built with this object as its
 * CacheProvider, whose fetch reads XML from a file location. Static getters look up the default
 * file location from Utility.getStorageLocations() and pass it to the instance's ByLocation
 * methods, which wrap the cached XmlAnyDefinition in a typed definition. Application and skin
 * definitions are also kept per location, and feature definitions are gathered once by scanning
 * every FAR directory. clearCache drops all of this so the next call rereads from disk.
 */
package oracle.adfmf.container.metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.adfmf.cache.CacheProvider;
import oracle.adfmf.container.metadata.shell.AdfConfigDefinition;
import oracle.adfmf.container.metadata.shell.AdfmfConfigDefinition;
import oracle.adfmf.container.metadata.shell.ApplicationDefinition;
import oracle.adfmf.container.metadata.shell.ConnectionsDefinition;
import oracle.adfmf.container.metadata.shell.FeaturesDefinition;
import oracle.adfmf.container.metadata.shell.LoadBundleDefinition;
import oracle.adfmf.container.metadata.shell.ManagedBeanXmlDefinition;
import oracle.adfmf.container.metadata.shell.ManagedPropertyXmlDefinition;
import oracle.adfmf.container.metadata.shell.MobileConfigDefinition;
import oracle.adfmf.container.metadata.shell.PluginsDefinition;
import oracle.adfmf.container.metadata.shell.feature.FeatureDefinition;
import oracle.adfmf.container.metadata.skin.AdfmfSkinsDefinition;
import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.framework.contract.adf.ManagedPropertyDefinition;
import oracle.adfmf.metadata.cache.MetaDataCache;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.authentication.idm.IdmConnectionsXml;

/**
 * This class creates and returns the various metadata definitions used by the
 * container.
 *
 */
public class ContainerMetaDataManager implements CacheProvider {
    // Cache IDs
    private static final int APPLICATION_CONFIG_CACHE = 1,
                             FEATURES_CACHE = 2,
                             LOCAL_USER_OBJECT_CACHE = 3,
                             ADF_CONFIG_CACHE = 4,
                             ADFMF_CONFIG_CACHE = 5,
                             ADFMF_SKINS_CACHE = 6,
                             CONNECTIONS_CACHE = 7,
                             MOBILE_CONFIG_CACHE = 8,
                             PLUGINS_CACHE = 9,
                             CACHE_COUNT = 10;

    /**
     * This constructor creates metadata caches for the metadata types that the container 
     * manages.
     */
    public ContainerMetaDataManager() {
        // The array has CACHE_COUNT (10) slots but the IDs run from 1 to 9, so slot 0 is never
        // filled and stays null; clearCache skips null slots for this reason.
        cache = new MetaDataCache[CACHE_COUNT];
        // Application Configuration cache
        cache[APPLICATION_CONFIG_CACHE] = new MetaDataCache(this, "id", "application");
        // Features cache
        cache[FEATURES_CACHE] = new MetaDataCache(this, "id", "features");
        // Local user object cache
        cache[LOCAL_USER_OBJECT_CACHE] = new MetaDataCache(this, "id", "localUserConfig");
        // ADF Configuration cache
        cache[ADF_CONFIG_CACHE] = new MetaDataCache(this, "id", "adf-config");
        // ADFmf Configuration cache
        cache[ADFMF_CONFIG_CACHE] = new MetaDataCache(this, "id", "adfmf-config");
        // ADFmf skin cache
        cache[ADFMF_SKINS_CACHE] = new MetaDataCache(this, "id", "adfmf-skins");
        // Connections cache
        cache[CONNECTIONS_CACHE] = new MetaDataCache(this, "id", "References");
        // Plugins cache
        cache[PLUGINS_CACHE] = new MetaDataCache(this, "id", "maf-plugins");
        // Mobile configuration cache
        cache[MOBILE_CONFIG_CACHE] = new MetaDataCache(this, "id", "adfc-mobile-config");
    }

    /**
     * The location is resolved on every call, but getApplicationDefinitionByLocation keeps one
     * ApplicationDefinition per location, so repeated calls return the same object until
     * clearCache.
     */
    public static ApplicationDefinition getApplicationDefinition() {
        return _sInstance.getApplicationDefinitionByLocation(Utility.getStorageLocations().getAdfmfApplicationXmlFileLocation());
    }

    /**
     * Unlike the application definition, a new ConnectionsDefinition wrapper is built on every
     * call; only the underlying XML entry comes from the connections MetaDataCache.
     */
    public static ConnectionsDefinition getConnectionsDefinition() {
        return _sInstance.getConnectionsDefinitionByLocation(Utility.getStorageLocations().getConnectionsXmlFileLocation());
    }
    
    /**
     * Gets the plugins definition.
     * 
     * @return the plugins definition, or null if there is no plugins file location
     */ 
     public static PluginsDefinition getPluginsDefinition() {
         // Asking for the location first lets an application without a plugins file get null
         // instead of passing a null location into the plugins cache.
         if (Utility.getStorageLocations().getMafPluginsXmlFileLocation() != null) {
             return _sInstance.getPluginsDefinitionByLocation(Utility.getStorageLocations().getMafPluginsXmlFileLocation());
         }
         return null;
     }

    /**
     * The first call scans all FAR directories to build the map; an id no feature declares yields
     * null, and a null id throws NullPointerException because the map is a ConcurrentHashMap.
     */
    public static FeatureDefinition getFeatureDefinitionById(String id) {
        return (FeatureDefinition)getFeatureToLocationMap().get(id);
    }

    public static AdfConfigDefinition getAdfConfigDefinition() {
        return _sInstance.getAdfConfigDefinitionByLocation(Utility.getStorageLocations().getAdfConfigXmlFileLocation());
    }


    public static AdfmfConfigDefinition getAdfmfConfigDefinition() {
        return _sInstance.getAdfmfConfigDefinitionByLocation(Utility.getStorageLocations().getAdfmfConfigXmlFileLocation());
    }

    /**
     * @param configFileLocation alternate configFileLocation
     * @return AdfmfConfigDefinition
     */
    public static AdfmfConfigDefinition getAdfmfConfigDefinition(String configFileLocation) {
        return _sInstance.getAdfmfConfigDefinitionByLocation(configFileLocation);
    }


    public static AdfmfSkinsDefinition getAdfmfSkinsDefinition() {
        return _sInstance.getAdfmfSkinsDefinitionByLocation(Utility.getStorageLocations().getAdfmfSkinsXmlFileLocation());
    }


    /**
     * Double-checked locking on the volatile _sFeatureDefs: the fast path reads without a lock,
     * and the slow path locks _sInstance, the same monitor clearCache uses. Definitions are
     * collected into a local map and published only when complete, so a reader that passes the
     * first check never sees a half-filled map.
     */
    private static Map getFeatureToLocationMap() {
        if (_sFeatureDefs == null) {
            // lock around global object
            synchronized (_sInstance) {
                // check that cache present
                if (_sFeatureDefs == null) {
                    // will build local copy for swap
                    Map<String, FeatureDefinition> temp = new ConcurrentHashMap<String, FeatureDefinition>();
                    // A fresh load-bundle map replaces any earlier one, so bundles are always
                    // rebuilt together with the feature definitions.
                    _sFeatureLoadBundles = new ConcurrentHashMap<String,List<LoadBundleDefinition>>();
                    // When the FAR directory does not exist or is not a directory, the scan is
                    // skipped and an empty map is published, so every lookup then returns null.
                    String farsDirPath = Utility.getStorageLocations().getFarDirectory();
                    File farsDir = new File(farsDirPath);
                    // read from multiple maf-features files
                    if (farsDir.exists() && farsDir.isDirectory()) {
                        File[] allFiles = farsDir.listFiles();
                        for (File dir : allFiles) {
                            if (dir.isDirectory()) {
                                // Only direct subdirectories are examined, each at a fixed
                                // relative path; for example a FAR directory named FeatureA yields
                                // FeatureA/META-INF/maf-feature.xml, and any other files or deeper
                                // folders are ignored.
                                File featureXml = new File(dir, "META-INF/maf-feature.xml");
                                if (featureXml.exists() && featureXml.isFile()) {
                                    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                        Trace.log(Utility.FrameworkLogger, Level.FINE, ContainerMetaDataManager.class,
                                                  "getFeatureToLocationMap", "reading feature XML file " +
                                                  featureXml.getPath());
                                    }
                                    FeaturesDefinition fds =
                                        _sInstance.getFeaturesDefinitionByLocation(featureXml.getAbsolutePath());
                                    // One features file can declare several features, and each of
                                    // them is linked to this same list of load bundles.
                                    List<LoadBundleDefinition> loadBundles = fds.getLoadBundles();
                                    // only add features from features file
                                    for (XmlAnyDefinition featureDefinitionDef : (List<XmlAnyDefinition>)fds.getFeatureDefinitions()) {
                                        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                            Trace.log(Utility.FrameworkLogger, Level.FINE,
                                                      ContainerMetaDataManager.class, "getFeatureToLocationMap",
                                                      "creating feature definition for " +
                                                      featureDefinitionDef.getAttributeValue("id"));
                                        }
                                        // Each entry's id attribute becomes the map key through
                                        // fd.getId(); when two FARs declare the same id, the one
                                        // read later replaces the earlier entry and its bundle
                                        // link.
                                        FeatureDefinition fd = new FeatureDefinition(featureDefinitionDef);
                                        // set the FAR directory the feature definition was read from
                                        fd.setFARDir(dir.getName());
                                        // The FAR directory name is stored before the put so every
                                        // published definition already carries its directory.
                                        temp.put(fd.getId(), fd);
                                        // link load bundle set to feature
                                        if (loadBundles != null)
                                            _sFeatureLoadBundles.put(fd.getId(), loadBundles);
                                    }
                                }
                            }
                        }
                    }
                    // assign local copy to static field
                    _sFeatureDefs = temp;
                }
            }
        }
        return _sFeatureDefs;
    }
    
    /**
     * Callback used by the MetaDataCache instances: both arguments are cast to String, the first
     * as the file location, and the parsed XmlAnyDefinition is returned as is.
     */
    @Override
    public Object fetch(Object file, Object type) {
        XmlAnyDefinition any = XmlAnyDefinition.loadXmlFromLocation((String)file, (String)type);
        return any;
    }
    
    /**
     * Load ADF config metadata from disk
     * @param location
     * @return AdfConfigDefinition
     *
     **/
    public AdfConfigDefinition getAdfConfigDefinitionByLocation(String location) {
        // Repeated calls share the cached XML entry but get a new AdfConfigDefinition wrapper each
        // time.
        return new AdfConfigDefinition(cache[ADF_CONFIG_CACHE].getByLocation(location));
    }
    
    
    /**
     * Load ADFmf config metadata from disk
     * @param location
     * @return AdfmfConfigDefinition
     */
    public AdfmfConfigDefinition getAdfmfConfigDefinitionByLocation(String location) {
        // Shared by both getAdfmfConfigDefinition overloads, so a different location is cached as
        // its own entry in the ADFmf config cache.
        return new AdfmfConfigDefinition(cache[ADFMF_CONFIG_CACHE].getByLocation(location));
    }
    
    /**
     * Load skin definition metadata from disk
     * @param location
     * @return AdfmfSkinsDefinition
     */
    public AdfmfSkinsDefinition getAdfmfSkinsDefinitionByLocation(String location) {
        // Lock-free read first, then a second lookup under the map's lock, so two threads asking
        // for the same location build only one AdfmfSkinsDefinition and both receive it.
        AdfmfSkinsDefinition result = _skinDefCache.get(location);
        if (result == null) {
            synchronized (_skinDefCache) {
                result = _skinDefCache.get(location);
                if (result == null) {
                    result = new AdfmfSkinsDefinition(cache[ADFMF_SKINS_CACHE].getByLocation(location));
                    _skinDefCache.put(location, result);
                }
            }
        }
        return result;        
    }
    
    /**
     * Load application configuration metadata from disk
     * @param location
     * @return ApplicationDefinition
     *
     **/
    public ApplicationDefinition getApplicationDefinitionByLocation(String location) {
        // Same double-checked pattern as the skins method, locking on _appDefCache. A null
        // location makes the ConcurrentHashMap throw NullPointerException before anything is
        // loaded.
        ApplicationDefinition result = _appDefCache.get(location);
        if (result == null) {
            synchronized (_appDefCache) {
                result = _appDefCache.get(location);
                if (result == null) {
                    result = new ApplicationDefinition(cache[APPLICATION_CONFIG_CACHE].getByLocation(location));
                    _appDefCache.put(location, result);
                }
            }
        }
        return result;
    }

    /**
     * Load connections definition metadata from disk
     * @param location
     * @return ConnectionsDefinition
     *
     **/
    public ConnectionsDefinition getConnectionsDefinitionByLocation(String location) {
        return new ConnectionsDefinition(cache[CONNECTIONS_CACHE].getByLocation(location));
    }


    /**
     * Load plugins definition metadata from disk
     * @param location
     * @return PluginsDefinition
     *
     **/
    private PluginsDefinition getPluginsDefinitionByLocation(String location) {
        // Private; callers reach it through getPluginsDefinition, which filters out a null
        // location first.
        return new PluginsDefinition(cache[PLUGINS_CACHE].getByLocation(location));
    }

        /**
         * Called once per maf-feature.xml while the feature map is built.
         */
        public FeaturesDefinition getFeaturesDefinitionByLocation(String location) {
            return new FeaturesDefinition(cache[FEATURES_CACHE].getByLocation(location));
        }
        
        /**
         * Used by getApplicationScopeBeanDefinitions to read each FAR's mobile config file.
         */
        public MobileConfigDefinition getMobileConfigDefinitionByLocation(String location){
            return new MobileConfigDefinition(cache[MOBILE_CONFIG_CACHE].getByLocation(location));
        }

        /**
     * Uses the fully qualified name of the xml item to get the location
     * @param fqn
     * @param extension
     * @return String
     *
     **/
    public String getLocationFromFullyQualifiedName(String fqn,
                                                    String extension) {
        // if no extension, default to blank
        String suffix = extension == null ? "" : extension;
        // Every dot becomes a slash and the suffix is appended: "com.app.Page" with ".xml" gives
        // "com/app/Page.xml", and with a null extension gives "com/app/Page".
        return fqn.replace('.', '/') + suffix;
    }

    /**
     * Walks each FAR directory and reads its mobile config file at the relative path from the
     * storage locations, keeping only managed beans whose scope is exactly "application". The
     * result is rebuilt on every call, is empty when the FAR directory is missing, and does not
     * use the feature map.
     */
    public static ManagedBeanDefinition[] getApplicationScopeBeanDefinitions() {
        List<ManagedBeanDefinition> beanDefs = new ArrayList<ManagedBeanDefinition>();

        String farsDirPath = Utility.getStorageLocations().getFarDirectory();
        File farsDir = new File(farsDirPath);
        // read the mobile config file of each FAR directory
        if (farsDir.exists() && farsDir.isDirectory()) {
            File[] allFiles = farsDir.listFiles();
            for (File dir : allFiles) {
                if (dir.isDirectory()) {
                    // The mobile config location is resolved relative to each FAR directory, so
                    // every FAR contributes its own beans.
                    File unboundedTaskFlow =
                       new File(dir, Utility.getStorageLocations().getMobileConfigFileLocation());

                    if (unboundedTaskFlow.exists() && unboundedTaskFlow.isFile()) {
                        MobileConfigDefinition mbd =
                            _sInstance.getMobileConfigDefinitionByLocation(unboundedTaskFlow.getAbsolutePath());
                        ManagedBeanXmlDefinition mbsd;
                        List mbList = mbd.getManagedBeans();
                        for (Iterator it = mbList.iterator(); it.hasNext();) {
                            mbsd = new ManagedBeanXmlDefinition((XmlAnyDefinition)it.next());
                            // Calling equals on the literal keeps a bean with no scope from
                            // throwing; such a bean is just left out.
                            if ("application".equals(mbsd.getBeanScope())) {
                                // Each bean's property definitions are converted here so the
                                // returned ManagedBeanDefinition is complete.
                                beanDefs.add(new ManagedBeanDefinition(mbsd.getBeanName(), mbsd.getBeanClass(),
                                                                       mbsd.getBeanScope(), getManagedBeanProperties(mbsd)));
                            }
                        }
                    }

                }
            }
        }

        return beanDefs.toArray(new ManagedBeanDefinition[beanDefs.size()]);


    }

    /**
     * Converts each property element, in list order, into a ManagedPropertyDefinition holding
     * name, class and value; a bean with no properties yields a zero-length array, not null.
     */
    private static ManagedPropertyDefinition[] getManagedBeanProperties(ManagedBeanXmlDefinition mbsd) {
        List<ManagedPropertyDefinition> propertyDefs = new ArrayList<ManagedPropertyDefinition>();
        List properties = mbsd.getProperties();
        if (properties.size()>0) {
            for (Iterator property = properties.iterator(); property.hasNext();) {
                ManagedPropertyXmlDefinition propertyDef = new ManagedPropertyXmlDefinition((XmlAnyDefinition)property.next());
                ManagedPropertyDefinition propDef = new ManagedPropertyDefinition(propertyDef.getPropertyName(), propertyDef.getPropertyClass(), propertyDef.getValue());
                propertyDefs.add(propDef);
            }
        }
        return propertyDefs.toArray(new ManagedPropertyDefinition[propertyDefs.size()]);
    }
    
    /**
     * Returns null until the feature map has been built by getFeatureToLocationMap, and again
     * after clearCache, so callers should look up a feature definition first. Features whose file
     * has no load bundles also return null.
     */
    public static List<LoadBundleDefinition> getFeaturesLoadBundles(String fid) {
        List<LoadBundleDefinition> result = null;
        if (_sFeatureLoadBundles != null) {
            result = _sFeatureLoadBundles.get(fid);
        }
        return result;
    }
    
    
    /**
     * Clears all metadata caches and the loaded feature data.
     *
     */
    public static void clearCache() {
        // The log call is guarded so the message string is built only when FINE logging is on.
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, ContainerMetaDataManager.class,
                      "clearCache", "Clearing metadata cache.");
        // Clear all caches. Lock needed for cache arrays avoid
        // accessing objects that have been reset during clearing of caches.
        synchronized(_sInstance) {
            // reset parent caches
            for (int i=0; i<_sInstance.cache.length; i++) {
                // Slot 0 of the cache array is never assigned, so the null check is needed.
                if (_sInstance.cache[i] != null) {
                    _sInstance.cache[i].reset("untyped");
                }
            }
            // reset local cache
            _sInstance._skinDefCache.clear();
            // Resetting the parent caches and clearing both local maps under the lock used by
            // getFeatureToLocationMap keeps a feature scan from mixing old and new entries.
            _sInstance._appDefCache.clear();
        }
        // clear local feature data
        if (_sFeatureLoadBundles != null) {
            // Clearing and then nulling the field means getFeaturesLoadBundles returns null until
            // the features are scanned again.
            _sFeatureLoadBundles.clear();
            _sFeatureLoadBundles = null;
        }
        if (_sFeatureDefs != null) {
            _sFeatureDefs.clear();
            // With the field null, the next getFeatureDefinitionById call rescans all FAR
            // directories.
            _sFeatureDefs = null;
        }
        // the login connection definitions read from connections.xml are re-read as well
        IdmConnectionsXml.clearConnectionDefCache();
    }
    
    /**
     * Array of metadata caches. There is one metadata cache per metadata type.
     */
    private MetaDataCache[] cache = null;

    /**
     * Created during class initialization, so every static getter and clearCache work on this one
     * instance and its caches.
     */
    private static final ContainerMetaDataManager _sInstance = new ContainerMetaDataManager();
    /**
     * Feature id to definition; null until the first scan and after clearCache. It is volatile so
     * the unlocked first check sees a fully built map.
     */
    private static volatile Map<String, FeatureDefinition> _sFeatureDefs = null;
    /**
     * Feature id to the load bundles of the features file that declared it; filled during the same
     * scan as _sFeatureDefs.
     */
    private static volatile Map<String,List<LoadBundleDefinition>> _sFeatureLoadBundles = null;
    /**
     * Skin definitions keyed by file location, filled by getAdfmfSkinsDefinitionByLocation and
     * emptied by clearCache.
     */
    private volatile Map<String, AdfmfSkinsDefinition> _skinDefCache = 
        new ConcurrentHashMap<String, AdfmfSkinsDefinition>();
    /**
     * Application definitions keyed by file location, filled by getApplicationDefinitionByLocation
     * and emptied by clearCache.
     */
    private volatile Map<String, ApplicationDefinition> _appDefCache = 
        new ConcurrentHashMap<String, ApplicationDefinition>();
}
