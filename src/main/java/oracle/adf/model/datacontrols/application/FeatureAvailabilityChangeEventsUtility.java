package oracle.adf.model.datacontrols.application;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.java.beans.ProviderChangeEvent;

/**
 * Tells the pages that the set of available features changed.
 */
public class FeatureAvailabilityChangeEventsUtility {
    private FeatureAvailabilityChangeEventsUtility() {
    }

    /**
     * Queues a refresh of the "features" provider of ApplicationFeatures on the page of the
     * feature attached to this thread.
     */
    public static void fireApplicationFeatureProviderRefreshEvent() {
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        efc.getDataChangeManager().enqueueContextEvent(AdfmfJavaUtilities.getActiveContextId(),
                                                       new ProviderChangeEvent("update", "features", null,
                                                                               ApplicationFeatures.getInstance().getFeatures()));
    }
}
