package oracle.adfmf.framework.message.adf;

import oracle.adfmf.framework.FeatureContextAccessor;

/**
 * Carries out one request in the feature context it was sent to.
 */
public interface AdfRequestHandler {
    AdfResponse process(FeatureContextAccessor context);
}
