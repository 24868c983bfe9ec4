/*
 * Builds the per-feature description that the container serializes: identity, icons, content,
 * credential type, availability, navigation placement, channel index and class path. Constructors
 * fill it from a FeatureDefinition plus an optional FeatureReferenceDefinition, or from a bare
 * name for a framework feature that uses storage locations. Class paths come from walking a
 * directory tree for jar files, and the lists are cached through EmbeddedApplicationInformation
 * keyed by that directory. Every index passed to setIndex is turned into a channel id that stays
 * unique across instances through a shared static map. modifyJSON retags the type and drops the
 * class path from the JSON form.
 */
package oracle.adfmf.container;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.application.LifeCycleStateModel;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.ConnectionsDefinition;
import oracle.adfmf.container.metadata.shell.application.FeatureReferenceDefinition;
import oracle.adfmf.container.metadata.shell.feature.ContentDefinition;
import oracle.adfmf.container.metadata.shell.feature.FeatureDefinition;
import oracle.adfmf.container.metadata.shell.feature.constraint.ConstraintDefinition;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformationImpl;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.PostJSONSerializable;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.StorageLocations;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.authentication.LoginFeature;
import oracle.maf.api.authentication.RawLoginFeature;

public class EmbeddedFeatureInformation extends FeatureInformationImpl implements PostJSONSerializable {

    private static final String DEFAULT_CREDENTIAL_TYPE = "none";

    /**
     * Derives id, name and credential key from fd; a null fd passes nulls through, and the next
     * constructor then logs and marks the feature unavailable.
     */
    public EmbeddedFeatureInformation(FeatureDefinition fd, FeatureReferenceDefinition frd) {
        this(fd != null ? fd.getId() : null, fd != null ? fd.getName() : null,
             SecurityUtil.getCredentialKeyForFeatureId(fd != null ?
                                                       fd.getId() : null), fd, frd);
    }

    /**
     * Construct a FeatureInformationImpl object given the following parameters
     * @param id The id of the Feature
     * @param name The name of the Feature
     * @param key the credential store key of the Feature
     * @param fd the FeatureDefinition object that defines the Feature
     * @param frd the FeatureReferenceDefinition object that defines the Feature's properties within the Application
     */
    public EmbeddedFeatureInformation(String id, String name, String key, FeatureDefinition fd,
                                      FeatureReferenceDefinition frd) {
        // With no definition only the visibility and availability flags are set; id, name, content
        // and class path keep their inherited defaults, so getClassPath computes an empty class
        // path on first call.
        if (fd == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, EmbeddedFeatureInformation.class,
                                "constructor", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40036");
            }
            super.showOnNavigationBar = false;
            super.showOnSpringBoard = false;
            super.available = false;
        } else {
            this.id = id;
            this.name = name;
            // _featureDef must be assigned before findCredentialType and
            // _getContentForNonFrameworkFeature run, because both read it.
            _featureDef = fd;
            _featureRefDef = frd;
            this.credentialType = findCredentialType();
            this.farDirectory = fd.getFARDir();
            this.farRootDirectory = fd.getFARRoot();
            this.frameworkFeature = false;
            // featureContent and frameworkFeature must be set before isConstraintsSatisfied runs
            // below, since it reads both.
            this.featureContent = _getContentForNonFrameworkFeature();
            this.icon = fd.getIcon();
            this.image = fd.getImage();
            this.listenerClass = fd.getListenerClass();
            this.loginFeatureType = _determineLoginFeature(this.listenerClass);
            this.credentialStoreKey = key;
            this.publicHtmlDir = fd.getPublicHtmlDir();
            this.vendor = fd.getVendor();
            this.version = fd.getVersion();
            if (frd != null) {
                super.nativeAccess = frd.hasNativeAccess();
                super.showOnNavigationBar = frd.isShowOnNavigationBar();
                super.showOnSpringBoard = frd.isShowOnSpringBoard();
                // Note: setting the FeatureInformation index value will set the Feature's channel ordinal.
                setIndex(frd.getIndex());
            } else {
                super.nativeAccess = false;
                // Writing the field directly instead of calling setIndex means no channel id is
                // reserved in the shared map for a feature without a reference.
                super.index = -1;
                super.showOnNavigationBar = false;
                super.showOnSpringBoard = false;
            }
            super.available = isConstraintsSatisfied();
            setProperties(fd.getProperties());
            // Computed eagerly here, so getClassPath normally returns this array without
            // recomputing.
            _setClassPath(_computeClassPath());
        }
    }

    /**
     * Builds from a definition alone with an explicit index, with native access on and hidden from
     * navigation bar and springboard; fd must be non-null because its id is read first. The id is
     * assigned before setIndex so the channel lookup keys on it.
     */
    public EmbeddedFeatureInformation(int idx, FeatureDefinition fd) {
        String key = SecurityUtil.getCredentialKeyForFeatureId(fd.getId());
        _featureDef = fd;
        this.credentialType = findCredentialType();
        super.nativeAccess = true;
        this.farDirectory = fd.getFARDir();
        this.farRootDirectory = fd.getFARRoot();
        this.frameworkFeature = false;
        this.featureContent = _getContentForNonFrameworkFeature();
        this.icon = fd.getIcon();
        this.id = fd.getId();
        this.image = fd.getImage();
        this.listenerClass = fd.getListenerClass();
        this.loginFeatureType = _determineLoginFeature(this.listenerClass);
        this.credentialStoreKey = key;
        super.showOnNavigationBar = false;
        super.showOnSpringBoard = false;
        this.name = fd.getName();
        this.publicHtmlDir = fd.getPublicHtmlDir();
        this.vendor = fd.getVendor();
        this.version = fd.getVersion();
        super.available = isConstraintsSatisfied();
        setIndex(idx);
        _setClassPath(_computeClassPath());
        setProperties(fd.getProperties());
    }

    /**
     * A framework feature with no definition: id and name are both the given name, credential type
     * falls back to "none" because _featureDef is null, and availability stays false because
     * isConstraintsSatisfied is never called.
     */
    public EmbeddedFeatureInformation(int idx, String name) {
        this.available = false;
        this.frameworkFeature = true;
        this.credentialType = findCredentialType();
        super.nativeAccess = true;
        this.id = name;
        this.icon = Utility.getStorageLocations().getDefaultIconFileLocation();
        this.image = Utility.getStorageLocations().getDefaultImageFileLocation();
        this.farDirectory = Utility.getStorageLocations().getFarDirectory();
        this.farRootDirectory = Utility.getStorageLocations().getFarDirectory();
        this.featureContent = _getContentForFrameworkFeature(this.id);
        this.name = name;
        this.listenerClass = "";
        this.loginFeatureType = 0;
        this.credentialStoreKey = null;
        super.showOnNavigationBar = false;
        super.showOnSpringBoard = false;
        this.publicHtmlDir = "FARs/OracleStandardADFmfUiComponents/public_html";
        this.vendor = "Oracle";
        this.version = "1.2";
        setIndex(idx);
        StorageLocations sl = Utility.getStorageLocations();
        _setClassPath(computeFrameworkClassPath(sl.getAppControllerDirectory(), sl.getActiveDirectory()));
    }

    /**
     * On a cache miss the list is the active directory, then the app controller directory, then
     * every jar found below the app controller directory, e.g. [activeDir, appControllerDir,
     * appControllerDir/a.jar, appControllerDir/lib/b.jar]. On a hit the cached list is returned as
     * it stands, so a different activeDir passed later does not change it.
     */
    public static String[] computeFrameworkClassPath(String appControllerDir, String activeDir) {
        List<String> classPaths = new ArrayList<>();
        List<String> cpsFromCache = EmbeddedApplicationInformation.getClassPaths(appControllerDir);
        if (cpsFromCache == null) {
            classPaths.add(activeDir);
            classPaths.add(appControllerDir);
            _addJars(new File(appControllerDir), classPaths);
            EmbeddedApplicationInformation.putClassPaths(appControllerDir, classPaths);
        } else {
            classPaths = cpsFromCache;
        }
        return classPaths.toArray(new String[] {});
    }

    /**
     * Every index goes through channel id allocation, so the stored index may be larger than the
     * one requested.
     */
    @Override
    public void setIndex(int index) {
        super.setIndex(_getAvailableChannelId(index));
    }

    /**
     * Runs under the lock on the shared map. An id that already has a channel gets that same
     * channel back whatever sequentialId is; otherwise the value climbs from sequentialId to the
     * first one no feature holds. Example: map {a=3, b=4}, feature c asks for 3; 3 and 4 are
     * taken, so c gets 5 and c=5 is stored.
     */
    private int _getAvailableChannelId(int sequentialId) {
        synchronized (_sFeatureIdToChannelId) {
            if (_sFeatureIdToChannelId.containsKey(this.id)) {
                return _sFeatureIdToChannelId.get(this.id);
            }

            boolean searchUniqueId = true;
            while (searchUniqueId) {
                // The lambda needs an effectively final copy of the value being tested.
                final int currentSequenceId = sequentialId;
                searchUniqueId =
                        _sFeatureIdToChannelId.values().stream().filter(list -> list.equals(currentSequenceId)).findFirst().isPresent();
                if (searchUniqueId) {
                    sequentialId++;
                }
            }
            _sFeatureIdToChannelId.put(this.id, sequentialId);
            return sequentialId;
        }
    }

    /**
     * Depth-first walk that adds absolute paths of files whose names end in ".jar",
     * case-sensitive. A null root, or a path that is not a readable directory (listFiles returns
     * null), adds nothing. The order follows listFiles, which does not guarantee any order.
     */
    private static void _addJars(File root, List<String> list) {
        if (root == null)
            return;

        File[] files = root.listFiles();
        if (files == null)
            return;

        for (File f : files) {
            if (f.isDirectory()) {
                _addJars(f, list);
            } else {

                if (f.isFile() && f.getName().endsWith(".jar")) {
                    list.add(f.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Double-checked lazy initialization; the volatile field lets other threads see the array once
     * it is assigned.
     */
    public String[] getClassPath() {
        if (_classPath == null) {
            synchronized (this) {
                if (_classPath == null) {
                    _setClassPath(_computeClassPath());
                }
            }
        }
        return _classPath;
    }


    @Override
    public FeatureContent getFeatureContent() {
        return featureContent;
    }

    /**
     * Sets ".type" to the base class name so the JSON describes a FeatureInformationImpl, removes
     * classPath, then strips null-valued entries. A failure to write the type is only logged and
     * the later steps still run.
     */
    public JSONObject modifyJSON(JSONObject jsonObj) {
        try {
            jsonObj.put(".type", FeatureInformationImpl.class.getName());
        } catch (JSONException e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, EmbeddedFeatureInformation.class, "modifyJSON", e);
            }
        }
        _removeJSONElement(jsonObj, "classPath");
        JSONBeanSerializationHelper.removeNullsFromJSON(jsonObj, JSONObject.getNames(jsonObj));
        return jsonObj;
    }

    private void _setClassPath(String[] classPath) {
        this._classPath = classPath;
    }

    /**
     * The cache key is the container FAR directory joined with the feature's FAR dir, e.g.
     * "/data/FARs" and "feature1" give "/data/FARs/feature1". On a miss the list is that directory
     * followed by its jars. A null or empty FAR dir yields an empty array and stores nothing in
     * the cache.
     */
    private String[] _computeClassPath() {

        List<String> classPath = new ArrayList<>();
        StringBuilder builder = new StringBuilder();

        String farDir = _featureDef != null ? _featureDef.getFARDir() : null;

        if (Utility.isNotEmpty(farDir)) {
            builder.append(Utility.getStorageLocations().getFarDirectory()).append("/").append(farDir);
            String absoluteFarPath = builder.toString();

            List<String> cpFromCache = EmbeddedApplicationInformation.getClassPaths(absoluteFarPath);
            if (cpFromCache == null) {
                classPath.add(absoluteFarPath);
                _addJars(new File(absoluteFarPath), classPath);
                EmbeddedApplicationInformation.putClassPaths(absoluteFarPath, classPath);
            } else {
                classPath.addAll(cpFromCache);
            }
        }

        return classPath.toArray(new String[] {});
    }


    /**
     * Only the id "_HIDDEN_BACKGROUND_FEATURE_" gets the back channel page; every other id, null
     * included, gets the blank page.
     */
    private static FeatureContent _getContentForFrameworkFeature(String featureId) {
        FeatureContent fc = new LocalHtmlFeatureContent();
        if (Utility.isNotEmpty(featureId) && featureId.equals("_HIDDEN_BACKGROUND_FEATURE_")) {
            fc.setLocation("/adf.backchannel.html");
        } else {
            fc.setLocation("/adf.blank.html");
        }
        return fc;
    }

    /**
     * Picks the content class from the content definition's view group type; any other type code,
     * such as 2, or a missing content definition returns null, which isConstraintsSatisfied then
     * treats as unavailable. Requires _featureDef to be non-null.
     */
    private FeatureContent _getContentForNonFrameworkFeature() {
        ContentDefinition cd = _featureDef.findContentDefinition();
        Object o = null;
        if (cd != null) {
            switch (cd.getViewGroupType()) {
            case 4:
                o = new AmxTaskFlowFeatureContent();
                break;
            case 3:
                o = new AmxViewFeatureContent();
                break;
            case 0:
                o = new LocalHtmlFeatureContent();
                break;
            case 1:
                o = new RemoteUrlFeatureContent();
                break;
            default:
                o = null;
            }
            if (o != null) {
                ((FeatureContent)o).setIncludesFiles(cd.getIncludesFiles());
                ((FeatureContent)o).setParameters(cd.getParameters());
                ((FeatureContent)o).setShowNavigationButtons(cd.isShowNavigationButtons());
                // For remote URL content the definition's location is a connection name that is
                // resolved to a URL; other content types use the location unchanged.
                if (o instanceof RemoteUrlFeatureContent) {
                    ((FeatureContent)o).setLocation(_getRemoteUrl(cd.getLocation()));
                } else {
                    ((FeatureContent)o).setLocation(cd.getLocation());
                }
            }
        }
        return (FeatureContent)o;
    }

    /**
     * Looks the connection name up in the container metadata's connections definition.
     */
    private String _getRemoteUrl(String cname) {
        ConnectionsDefinition condef = ContainerMetaDataManager.getConnectionsDefinition();
        return condef.getRemoteUrl(cname);
    }

    /**
     * Removal failures are logged instead of thrown, so modifyJSON still goes on to strip nulls.
     */
    private void _removeJSONElement(JSONObject jsonObj, String key) {
        try {
            jsonObj.remove(key);
        } catch (Exception e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, EmbeddedFeatureInformation.class, "removeJSONElement", e);
            }
        }
    }

    /**
     * Finds the credential type for the feature information
     * @return the credential type. The default value is none.
     */
    protected String findCredentialType() {
        if (_featureDef != null) {
            // The cast throws ClassCastException if the "credentials" attribute holds a non-String
            // value.
            String credType = (String)_featureDef.getAttributeValue("credentials");
            return credType == null ? DEFAULT_CREDENTIAL_TYPE : credType;
        }
        return DEFAULT_CREDENTIAL_TYPE;
    }

    /**
     * Without a definition the empty list makes the constraint loop run zero times.
     */
    protected List getConstraints() {
        if (_featureDef == null) {
            return Collections.emptyList();
        } else {
            return _featureDef.getConstraints();
        }
    }

    protected FeatureDefinition getFeatureDefinition() {
        return _featureDef;
    }

    protected FeatureReferenceDefinition getFeatureReferenceDefinition() {
        return _featureRefDef;
    }

    /**
     * Non-framework features are unavailable once the current lifecycle state sits at or past the
     * fifth state name in the list. Otherwise every constraint must evaluate true, and the loop
     * stops at the first false. A current state missing from the list gives -1 and so passes the
     * state check. Framework features skip both checks, but missing content makes the result false
     * in every case.
     */
    protected boolean isConstraintsSatisfied() {
        boolean result = true;
        if (!frameworkFeature) {
            List stateList = Arrays.asList(LifeCycleStateModel.APPLICATION_LIFECYCLE_STATE_NAMES);
            if (stateList.indexOf(FeatureContextManagerFactory.getInstance()
                                                              .getCurrentState()) >= stateList.indexOf(LifeCycleStateModel.APPLICATION_LIFECYCLE_STATE_NAMES[4])) {
                return false;
            } else {
                for (Iterator i = getConstraints().iterator(); i.hasNext() && result;) {
                    ConstraintDefinition cd = (ConstraintDefinition)i.next();
                    result &= cd.evaluateConstraint();
                }
            }
        }
        return result && this.featureContent != null;
    }

    /**
     * Returns bit flags: 1 when the listener carries LoginFeature, 1 and 2 (value 3) when it
     * carries RawLoginFeature. An empty listener class name, or one that cannot be loaded, gives
     * 0.
     */
    private static int _determineLoginFeature(String listenerClass) {
        int loginFeatureType = 0;

        if (Utility.isNotEmpty(listenerClass)) {
            try {
                Class<?> cls = Utility.loadClass(listenerClass);
                if (cls.isAnnotationPresent(LoginFeature.class)) {
                    loginFeatureType |= 1;
                }
                if (cls.isAnnotationPresent(RawLoginFeature.class)) {
                    loginFeatureType |= 1;
                    loginFeatureType |= 2;
                }
            } catch (ClassNotFoundException e) {
                // The listener class may not be on the class path; skip the custom login feature check.
                if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureInformation.class, "_determineLoginFeature",
                              "Unable to load listener class {0} on the application class path, skipping check for custom login feature.",
                              new Object[] { listenerClass });
                }
            }
        }
        return loginFeatureType;
    }

    /**
     * Volatile so the double-checked lock in getClassPath publishes the array safely.
     */
    private volatile String[] _classPath = null;
    /**
     * Null for framework features and when the constructor received no definition.
     */
    private FeatureDefinition _featureDef;
    private FeatureReferenceDefinition _featureRefDef;

    // Channel id assigned to each feature id; keeps channel ids unique across features.
    private static Map<String, Integer> _sFeatureIdToChannelId = new HashMap<>();
}
