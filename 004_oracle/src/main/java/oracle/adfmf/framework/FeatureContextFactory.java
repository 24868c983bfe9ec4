/*
 * Chooses a FeatureContext subclass from the channel side that Utility reports (1 gives the native
 * type, 0 the embedded type, any other value none), then loads it by class name and calls its
 * constructor taking the manager, the boxed channel index, the id and the name. A failure to load
 * or construct is logged, its stack trace printed, and the method returns null instead of
 * throwing. When FINE performance capture is on, a Monitor times the call and records its
 * observation in the finally block, on success or failure alike.
 */
package oracle.adfmf.framework;

import java.lang.reflect.Constructor;
import java.util.logging.Level;

import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * This class assumes the responsibility of creating a FeatureContext based on the platform.
 *
 */
 public class FeatureContextFactory {

    protected static FeatureContext sFeatureContext = null;

    /**
     * Creates the FeatureContext matching the channel side, or returns null if it cannot be created.
     */
    public static FeatureContext createFeatureContext(final FeatureContextManager fcm, final int channel, final String id, final String name) {

        Monitor durationMonitor = null;

        if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINE)) {
            durationMonitor = MonitorFactory.getInstance().getMonitor("FeatureContextFactory.createFeatureContext", id, Level.FINE, 
                                                                      "framework.initialization.FeatureContextFactory.createFeatureContext");
            durationMonitor.start();
        }

        try {
            String fcType;
            switch (Utility.getChannelSide()) {
            case 1: {
                fcType = FeatureContext.NATIVE_FC_TYPE;
                break;
            }
            case 0: {
                fcType = FeatureContext.EMBEDDED_FC_TYPE;
                break;
            }
            // An unknown side leaves fcType null, so the emptiness check fails and the method
            // falls through to return null.
            default:
                fcType = null;
            }
            if (!Utility.isEmpty(fcType)) {

                try {
                    // The lookup below asks for Integer.class, and getDeclaredConstructor matches
                    // declared parameter types exactly, so the channel is boxed to fit a
                    // constructor taking Integer rather than int.
                    final Integer index = new Integer(channel);
                    final Constructor c = Class.forName(fcType).getDeclaredConstructor(new Class[] { FeatureContextManager.class, 
                                                                                                     Integer.class, String.class, String.class });
                    return (FeatureContext)c.newInstance(fcm, index, id, name);
                } catch (final Exception e) {
                    if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                        Trace.logWarning(Utility.FrameworkLogger, FeatureContextFactory.class, "createFeatureContext", "oracle.adfmf.resource.SharedInfoBundle", 
                                         "ADF-MF-40012", new Object[] { e.getClass().getName() });
                        Trace.log(Utility.FrameworkLogger, Level.FINE, FeatureContextFactory.class, 
                                  "createFeatureContext", e.getLocalizedMessage());
                    }
                    e.printStackTrace();
                }
            }
        } finally {
            // The monitor exists only when capture was enabled above; otherwise there is nothing
            // to observe.
            if (durationMonitor != null) {
                durationMonitor.addObservation();
            }

        }
        return (null);
    }
    
}
