package oracle.adfmf.framework;

import oracle.adfmf.java.beans.PropertyChangeEvent;

/**
 * #{applicationScope}: one per application, shared by every feature, so its changes are queued
 * for every feature. Its "configuration" entry holds the adf-config.xml properties.
 */
public class ApplicationScope extends ManagedBeanAwareScope {
    private static final long serialVersionUID = 1L;

    public ApplicationScope(String scopeName) {
        super(scopeName);
        put(AdfConfigProperties.EL_NODE_NAME, AdfConfigProperties.getInstance(), false);
    }

    @Override
    protected void enqueueChange(PropertyChangeEvent pce) {
        EmbeddedFeatureContextManager fcm = (EmbeddedFeatureContextManager) FeatureContextManagerFactory.getInstance();
        if (fcm != null)
            fcm.addApplicationPropertyChangeEvent(pce);
    }
}
