/*
 * Turns an application request into a handler and its outcome into a response addressed back to
 * the request. When processed, the handler calls the named class method through Utility.invoke and
 * wraps the result. getErrorResponse builds the same kind of response, carrying an exception
 * instead of a result. Both kinds of response get their header from _newResponse, which numbers
 * responses from one shared static counter and correlates each with the request's reference id.
 * The method is looked up separately only to read its annotations; that lookup never performs the
 * call.
 */
package oracle.adfmf.framework.contract.adf;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextAccessor;
import oracle.adfmf.framework.contract.adf.application.DisableBackgroundFlush;
import oracle.adfmf.framework.contract.adf.application.ReconcileResponse;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfHeader;
import oracle.adfmf.framework.message.adf.AdfRequestHandler;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Builds the handler that carries out an application request, and the responses it sends back.
 * The handler calls the named method through Utility.invoke and honours the method annotations
 * DisableBackgroundFlush (no background flush while it runs) and ReconcileResponse (the queued
 * data change events go back with the response).
 */
public class AdfMessageHandlerFactory {
    /**
     * Private, so the class is used only through its static methods.
     */
    private AdfMessageHandlerFactory() {
    }

    public static AdfRequestHandler getAdfRequestHandler(final AdfApplicationRequest request,
                                                         Class<? extends FeatureContext> contextClass) {
        return new AdfRequestHandler() {
            public AdfResponse process(FeatureContextAccessor context) {
                // The lookup matches on name only, so the annotations come from the first public
                // method of that name in getMethods order; parameter types are not compared. It is
                // null when the class cannot be loaded or has no public method of that name, and
                // then neither annotation applies.
                Method m = _findMethod(request.getClassname(), request.getMethod());
                boolean disableFlush = m != null && m.isAnnotationPresent(DisableBackgroundFlush.class);
                EmbeddedFeatureContextManager efcm = EmbeddedFeatureContextManager.getInstance();
                // The disable request is made before the call, and the finally block re-enables
                // only when this call disabled, so the two requests stay paired even when the
                // invocation throws.
                if (disableFlush)
                    efcm.requestDisableBackgroundFlush();
                try {
                    Object result = Utility.invoke(request.getClassname(), request.getMethod(), request.getParams());
                    // A Throwable returned as the result is taken as the failure of the call and
                    // thrown out of process instead of being sent back as a value.
                    if (result instanceof Throwable)
                        throw Utility.getOrCreateAdfException((Throwable) result);
                    AdfResponse response = _newResponse(request, result, null);
                    // createDataChangeEvent empties the event queue of the feature attached to
                    // this thread and returns null when that queue is empty, so the response can
                    // carry a null event.
                    if (m != null && m.isAnnotationPresent(ReconcileResponse.class))
                        response.setDataChangeEvent(DataChangeManager.createDataChangeEvent());
                    return response;
                } finally {
                    if (disableFlush)
                        efcm.requestEnableBackgroundFlush();
                }
            }
        };
    }

    public static AdfResponse getErrorResponse(AdfApplicationRequest request, AdfException exception) {
        // Checking the level first avoids building the argument array when FINE logging is off.
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, AdfMessageHandlerFactory.class, "getErrorResponse",
                      "Request {0} failed: {1}", new Object[] { request, exception });
        }
        return _newResponse(request, null, exception);
    }

    private static AdfResponse _newResponse(AdfApplicationRequest request, Object result, AdfException exception) {
        // The feature index is copied so the response goes to the feature that sent the request,
        // and incrementAndGet gives each response its own id starting at 1, even across threads.
        AdfHeader header = new AdfHeader(request.getHeader().getFeatureIndex(), _sNextId.incrementAndGet());
        // The request's reference id becomes the correlation id, which is what ties this response
        // to its request.
        header.setCorrelationId(request.getHeader().getReferenceId());
        AdfResponse response = new AdfResponse(header, result, exception);
        // Responses are complete when built, so they are marked ready at once.
        response.setResponseReady(true);
        return response;
    }

    /**
     * Returns the first public method, inherited ones included, whose name equals the given name,
     * or null when none matches or the class is missing.
     */
    private static Method _findMethod(String classname, String method) {
        try {
            for (Method m : Utility.loadClass(classname).getMethods()) {
                if (m.getName().equals(method))
                    return m;
            }
        } catch (ClassNotFoundException e) {
            // Utility.invoke reports the missing class
        }
        return null;
    }

    /**
     * Shared by every response built here; it starts at 0, and after Integer.MAX_VALUE increments
     * it wraps to Integer.MIN_VALUE.
     */
    private static final AtomicInteger _sNextId = new AtomicInteger();
}
