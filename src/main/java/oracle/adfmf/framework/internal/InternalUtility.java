package oracle.adfmf.framework.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.CommandLine;

/**
 * Framework-internal helpers: feature look-ups on the application information, preference key
 * rules, iteration over copies.
 */
public class InternalUtility {
    private InternalUtility() {
    }

    public static ApplicationInformation getApplicationInformation() {
        return FeatureContextManagerFactory.getInstance().getApplicationInformation();
    }

    /**
     * @throws AdfException when no feature has that id
     */
    public static FeatureInformation getFeatureById(String id) {
        return getFeatureById(getApplicationInformation(), id);
    }

    /**
     * @throws AdfException when no feature has that id
     */
    public static FeatureInformation getFeatureById(ApplicationInformation ai, String id) {
        if (ai != null && id != null) {
            for (Object o : ai.getFeatures()) {
                FeatureInformation fi = (FeatureInformation) o;
                if (id.equals(fi.getId()))
                    return fi;
            }
        }
        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11126", new Object[] { id });
    }

    /**
     * @throws AdfException when no feature has that name
     */
    public static FeatureInformation getFeatureByName(String name) {
        ApplicationInformation ai = getApplicationInformation();
        if (ai != null && name != null) {
            for (Object o : ai.getFeatures()) {
                FeatureInformation fi = (FeatureInformation) o;
                if (name.equals(fi.getName()))
                    return fi;
            }
        }
        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11126", new Object[] { name });
    }

    /**
     * The available application features (framework features left out).
     */
    public static FeatureInformation[] getVisibleFeatures() {
        return _features(false);
    }

    /**
     * The available application features shown on the springboard.
     */
    public static FeatureInformation[] getSpringboardFeatures() {
        return _features(true);
    }

    private static FeatureInformation[] _features(boolean springboardOnly) {
        List<FeatureInformation> result = new ArrayList<FeatureInformation>();
        ApplicationInformation ai = getApplicationInformation();
        if (ai != null) {
            for (Object o : ai.getFeatures()) {
                FeatureInformation fi = (FeatureInformation) o;
                if (fi.isAvailable() && !fi.isFrameworkFeature() && (!springboardOnly || fi.isShowOnSpringBoard()))
                    result.add(fi);
            }
        }
        return result.toArray(new FeatureInformation[result.size()]);
    }

    /**
     * A preference key can be reached through #{preferenceScope...} when each dot-separated part
     * is an identifier; a trailing dot (a branch) is allowed.
     */
    public static boolean isPrefKeyElAware(String key) {
        if (key == null || key.isEmpty())
            return false;
        String[] parts = (key.endsWith(".") ? key.substring(0, key.length() - 1) : key).split("\\.", -1);
        for (String part : parts) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0)))
                return false;
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i)))
                    return false;
            }
        }
        return true;
    }

    /**
     * Only leaf keys (not branches, which end with a dot) are stored in the native layer.
     */
    public static boolean isPrefKeyPersisted(String key) {
        return isPrefKeyElAware(key) && !key.endsWith(".");
    }

    public static String makePrefKeyEl(String key) {
        return "#{preferenceScope." + key + "}";
    }

    /**
     * An iterator over a copy of the keys of a map, so the map may change while it is used.
     */
    public static Iterator getIteratorCopy(Map map) {
        return new ArrayList(map.keySet()).iterator();
    }

    /**
     * An iterator over a copy of the collection, so the collection may change while it is used.
     */
    public static Iterator getIteratorCopy(Collection c) {
        return new ArrayList(c).iterator();
    }

    public static boolean isRunningInTestMode() {
        return CommandLine.isTestMode();
    }
}
