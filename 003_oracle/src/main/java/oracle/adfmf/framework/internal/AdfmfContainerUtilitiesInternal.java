/*
 * Connects Java code to the native container in four ways: direct or background calls to container
 * handler methods, asynchronous JavaScript calls that block the caller until a callback answers,
 * reading resource files as text, and a registry of application-reset listeners. For an
 * asynchronous call, invokeAsyncContainerJavaScriptFunction registers a PendingContainerRequest in
 * the shared _sPendingRequests map under its generated ID, passes that ID to the JavaScript
 * function, then waits on the request. The success or failure callback later finds the request by
 * that ID, stores data on it and wakes the waiting thread. Registration must happen before the
 * JavaScript call and removal after the wait, so a late callback finds nothing and is ignored.
 */
package oracle.adfmf.framework.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;

import oracle.adf.model.datacontrols.device.BaseProxy;
import oracle.adfmf.config.client.Application;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.PendingContainerRequest;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class AdfmfContainerUtilitiesInternal {

    /**
     * Milliseconds, so 60*1000 gives 60000, the wait used by the five-argument
     * invokeAsyncContainerJavaScriptFunction.
     */
    private static final long DEFAULT_ASYNC_JS_TIMEOUT = 60*1000;   // 1 minute.

    /**
     * Carries the three call arguments to a pool thread; because run returns nothing, the handler
     * result is dropped, and an AdfException raised there stays on the pool thread instead of
     * reaching the code that queued the task.
     */
    private static class InvokeBackgroundRunnable implements Runnable {
        private String className;
        private String utilMethodName;
        private Object[] args;

        private InvokeBackgroundRunnable(String className, String utilMethodName, Object[] args) {
            super();
            this.className = className;
            this.utilMethodName = utilMethodName;
            this.args = args;
        }

        @Override
        public void run() {
            AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod(this.className, this.utilMethodName, this.args);
        }
    }

    /**
     * Returns as soon as the task is queued on the cached pool, so the caller gets neither the
     * result nor any failure of the container call.
     */
    public static void invokeContainerUtilitiesMethodInBackground(String className, String utilMethodName, Object[] args)
    throws AdfException {
        ThreadUtil.getInstance().getCachedThreadPool().execute(
            new InvokeBackgroundRunnable(className, utilMethodName, args)
        );
    }

    /**
     * Looks up the index of the feature context named "_EMBEDDED_TO_NATIVE_FEATURE_" on every call
     * and passes it with the class, method and arguments to BaseProxy; the start and end log lines
     * report the argument count, using 0 when args is null.
     */
    public static Object invokeContainerUtilitiesMethod(String className, String utilMethodName, Object[] args)
    throws AdfException {
        Object result = null;

        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(
                Utility.FrameworkLogger,
                Level.FINE,
                AdfmfContainerUtilitiesInternal.class,
                "invokeContainerUtilitiesMethod",
                "## Java: invokeContainerUtilitiesMethod " + utilMethodName + " with " +
                        (args != null ? args.length : 0) + " arguments.... started"
            );
        }
        // The catch covers the feature-context lookup as well as the handler call, so any
        // Throwable from either becomes the AdfException below.
        try {
            result = BaseProxy.invokeContainerHandlerMethod(
                         FeatureContextManagerFactory.getInstance().getFeatureContext(
                             "_EMBEDDED_TO_NATIVE_FEATURE_"
                         ).getIndex(),
                         className,
                         utilMethodName,
                         args
                     );
        }
        catch (Throwable t) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(
                    Utility.FrameworkLogger,
                    AdfmfContainerUtilitiesInternal.class,
                    "invokeContainerUtilitiesMethod",
                    "oracle.adfmf.resource.CDCErrorBundle",
                    "ADF-MF-11121",
                    new Object[] { utilMethodName, t.getClass().getName() }
                );
                // Logged at FINE but only reached when SEVERE logging is enabled, since it sits
                // inside that check.
                Trace.log(
                    Utility.FrameworkLogger,
                    Level.FINE,
                    AdfmfContainerUtilitiesInternal.class,
                    "invokeContainerUtilitiesMethod",
                    t.getLocalizedMessage()
                );
            }
            // The message arguments hold the method name and the original Throwable, so the cause
            // is carried into the error text.
            throw new AdfException(
                "ERROR",
                "oracle.adfmf.resource.CDCErrorBundle",
                "ADF-MF-11121",
                new Object[] { utilMethodName, t }
            );
        }
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(
                Utility.FrameworkLogger,
                Level.FINE,
                AdfmfContainerUtilitiesInternal.class,
                "invokeContainerUtilitiesMethod",
                "## Java: invokeContainerUtilitiesMethod " + utilMethodName + " with " +
                        (args != null ? args.length : 0) + " arguments..... complete"
            );
        }
        return(result);
    }
  
    /**
     * Shared by the three success overloads, which are the container's callback entry points. An
     * ID with no registered request, for example after the waiter timed out and removed it, is
     * only logged at FINEST. Any Throwable is printed to the console rather than rethrown, so
     * nothing propagates back to the callback's caller.
     */
    private static void performAsyncContainerJavaScriptFunctionResponseSuccess(String id, Object args) {
        try {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(
                    Utility.FrameworkLogger,
                    Level.FINEST,
                    AdfmfContainerUtilities.class,
                    "asyncContainerJavaScriptFunctionResponseSuccess",
                    "invoked"
                );
            }
            PendingContainerRequest r = getPendingRequest(id);
            if (r == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(
                        Utility.FrameworkLogger,
                        Level.FINEST,
                        AdfmfContainerUtilities.class,
                        "asyncContainerJavaScriptFunctionResponseSuccess",
                        "but could not find the pending request"
                    );
                }
                return;
            }
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(
                    Utility.FrameworkLogger,
                    Level.FINEST,
                    AdfmfContainerUtilities.class,
                    "asyncContainerJavaScriptFunctionResponseSuccess",
                    "pending request - ID: {0}, Class: {1}, Args: {2}",
                    new Object[]{r.getId(), r.getReturnClass().getName(), args}
                );
            }
            // JSON payloads are turned into the request's return class, so a JSONObject with
            // returnClass Foo becomes JSONBeanSerializationHelper.fromJSON(Foo.class, args); a
            // String payload is stored unchanged whatever returnClass is.
            if((args instanceof JSONObject) || (args instanceof JSONArray)) {
                r.setData(JSONBeanSerializationHelper.fromJSON(r.getReturnClass(), args));
            } else {
                r.setData(args);
            }
            // Must follow setData so the woken thread in invokeAsyncContainerJavaScriptFunction
            // reads the stored data.
            r.unblockThread();
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(
                    Utility.FrameworkLogger,
                    Level.FINEST,
                    AdfmfContainerUtilities.class,
                    "asyncContainerJavaScriptFunctionResponseSuccess",
                    "complete - {0}",
                    new Object[]{r.getData()}
                );
            }
        }
        catch(Throwable throwable) {
            // ensure we alert the console
            throwable.printStackTrace();
        }
    }

    public static void asyncContainerJavaScriptFunctionResponseSuccess(String id, JSONObject args) {
        performAsyncContainerJavaScriptFunctionResponseSuccess(id, args);
    }
    
    public static void asyncContainerJavaScriptFunctionResponseSuccess(String id, JSONArray args) {
        performAsyncContainerJavaScriptFunctionResponseSuccess(id, args);
    }

    public static void asyncContainerJavaScriptFunctionResponseSuccess(String id, String args) {
        performAsyncContainerJavaScriptFunctionResponseSuccess(id, args);
    }

    /**
     * Stores the failure on the pending request in a form the waiter can tell apart: a String "bad
     * input" becomes an AdfException with that message, an Integer 42 becomes an AdfException with
     * message "Error code: 42", and a JSONObject is deserialized into the return class. Any other
     * type leaves the request data as it was before the thread is unblocked.
     */
    private static void performAsyncContainerJavaScriptFunctionResponseFailed(String id, Object error) {
        try  {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(
                    Utility.FrameworkLogger,
                    Level.FINEST,
                    AdfmfContainerUtilities.class,
                    "asyncContainerJavaScriptFunctionResponseFailed",
                    "invoked"
                );
            }
            PendingContainerRequest r = getPendingRequest(id);
            if (r == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(
                        Utility.FrameworkLogger,
                        Level.FINEST,
                        AdfmfContainerUtilities.class,
                        "asyncContainerJavaScriptFunctionResponseFailed",
                        "but could not find the pending request"
                    );
                }
                return;
            }
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(
                    Utility.FrameworkLogger,
                    Level.FINEST,
                    AdfmfContainerUtilities.class,
                    "asyncContainerJavaScriptFunctionResponseFailed",
                    "pending request - {0}",
                    new Object[]{r.getId()}
                );
            }
            // A JSONObject error is converted like a success payload, so the waiter rethrows it
            // only when the deserialized object is an AdfException; otherwise it is returned as an
            // ordinary result.
            if(error instanceof JSONObject) {
                r.setData(JSONBeanSerializationHelper.fromJSON(r.getReturnClass(), error));
            } else if(error instanceof String) {
                r.setData(new AdfException((String)error, "ERROR"));
            } else if(error instanceof Integer) {
                r.setData(new AdfException("Error code: " + error, "ERROR"));
            }
            r.unblockThread();
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(
                    Utility.FrameworkLogger,
                    Level.FINEST,
                    AdfmfContainerUtilities.class,
                    "asyncContainerJavaScriptFunctionResponseFailed",
                    "complete"
                );
            }
        }
        catch(Throwable throwable) {
            // ensure we alert the console
            throwable.printStackTrace();
        }
    }
 
    public static void asyncContainerJavaScriptFunctionResponseFailed(String id, String message) {
        performAsyncContainerJavaScriptFunctionResponseFailed(id, message);
    }
    
    /**
     * Boxing to Integer sends the code down the Integer branch of the shared failure handler.
     */
    public static void asyncContainerJavaScriptFunctionResponseFailed(String id, int errorCode) {
        performAsyncContainerJavaScriptFunctionResponseFailed(id, Integer.valueOf(errorCode));
    }

    public static void asyncContainerJavaScriptFunctionResponseFailed(String id, JSONObject error) {
        performAsyncContainerJavaScriptFunctionResponseFailed(id, error);
    }

    /**
     * Uses the 60000 ms default wait.
     */
    public static Object invokeAsyncContainerJavaScriptFunction(String commId, String feature, String fn, Object[] args, Class returnClass)
    throws AdfException {
        return(invokeAsyncContainerJavaScriptFunction(commId, feature, fn, args, returnClass, DEFAULT_ASYNC_JS_TIMEOUT));
    }
            
    /**
     * Invokes a JavaScript function in the container and waits for its asynchronous response.
     * 
     * @param commId communication feature ID
     * @param feature target feature ID
     * @param fn JavaScript function name
     * @param args function arguments
     * @param returnClass class the response is deserialized into
     * @param timeout maximum wait in milliseconds
     * @return the response data
     */
    public static Object invokeAsyncContainerJavaScriptFunction(String commId, String feature, String fn, Object[] args, Class returnClass, long timeout)
    throws AdfException {
        // wait until the device is ready, this will block until the barrier is opened or, if ready, the method returns immediately
        Model.waitForDeviceReady();

        // in order to limit the JS -> Java communication to a single feature, we require that we check 
        // against the current feature ID - we want to prevent Js from one feature, making requests 
        // against another one
        String currentFeatureId = AdfmfJavaUtilities.getFeatureId();
        // we allow for a special known ID '_HIDDEN_BACKGROUND_FEATURE_' to be used as well.
        if((!commId.equals(currentFeatureId) && !commId.equals("_HIDDEN_BACKGROUND_FEATURE_")) || 
           (!feature.equals(currentFeatureId) && !feature.equals("_HIDDEN_BACKGROUND_FEATURE_"))) {
            // Both commId and feature must each equal the current feature ID or
            // "_HIDDEN_BACKGROUND_FEATURE_"; for example, with current feature "A", commId "A" and
            // feature "B" is rejected. The check throws before any request is registered, so a
            // rejected call leaves no entry in the map.
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(
                    Utility.FrameworkLogger,
                    AdfmfContainerUtilities.class,
                    "invokeAsyncContainerJavaScriptFunction",
                    "oracle.adfmf.resource.CDCErrorBundle",
                    "ADF-MF-11148",
                    new Object[]{commId, feature}
                );
            }
            throw new AdfException("Access violation", "ERROR");
        }
        // The new request supplies the ID that the JavaScript side must echo back to the success
        // or failure callback.
        PendingContainerRequest request = new PendingContainerRequest();
        // The JavaScript function receives commId and the request ID ahead of the caller's
        // arguments, so args {x, y} are sent as {commId, id, x, y}.
        Object[] rArgs = prepend(new Object[]{commId, request.getId()}, args);
        Object result = null;
        
        request.setReturnClass(returnClass);
        // Registered before the JavaScript call so that a callback arriving before blockThread is
        // reached can still find the request.
        addPendingRequest(request);
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            Trace.log(
                Utility.FrameworkLogger,
                Level.FINEST,
                AdfmfContainerUtilities.class,
                "invokeAsyncContainerJavaScriptFunction",
                "Invoked for {0}, waiting max of {1} ms",
                new Object[]{fn, Long.valueOf(timeout)}
            );
        }
        AdfmfContainerUtilities.invokeContainerJavaScriptFunction(feature, fn, rArgs);
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            Trace.log(
                Utility.FrameworkLogger,
                Level.FINEST,
                AdfmfContainerUtilities.class,
                "invokeAsyncContainerJavaScriptFunction",
                "is back"
            );
        }
        // Waits up to timeout milliseconds for a callback to call unblockThread on this request.
        request.blockThread(timeout);

        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            Trace.log(
                Utility.FrameworkLogger,
                Level.FINEST,
                AdfmfContainerUtilities.class,
                "invokeAsyncContainerJavaScriptFunction",
                "has a response"
            );
        }
        // Removed whatever the outcome, so a callback arriving after a timeout finds no request
        // and is ignored.
        removePendingRequest(request);
        // The request counts as answered when it is complete or holds data. Data that is an
        // AdfException, such as one built by the failure callback, is thrown to the caller; any
        // other data, possibly null for a completed request, is returned. Otherwise the wait ran
        // out and a timeout AdfException is thrown.
        if(request.isComplete() || request.getData() != null) {
            if(request.getData() instanceof AdfException) {
                throw (AdfException)request.getData();
            } else {
                result = request.getData();
            }
        } else {
            throw new AdfException("Request timed out", "ERROR");
        }
        request = null;
        return(result);
    }

    /**
     * Resolves resourcePath against the directory from getDirectoryPathRoot(1) when
     * isDocumentDirectory is true, or against the active application root otherwise, and returns
     * the whole file as one string.
     */
    public static String fetchResourceFileContent(String resourcePath, boolean isDocumentDirectory)
    throws AdfException {
        String result = null;

        try {
            String fullPath =
                (isDocumentDirectory ? AdfmfJavaUtilities.getDirectoryPathRoot(1) : Application.getInstance().getActiveApplicationRootDirectory()) +
                File.separator +
                resourcePath;

            Scanner scanner = new Scanner(new File(fullPath));
            try {
                // The "\\Z" delimiter matches only at end of input, so next() returns the entire
                // file as a single token; an empty file has no token, and next() then throws
                // NoSuchElementException.
                result = scanner.useDelimiter ("\\Z").next();
            }
            finally {
                // Closing in finally releases the file even when next() throws.
                scanner.close();
            }
        }
        catch (FileNotFoundException fnfe) {
            // A missing file and an empty file both surface to the caller as AdfException wrapping
            // the original exception.
            throw new AdfException(fnfe);
        }
        catch (NoSuchElementException nsee) {
            throw new AdfException(nsee);
        }

        return(result);
    }

    /**
     * Returns a new array with the elements of a followed by those of b; neither input is
     * modified.
     */
    private static Object [] prepend(Object [] a, Object [] b) {
        Object [] c = new Object[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            c[a.length + i] = b[i];
        }
        return(c);
    }

    /**
     * All three accessors synchronize on the class, which is the only guard on the shared HashMap
     * across calling and callback threads.
     */
    protected static synchronized void addPendingRequest(PendingContainerRequest r) {
        _sPendingRequests.put(r.getId(), r);
    }

    protected static synchronized PendingContainerRequest getPendingRequest(String id) {
        return(_sPendingRequests.get(id));
    }

    protected static synchronized void removePendingRequest(PendingContainerRequest r) {
        _sPendingRequests.remove(r.getId());
    }

    /**
     * Maps each request ID to its waiting request; entries live from registration until removal
     * after the wait.
     */
    private static Map<String, PendingContainerRequest> _sPendingRequests = new HashMap<String, PendingContainerRequest>();

    /**
     * Receives applicationReset when notifyApplicationResetListeners runs; the listener set is
     * shared by all callers.
     */
    public static abstract class ApplicationResetListener {
        public abstract void applicationReset();
    }

    /**
     * A null listener is ignored. Being a HashSet, the registry keeps one entry for listeners that
     * are equal, so adding the same instance twice notifies it once.
     */
    public static synchronized void addApplicationResetListener(ApplicationResetListener listener) {
        if (listener != null) {
            synchronized (_sAppResetListners) {
                _sAppResetListners.add(listener);
            }
        }
    }

    /**
     * Listeners are called in HashSet iteration order, which is not insertion order, while the set
     * lock is held. A listener registering another listener from inside applicationReset would
     * change the set during this iteration, and HashSet iteration throws
     * ConcurrentModificationException in that case.
     */
    public static void notifyApplicationResetListeners() {
        synchronized (_sAppResetListners) {
            for (ApplicationResetListener listener : _sAppResetListners) {
                listener.applicationReset();
            }
        }
    }

    /**
     * Guarded by its own monitor in both addApplicationResetListener and
     * notifyApplicationResetListeners.
     */
    private static final Set<ApplicationResetListener> _sAppResetListners = new HashSet<ApplicationResetListener>();
}
