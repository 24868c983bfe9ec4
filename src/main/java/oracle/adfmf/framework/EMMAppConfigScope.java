/*
 * A lazily created singleton scope. getInstance builds it once under the class lock and fills it
 * from the container without firing events. Later updates through updateEMMConfigurationProperties
 * may fire events, which go to the application-wide queue.
 */
package oracle.adfmf.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * #{emmAppConfig}: the configuration values the device management server pushes to the app.
 * Filled from the container on first use and updated when the container reports changes.
 */
public class EMMAppConfigScope extends Scope {
    private static final long serialVersionUID = 1L;

    private EMMAppConfigScope() {
        super("emmAppConfig");
    }

    public static synchronized EMMAppConfigScope getInstance() {
        if (_sInstance == null) {
            _sInstance = new EMMAppConfigScope();
            // Any failure of the container request is logged at FINE and leaves the scope empty.
            // The instance is still kept, so later calls do not retry the request.
            try {
                Map<String, Object> props = EmbeddedToNativeRequest.getEMMConfigurationProperties();
                if (props != null)
                    _sInstance.updateEMMConfigurationProperties(new HashMap<String, Object>(props), false);
            } catch (Throwable t) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, EMMAppConfigScope.class, "getInstance",
                          "No EMM configuration from the container: " + t);
            }
        }
        return _sInstance;
    }

    public void updateEMMConfigurationProperties(HashMap<String, Object> properties, boolean fireEvents) {
        if (properties == null)
            return;
        for (Map.Entry<String, Object> e : properties.entrySet())
            put(e.getKey(), e.getValue(), fireEvents);
    }

    @Override
    protected void enqueueChange(oracle.adfmf.java.beans.PropertyChangeEvent pce) {
        // The values are shared by all features, so changes go to the application queue rather
        // than to one feature.
        EmbeddedFeatureContextManager.getInstance().addApplicationPropertyChangeEvent(pce);
    }

    private static EMMAppConfigScope _sInstance;
}
