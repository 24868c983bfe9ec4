package oracle.adfmf.framework.api;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;

/**
 * Performance monitoring view of the running application.
 */
public class PerfMon {
    public PerfMon() {
    }

    /**
     * The application information, or null before the runtime has it.
     */
    public ApplicationInformation getApplicationInformation() {
        FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
        return fcm == null ? null : fcm.getApplicationInformation();
    }
}
