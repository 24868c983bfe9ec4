/*
 * Singleton behind the application-features data control that turns each call into a request to
 * the native side. Feature listing and lookup go through InternalUtility. Navigation, springboard
 * display and feature resets go through EmbeddedToNativeRequest. The icon badge is read and
 * written through a named container handler. The only state is a flag recording whether this
 * object last showed or hid the springboard.
 */
package oracle.adf.model.datacontrols.application;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.request.EmbeddedToNativeRequest;

/**
 * The "ApplicationFeatures" data control: the application's features and navigation between them.
 */
public class ApplicationFeatures {
    private ApplicationFeatures() {
    }

    public static ApplicationFeatures getInstance() {
        // The one instance is created when the class loads, so every caller shares the same
        // springboard flag.
        return INSTANCE;
    }

    /**
     * The available application features.
     */
    public FeatureInformation[] getFeatures() {
        return InternalUtility.getVisibleFeatures();
    }

    public boolean isValidFeatureId(String featureId) {
        try {
            return InternalUtility.getFeatureById(featureId) != null;
        } catch (AdfException e) {
            // A failed lookup is reported as an invalid id and is not passed on to the caller.
            return false;
        }
    }

    public void gotoFeature(String featureId) {
        EmbeddedToNativeRequest.gotoFeature(featureId);
    }

    public void gotoDefaultFeature() {
        gotoFeature(EmbeddedFeatureContextManager.getInstance().getDefaultFeatureContextId());
    }

    public void gotoSpringboard() {
        EmbeddedToNativeRequest.gotoSpringboard();
    }

    /**
     * Shows the springboard when this data control last hid it (or never showed it), else hides it.
     */
    public synchronized void toggleSpringboard() {
        if (springboardShown)
            EmbeddedToNativeRequest.hideSpringboard();
        else
            EmbeddedToNativeRequest.showSpringboard();
        // The flag flips after each request, so the first call shows, the second hides and the
        // third shows again; gotoSpringboard does not change the flag.
        springboardShown = !springboardShown;
    }

    public void resetFeature(String featureId) {
        EmbeddedToNativeRequest.resetFeature(featureId, false);
    }

    public void resetFeature(String featureId, Boolean gotoTheFeature) {
        // Unboxing throws NullPointerException when the flag is null.
        EmbeddedToNativeRequest.resetFeature(featureId, gotoTheFeature.booleanValue());
    }

    public Integer getApplicationIconBadgeNumber() {
        return (Integer) AdfmfContainerUtilities.invokeContainerMethod(HANDLER, "getApplicationIconBadgeNumber",
                                                                       new Object[0]);
    }

    public void setApplicationIconBadgeNumber(Integer badge) {
        AdfmfContainerUtilities.invokeContainerMethod(HANDLER, "setApplicationIconBadgeNumber", new Object[] { badge });
    }

    private static final String HANDLER = "oracle.adfmf.framework.api.AdfmfContainerUtilitiesHandler";
    private static final ApplicationFeatures INSTANCE = new ApplicationFeatures();
    private boolean springboardShown;
}
