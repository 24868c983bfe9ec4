/*
 * Assembles the runtime application information from the parsed application metadata.
 * Application-level attributes are copied across directly, and the config attributes are copied
 * only when a config definition exists. The feature list starts with the framework startup
 * features, followed by each feature reference that resolves to a feature definition. Each feature
 * is indexed by its position, and the credential store key of each resolved feature is registered.
 * A static, thread-safe map keeps class path lists per folder; callers fill it and clear it
 * themselves.
 */
package oracle.adfmf.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.adfmf.Constants;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.AdfmfConfigDefinition;
import oracle.adfmf.container.metadata.shell.ApplicationDefinition;
import oracle.adfmf.container.metadata.shell.application.FeatureReferenceDefinition;
import oracle.adfmf.container.metadata.shell.feature.FeatureDefinition;
import oracle.adfmf.framework.ApplicationInformationImpl;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;

/**
 * Builds the application information from the installed application: adfmf-application.xml, its
 * featureReference elements (each resolved to the feature of a FAR's maf-feature.xml) and the
 * framework features. Also keeps the class paths computed per folder.
 */
public class EmbeddedApplicationInformation {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private EmbeddedApplicationInformation() {
    }

    /**
     * Reads the application information from disk. Each feature is associated with its credential
     * store key, so secured features find their login feature and authentication platform.
     */
    public static ApplicationInformationImpl newInstance() {
        ApplicationDefinition ad = ContainerMetaDataManager.getApplicationDefinition();
        ApplicationInformationImpl ai = new ApplicationInformationImpl();
        ai.setId(ad.getId());
        ai.setName(ad.getName());
        ai.setVendor(ad.getVendor());
        ai.setVersion(ad.getVersion());
        ai.setListenerClass(ad.getListenerClass());
        ai.setNavbarDisplayedAtStartup(ad.isNavbarDisplayedAtStartup());
        ai.setHideShowNavbarMenuEnabled(ad.isHideShowNavbarMenuEnabled());
        ai.setSpringboardEnabled(ad.isSpringboardEnabled());
        ai.setToggleSpringboardEnabled(ad.isToggleSpringboardEnabled());
        ai.setSpringboardFeature(ad.getSpringboardFeature());
        ai.setSpringboardType(ad.getSpringboardType());
        ai.setSpringboardWidth(ad.getSpringboardWidth());
        ai.setAnimateSpringboard(ad.isAnimateSpringboard());
        ai.setShowSpringboardAtStartup(ad.isShowSpringboardAtStartup());
        ai.setServerSSLCertificateExtension(ad.getServerSSLCertificateExtension());
        ai.setClientSSLCertificateExtension(ad.getClientSSLCertificateExtension());
        ai.setEMMAppConfigProperties(ad.getEMMAppConfigProperties());

        AdfmfConfigDefinition config = ContainerMetaDataManager.getAdfmfConfigDefinition();
        // When there is no config definition, legacy back, fullscreen layout and AMX tag handling
        // keep the defaults of a new ApplicationInformationImpl.
        if (config != null) {
            ai.setLegacyBack(config.getLegacyBack());
            ai.setFullscreenLayout(config.getFullscreenLayout());
            ai.setAmxTagHandling(config.getAmxTagHandling());
        }

        // framework features take the first channels, the referenced features follow in order
        List<EmbeddedFeatureInformation> features = new ArrayList<EmbeddedFeatureInformation>();
        String[] fwFeatures = Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES;
        for (int i = 0; i < fwFeatures.length; i++) {
            features.add(new EmbeddedFeatureInformation(i, fwFeatures[i]));
        }
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        // Reference indexes continue after the framework features; for example, with three
        // framework features the first reference gets index 3.
        int index = fwFeatures.length;
        for (XmlAnyDefinition ref : ad.getFeatureReferences()) {
            // The index is advanced before the definition is looked up, so a missing feature
            // leaves a gap: with references A, B and C where B is missing, A gets 3 and C gets 5.
            FeatureReferenceDefinition frd = new FeatureReferenceDefinition(ref, index++);
            FeatureDefinition fd = ContainerMetaDataManager.getFeatureDefinitionById(frd.getRefId());
            if (fd == null) {
                // The check keeps the warning text from being built when WARNING is not logged.
                if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                    Trace.logWarning(Utility.FrameworkLogger, EmbeddedApplicationInformation.class, "newInstance",
                                     "No feature definition for featureReference " + frd.getRefId());
                }
                continue;
            }
            EmbeddedFeatureInformation fi = new EmbeddedFeatureInformation(fd, frd);
            // The last argument is true only when the feature has a nonzero login feature type.
            AuthenticationPlatformUtility.associateFeatureIdAndCredentialStoreKey(fi.getId(), fi.getCredentialStoreKey(),
                                                                                  fi.getLoginFeatureType() != 0);
            features.add(fi);
            // Only resolved references go into the id and name arrays, so those arrays have
            // fwFeatures.length fewer entries than the feature list.
            ids.add(fi.getId());
            names.add(fi.getName());
        }
        ai.setFeatures(features);
        ai.setAllFeatureIds(ids.toArray(new String[ids.size()]));
        ai.setAllFeatureNames(names.toArray(new String[names.size()]));
        return ai;
    }

    /**
     * @return the class path cached for the folder, or null.
     */
    public static List<String> getClassPaths(String dir) {
        // ConcurrentHashMap throws NullPointerException for a null folder.
        return _sClassPaths.get(dir);
    }

    public static void putClassPaths(String dir, List<String> classPaths) {
        // Replaces any list already stored for the folder and keeps the caller's list itself, not
        // a copy; a null folder or list throws NullPointerException.
        _sClassPaths.put(dir, classPaths);
    }

    public static void clearClasspathCache() {
        // Drops the lists for every folder, so the next getClassPaths returns null until
        // putClassPaths is called again.
        _sClassPaths.clear();
    }

    private static final Map<String, List<String>> _sClassPaths = new ConcurrentHashMap<String, List<String>>();
}
