/*
 * Serves as a front end for calls that arrive by class and method name, as processBatchRequests
 * shows by handing each request's class, method and parameters to Utility.invoke. Most of its
 * methods work on the per-feature MafElContext from EmbeddedFeatureContextManager: they read and
 * write EL values, invoke method expressions, switch the current binding container, and load
 * resource bundles as EL variables. Code that touches EL or the data change queues takes
 * GlobalLocks "ELandDCEGlobalLock" and releases it in a finally block. Changes to bindings and
 * managed bean definitions are reported by queueing PropertyChangeEvents on the feature's
 * DataChangeManager. The static state is a primitive-name lookup table and a one-count latch, and
 * that latch must be released by deviceIsReady for waitForDeviceReady to succeed.
 */
package oracle.adfmf.framework.api;

import static oracle.adfmf.util.Utility.FrameworkLogger;
import static oracle.adfmf.util.Utility.PerformanceMonitorCaptured;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.el.MethodExpression;
import javax.el.MethodInfo;
import javax.el.MethodNotFoundException;
import javax.el.ValueExpression;

import oracle.adfmf.bindings.dbf.AmxBindingContainer;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.framework.AmxFlattener;
import oracle.adfmf.framework.CountDown;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.Scope;
import oracle.adfmf.framework.TaskFlowUtilities;
import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.framework.contract.adf.NameValuePair;
import oracle.adfmf.framework.contract.adf.application.ReconcileResponse;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.performance.MonitorId;
import oracle.adfmf.performance.Story;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XliffResourceBundle;
import oracle.adfmf.util.logging.Trace;

public class Model {

  /**
   * Maps primitive and void type names to their Class objects, so that names such as "int" resolve
   * to Integer.TYPE without going through name-based class loading.
   */
  private static final Map<String, Object> primitiveClasses = new HashMap<String, Object>();

  static {
    primitiveClasses.put("boolean", Boolean.TYPE);
    primitiveClasses.put("byte", Byte.TYPE);
    primitiveClasses.put("short", Short.TYPE);
    primitiveClasses.put("char", Character.TYPE);
    primitiveClasses.put("int", Integer.TYPE);
    primitiveClasses.put("long", Long.TYPE);
    primitiveClasses.put("float", Float.TYPE);
    primitiveClasses.put("double", Double.TYPE);
    primitiveClasses.put("void", Void.TYPE);
  }

  /**
   * Checks the primitive table first, so "double" yields Double.TYPE; any other name goes to
   * Utility.loadClass, and its ClassNotFoundException propagates to the caller.
   * evaluateMethodExpression uses this to resolve its declared return type and parameter types.
   */
  public static Class loadClassObj(final String name) throws ClassNotFoundException {

    if (primitiveClasses.containsKey(name)) {
      return (Class) primitiveClasses.get(name);
    }

    return Utility.loadClass(name);
  }

  /**
   * Latch with a count of one: deviceIsReady releases it, and waitForDeviceReady waits on it up to
   * the limit below.
   */
  private static final CountDown _deviceIsReady = new CountDown(1);
  /**
   * Wait limit passed to CountDown.attempt by waitForDeviceReady.
   */
  private static final long DEVICE_READY_TIMEOUT = 60000;

  public String ping() {
    if (FrameworkLogger.isLoggable(Level.FINE))
      Trace.log(FrameworkLogger, Level.FINE, Model.class, "ping", "Returning pong.");

    return "pong";
  }

  /**
   * The matching popPageFlowScope wraps TaskFlowUtilities.handleTaskFlowReturn in the same kind of
   * FINE-level monitor.
   */
  public void pushPageFlowScope() {

    MonitorUtil.monitorFunction("pushPageFlowScope", Level.FINE, "Navigation.pushPageFlowScope", 
        () -> TaskFlowUtilities.handleTaskFlowCall(true, false));
  }


  public void popPageFlowScope() {

    MonitorUtil.monitorFunction("popPageFlowScope", Level.FINE, "Navigation.popPageFlowScope", 
        () -> TaskFlowUtilities.handleTaskFlowReturn(true, false));
  }

  /**
   * Returns the declarations of the public methods of this class.
   *
   * @return The method declarations.
   */
  public String[] getModelInventory() {

    // getMethods returns the public members, including those inherited from Object, so the result
    // also lists methods such as hashCode and wait.
    final Method[] methods = this.getClass().getMethods();
    // Each declaration is stored at the same index as its Method, so the output array has the same
    // length as the method array.
    final String[] defs = new String[methods != null ? methods.length : 0];

    for (int i = 0; i < methods.length; i++) {
      final StringBuilder buff = new StringBuilder();
      final Method method = methods[i];
      final Class[] params = method.getParameterTypes();

      if (Modifier.isPublic(method.getModifiers())) {
        buff.append("  public ");
        // Class.getName is used for every type, so a void method prints "void" and an array type
        // prints in binary form; for example, this method is listed as "  public
        // [Ljava.lang.String; getModelInventory();".
        buff.append(method.getReturnType().getName());
        buff.append(" ");
        buff.append(method.getName());
        buff.append("(");
        for (int p = 0; p < params.length; p++) {
          if (p > 0)
            buff.append(", ");
          buff.append(params[p].getName());
        }
        buff.append(");");
        defs[i] = buff.toString();
      }
    }

    return defs;
  }

  /**
   * Each request object must hold "classname", "method" and "params" (a JSONArray). The result at
   * each index is either the value returned by the call or an AdfException, so a failed call never
   * escapes this method. When abortOnError is true, the first failure stops the batch. For
   * example, with three requests where the second fails, the results are [value, AdfException,
   * AdfException("batch request aborted")], and the third request is never invoked.
   */
  public Object[] processBatchRequests(final Boolean abortOnError, final JSONObject[] requests) {

    boolean abort       = false;
    final int length    = requests.length;
    final Object[] results =
      new Object[requests.length];  // Results and exceptions of response

    if (FrameworkLogger.isLoggable(Level.FINE))
      Trace.log(FrameworkLogger, Level.FINE, Model.class, "processBatchRequests",
                "Batch request consists of " + length + " requests that " +
                (abortOnError.booleanValue() ? "should" : "should not") + " be treated as a single request.");

    // Once abort is set by the finally block below, no further requests are invoked.
    for (int i = 0; !abort && i < length; i++) {

      try {

        final JSONObject req = requests[i];
        final String classname = (String) req.get("classname");
        final String methodname = (String) req.get("method");
        final JSONArray params = (JSONArray) req.get("params");

        if (FrameworkLogger.isLoggable(Level.FINE))
          Trace.log(FrameworkLogger, Level.FINE, Model.class, "processBatchRequests",
                    "invoking " + classname + ":" + methodname + " with " + params.length() + " parameters.");


        // Utility.invoke can return a Throwable as its result instead of throwing it; rethrowing
        // sends that Throwable through the same catch blocks as a thrown one.
        results[i] = Utility.invoke(classname, methodname, params);
        if (results[i] instanceof Throwable) {
          throw (Throwable) results[i];
        }

      } catch (AdfException e) {
        // An AdfException is kept unchanged; any other Throwable is wrapped with severity "ERROR"
        // below, so every failure slot holds an AdfException.
        results[i] = e;
      } catch (Throwable t) {
        results[i] = new AdfException(t, "ERROR");
      } finally {
        // Runs after both success and failure, but only an AdfException result triggers the abort.
        // The later slots are filled first, so the caller still gets one entry for each request.
        if (abortOnError && results[i] instanceof AdfException) {
          // Fill in remaining results with exception and no value.
          for (int j = (i + 1); j < length; j++) {
            results[j] = new AdfException(new IllegalStateException("batch request aborted"));
          }
          abort = true;
        }
      }
    }

    return (results);
  }

  public void resetFeature() throws AdfException {

    final EmbeddedFeatureContext efca = EmbeddedFeatureContext.getInstance();

    if (FrameworkLogger.isLoggable(Level.INFO))
      Trace.logInfo(FrameworkLogger, Model.class, "resetFeature", "oracle.adfmf.resource.CDCInfoBundle",
                    "ADF-MF-40031", new Object[]{efca.getName()});

    // The native side receives the id of the current embedded feature context and a false flag.
    EmbeddedToNativeRequest.resetFeature(efca.getId(), false);
  }

  /**
   * Evaluates each expression in order and returns one NameValuePair at the matching index. A
   * failing expression yields a pair with a null value and its exception, and the remaining
   * expressions are still evaluated.
   */
  @ReconcileResponse
  public NameValuePair[] getValue(final String[] variables) throws AdfException {

    final MafElContext elContext = getELContext();
    final NameValuePair[] nvp = new NameValuePair[variables.length];
    // The logging level is read once for the whole batch and passed to each evaluation.
    final boolean isFineLevelLoggingEnabled = FrameworkLogger.isLoggable(Level.FINE);
    
    for (int i = 0; i < variables.length; i++) {
      nvp[i] = _evalGetExpression(elContext, variables[i], isFineLevelLoggingEnabled);
    }
      
    // Records how many expressions this call evaluated, not how long they took.
    if (PerformanceMonitorCaptured.isLoggable(Level.FINE)) {
      final Monitor mon = MonitorFactory.getInstance().getMonitor("Invoke getValue count", Level.FINE,
                                                                  "Model.ValueAccessorsgetValuecount");
      mon.addObservation(variables.length);
    }

    return nvp;
  }
  
  /**
   * Creates and evaluates the expression while holding the global EL lock. The current expression
   * is set before getValue so that isCurrentExpressionVolatile reports on this expression, and
   * that report becomes the pair's transient flag.
   */
  private NameValuePair _evalGetExpression(MafElContext elContext, String expression, boolean isFineLevelLoggingEnabled) {
    
    return MonitorUtil.monitorFunction("Invoke getValue", expression, Level.FINE, 
        "Model.ValueAccessors._evalGetExpression", () -> {
      NameValuePair result = new NameValuePair();
      try {
        try {
          GlobalLocks.getLock("ELandDCEGlobalLock");
          final ValueExpression vex = elContext.getExpressionFactory().createValueExpression(elContext, expression, Object.class);

          if (isFineLevelLoggingEnabled)
            Trace.log(FrameworkLogger, Level.FINE, Model.class, "getValue", "oracle.adfmf.resource.CDCInfoBundle",
                      "ADF-MF-40032", new Object[]{expression});

          elContext.setCurrentExpression(expression);
          final Object val = vex.getValue(elContext);
          final boolean transientFlag = elContext.isCurrentExpressionVolatile();
          result.setName(expression);
          result.setValue(val);
          result.setTransient(transientFlag);
          // A successful read adds the expression to the validation scope's unset list; failures
          // skip this step.
          EmbeddedFeatureContext.getInstance().getValidationScope().addToUnsetList(expression);

        } finally {
          // Releasing the lock and clearing the current expression happen even when evaluation
          // throws, so a failed read leaves neither the lock held nor a stale current expression.
          GlobalLocks.releaseLock("ELandDCEGlobalLock");
          elContext.setCurrentExpression(null);
        }
      } catch (Exception ex) {
        if (FrameworkLogger.isLoggable(Level.WARNING)) {
          Trace.logWarning(FrameworkLogger, Model.class, "getValue", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11026",
                           new Object[]{expression, ex.getClass().getName()});
          Trace.log(FrameworkLogger, Level.FINE, Model.class, "getValue", ex.getLocalizedMessage());
        }
        
        result.setName(expression);
        result.setValue(null);
        result.setException(Utility.getOrCreateAdfException(ex));
      }
      
      return result;
    });
  }

  /**
   * Writes each pair's value to the EL target named by the pair, and returns pairs in the same
   * order with null values. A failed write is reported through its pair's exception and does not
   * stop the remaining writes.
   */
  @ReconcileResponse
  public NameValuePair[] setValue(final NameValuePair[] data) throws AdfException {

    final MafElContext elContext = getELContext();
    final NameValuePair[] nvp = new NameValuePair[data.length];
    final boolean isWarningLevelLoggingEnabled = FrameworkLogger.isLoggable(Level.WARNING);
    
    for (int i = 0; i < data.length; i++) {
      nvp[i] = _evalSetExpression(elContext, data[i], isWarningLevelLoggingEnabled);      
    }

    if (PerformanceMonitorCaptured.isLoggable(Level.FINE)) {
      final Monitor mon = MonitorFactory.getInstance().getMonitor("Invoke setValue count", Level.FINE,
                                                                  "Model.ValueAccessorssetValuecount");
      mon.addObservation(data.length);
    }

    return nvp;
  }
  
  /**
   * When the pair is marked as a value reference, its value is itself an EL string, and that
   * string is evaluated first to get the value to store. For example, the name "#{viewScope.a}"
   * with the reference value "#{viewScope.b}" copies b into a. The read and the write take the
   * lock separately, so the lock is not held in between.
   */
  private NameValuePair _evalSetExpression(MafElContext elContext, NameValuePair data, boolean isWarningLevelLoggingEnabled) {
    
    return MonitorUtil.monitorFunction("Invoke setValue", data.getName(), Level.FINE, 
        "Model.ValueAccessors_evalSetExpression", () -> {
      NameValuePair result = new NameValuePair();
      try {
        
        Object val = data.getValue();
        if (data.isValueReference()) {
          GlobalLocks.getLock("ELandDCEGlobalLock");
          try {
            final ValueExpression vvex = elContext.getExpressionFactory().createValueExpression(elContext, 
                                                                                                (String) val, Object.class);
            // The source expression is set as current while it is read, and cleared in the finally
            // block.
            elContext.setCurrentExpression((String) val);
            val = vvex.getValue(elContext);
          } finally {
            elContext.setCurrentExpression(null);
            GlobalLocks.releaseLock("ELandDCEGlobalLock");
          }
        }

        GlobalLocks.getLock("ELandDCEGlobalLock");
        try {
          final ValueExpression vex = elContext.getExpressionFactory().createValueExpression(elContext, 
                                                                                             data.getName(), Object.class);

          // Marks the context as resolving a set for the duration of setValue; the finally block
          // resets the flag even if the write throws.
          elContext.setResolvingSetValue(true);
          vex.setValue(elContext, val);
        } finally {
          elContext.setResolvingSetValue(false);
          GlobalLocks.releaseLock("ELandDCEGlobalLock");
        }
        // A successful write returns the name with a null value and no exception.
        result.setName(data.getName());
        result.setValue(null);
      } catch (final Exception ex) {
        if (isWarningLevelLoggingEnabled) {
          Trace.logWarning(FrameworkLogger, Model.class, "setValue", "oracle.adfmf.resource.CDCInfoBundle",
                           "ADF-MF-40047", new Object[]{data.getName(), ex.getClass().getName()});
          Trace.log(FrameworkLogger, Level.FINE, Model.class, "setValue", ex.getLocalizedMessage());
        }
        
        result.setName(data.getName());
        result.setValue(null);
        result.setException(Utility.getOrCreateAdfException(ex));
        EmbeddedFeatureContext.getInstance().getValidationScope()
                              .addToInvalidList(data.getName(), ex);
      }
      
      return result;
    });
  }

  /**
   * First tries a typed call. An empty returnType means no expected return type (null), and each
   * JSON parameter is converted by JSONBeanSerializationHelper to its declared type. The loop runs
   * over params, so paramTypes needs at least as many entries as params. If no matching method is
   * found, the expression is retried as a no-argument action.
   */
  public Object evaluateMethodExpression(final String expression, final JSONArray params,
                                         final String returnType, final String [] paramTypes) throws AdfException {

    return MonitorUtil.monitorFunction("Evaluate method expression", expression, Level.INFO, "UserSpace", () -> {
      final MafElContext context = getELContext();

      try {
        // try to evaluate with parameters and return type
        final Class expectedReturnType = (Utility.isEmpty(returnType) ? null : loadClassObj(returnType));
        // The type array is sized by paramTypes while the value array is sized by params; only the
        // first params.length() type slots are filled.
        final Class[] expectedParamTypes = new Class[paramTypes.length];
        final Object [] paramValues = new Object[params.length()];

        final int length = params.length();
        for (int i = 0; i < length; i++) {
          expectedParamTypes[i] = loadClassObj(paramTypes[i]);
          paramValues[i] = JSONBeanSerializationHelper.fromJSON(expectedParamTypes[i], (Object) params.get(i));
        }

        final MethodExpression mex =
          context.getExpressionFactory().createMethodExpression(context, expression, expectedReturnType, expectedParamTypes);

        Object retVal = mex.invoke(context, paramValues);
        return (retVal);

      } catch (MethodNotFoundException ex) {
        // if we could not evaluate with parameters and return type we now try
        // to evaluate the method expression as a pure action expression
        final Class expectedReturnType = Object.class;
        final Class[] expectedParamTypes = new Class[0];
        final Object [] paramValues = new Object[0];

        try {
          final MethodExpression mex =
            context.getExpressionFactory().createMethodExpression(context, expression, expectedReturnType, expectedParamTypes);
          final MethodInfo info = mex.getMethodInfo(context);
          // The fallback invokes the method only when it resolves to a method named "execute"; any
          // other name falls through to the ADF-MF-11087 error below.
          if (info.getName().equals("execute")) {
            Object retVal = mex.invoke(context, paramValues);
            return (retVal);
          }
        } catch (MethodNotFoundException e) {
          // do nothing.
        } catch (Exception ex1) {
          throw Utility.getOrCreateAdfException(ex1);
        }

        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                               "ADF-MF-11087", new Object[]{expression});

      } catch (final ClassNotFoundException ex) {
        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                               "ADF-MF-11088", new Object[]{Model.class.getName(), ex.getMessage()});
      } catch (final AdfException ex) {
        throw ex;
      } catch (final Exception ex) {
        throw Utility.getOrCreateAdfException(ex);
      }
    });
  }

  /**
   * Returns the current page definition key, or "" when there is no binding context or no key, so
   * the result is never null.
   */
  public String getContextId() throws AdfException {

    String result = "";

    AmxBindingContext ctx = EmbeddedFeatureContext.getInstance().getBindingContext();

    if (ctx != null) {
      result = ctx.getCurrentPageDefKey();
      result = (result != null ? result : "");
    }

    return (result);
  }

  /**
   * Unlike getContextId, this returns null when there is no binding container.
   */
  public String getContextPageDef() throws AdfException {

    String result = null;
    AmxBindingContainer bindingContainer = AdfmfJavaUtilities.getBindingContainer();

    if (bindingContainer != null) {
      result = bindingContainer.getName();
    }

    return (result);
  }

  /**
   * @param contextKey
   * @param instanceId Ignored.
   * @throws AdfException
   * @deprecated Use removeContext(String contextKey)
   */
  @Deprecated
  public void removeContext(String contextKey, String instanceId) throws AdfException {

    // instanceId is not used. The warning includes the caller's call stack so that the deprecated
    // call site can be found.
    if (FrameworkLogger.isLoggable(Level.WARNING)) {
      Trace.logWarning(FrameworkLogger, Model.class, "removeContext",
                       Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11282",
                                                 new Object[]{AdfmfJavaUtilitiesInternal.getCallStackString()}));
    }
    removeContext(contextKey);
  }

  /**
   * @param contextKey
   * @param instanceId Ignored.
   * @throws AdfException
   * @deprecated Use removeContext(String contextKey)
   */
  @Deprecated
  public void removeContextInstance(String contextKey, String instanceId) throws AdfException {

    // Logs the same deprecation warning as removeContext(String, String), but without first
    // checking the WARNING level.
    Trace.logWarning(FrameworkLogger, Model.class, "removeContextInstance",
                     Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11282",
                                               new Object[]{AdfmfJavaUtilitiesInternal.getCallStackString()}));
    removeContext(contextKey);
  }


  /**
   * The key is first resolved through getELValue, so it may be a literal or an EL expression. The
   * context changes only if the resolved key equals the binding context's current page definition
   * key. In that case, the current binding container is cleared and the events queued for the
   * current context id are dropped. A null or empty key, or a key that does not match, changes
   * nothing.
   */
  public void removeContext(String contextKey) throws AdfException {

    MonitorUtil.monitorFunction("removeContext", null, Level.FINE, "Navigation.removeContext", contextKey, ck -> {
      try {
        GlobalLocks.getLock("ELandDCEGlobalLock");
        try {
          if (ck != null)
            ck = (String) AdfmfJavaUtilities.getELValue(ck);

          if (!Utility.isEmpty(ck)) {
            EmbeddedFeatureContext ctx = EmbeddedFeatureContext.getInstance();
            AmxBindingContext bCtx = ctx.getBindingContext();
            if (bCtx != null && ck.equals(bCtx.getCurrentPageDefKey())) {
              // The context id is read before the binding container is cleared, because changing
              // the container can change the id (setCurrentContext relies on this), and the events
              // to drop are those of the outgoing context.
              String contextId = ctx.getContextId();
              bCtx.setCurrentBindingContainer(null);
              ctx.getDataChangeManager().clearDataChangeEvents(contextId);
            }
          }
        } finally {
          GlobalLocks.releaseLock("ELandDCEGlobalLock");
        }
      } catch (final AdfException ex) {
        throw ex;
      } catch (final Exception ex) {
        throw Utility.getOrCreateAdfException(ex);
      }
    });
  }

  /**
   * Loads an AMX page from bundled resources and flattens it against the page definition found for
   * its path. A missing resource logs a warning and returns null. Any exception during the fix-up,
   * lookup or flattening becomes ADF-MF-11157.
   */
  public String fetchAmxPage(String page) {

    try {
      // look for the page in bundled resources
      page = AmxFlattener.fixupIncludePath(page);
      String amxFile = Utility.getResourceAsString(page);

      if (amxFile != null) {
        PageDefDefinition rootPageDef = AmxFlattener.getPageDefFromAmxPath(page);
        String result = AmxFlattener.flattenAmx(amxFile, "", rootPageDef);
        return (result);
      }
    } catch (Exception e) {
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                             "ADF-MF-11157", new Object[]{page});
    }

    if (FrameworkLogger.isLoggable(Level.WARNING)) {
      Trace.logWarning(FrameworkLogger, Model.class, "fetchAmxPage",
                       "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40151", new Object[]{page});
    }
    return (null);
  }

  public void setCurrentContext(final String contextKey, final boolean refreshBindings,
                                final boolean reSyncBindings, final boolean newViewScope) throws AdfException {

    MonitorUtil.monitorFunction("setCurrentContext", Level.FINE, "Navigation.setCurrentContext", () -> {
      EmbeddedFeatureContext featureContext = EmbeddedFeatureContext.getInstance();
      
      // The context id is read before and after the container switch, so that events queued under
      // the outgoing context can be dropped only when the id actually changed.
      final String originalContextId = featureContext.getContextId();
      final AmxBindingContainer bindingContainer = setBindingContainer(contextKey, newViewScope);
      final String currentContextId = featureContext.getContextId();

      if (!currentContextId.equals(originalContextId)) {
        featureContext.getDataChangeManager().clearDataChangeEvents(originalContextId);
      }
  
      // Volatile expressions recorded for the previous page are cleared before the new bindings
      // run.
      featureContext.getVolatileExpressions().clear();
  
      if (bindingContainer != null) {
        // refreshBindings true passes 0 to processExecutables and false passes 1.
        int refresh = refreshBindings ? 0 : 1;
        bindingContainer.processExecutables(refresh);
        // When reSyncBindings is set, the binding definitions are queued as a data change event
        // after the executables have run.
        if (reSyncBindings)
          addBindingDefsToDataChangeEvent(((EmbeddedFeatureContext)
                                          AdfmfJavaUtilities.getFeatureContext())
                                                            .getDataChangeManager(), bindingContainer);
      }
  
      // If we're changing pages, fire analytics pageview event
      if (Utility.isNotEmpty(contextKey))
        AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO, "PageId", contextKey, "PageNavigation", false);
    });
  }

  /**
   * Runs under the global EL lock. Returns null when the feature has no binding context. The view
   * scope reset, when requested, happens whether or not a container was set.
   */
  public AmxBindingContainer setBindingContainer(final String pagePath,
                                                 final boolean resetViewScope) throws AdfException {
    return MonitorUtil.monitorFunction("Invoke setBindingContainer", Level.FINER,
                                       "Model.ValueAccessorssetBindingContainer", () -> {
      AmxBindingContainer result = null;
      GlobalLocks.getLock("ELandDCEGlobalLock");
      try {
        EmbeddedFeatureContext featureContext = EmbeddedFeatureContext.getInstance();
        AmxBindingContext bindingContext = featureContext.getBindingContext();
        if (bindingContext != null) {
          result = bindingContext.setCurrentBindingContainer(pagePath);
        }
    
        if (resetViewScope)
          featureContext.resetViewScope();
      } finally {
        GlobalLocks.releaseLock("ELandDCEGlobalLock");
      }
      
      return result;
    });
  }

  /**
   * Builds one map from the "bindings" tree definitions plus an entry {".null": true} for each
   * attribute binding id, and queues it for the active context as a "bindings" change with source
   * "Model" and a null old value. For example, tree definitions {list1: d} and attribute ids
   * [name] give {list1: d, name: {".null": true}}. Because attribute entries are added last, they
   * replace any tree definition with the same id.
   */
  private void addBindingDefsToDataChangeEvent(DataChangeManager dcm, AmxBindingContainer bc) {

    Map bindingsMap;
    Map treeDefs = bc.getTreeDefinitions("bindings");
    bindingsMap = new HashMap();
    Map.Entry e;

    for (Iterator i = treeDefs.entrySet().iterator(); i.hasNext(); ) {
      e = (Map.Entry) i.next();
      // add entry to final map
      bindingsMap.put(e.getKey(), e.getValue());
    }

    // mark each attribute binding with a null object
    List attrBindingIds = bc.getAttrBindingIds();
    for (Iterator i = attrBindingIds.iterator(); i.hasNext(); ) {
      // add null object to final map
      Map nullObj = new HashMap();
      nullObj.put(".null", new Boolean(true));
      bindingsMap.put(i.next(), nullObj);
    }

    dcm.enqueueContextEvent(AdfmfJavaUtilities.getActiveContextId(),
                            new PropertyChangeEvent("Model", "bindings", null,
                                                    bindingsMap));
  }

  /**
   * Registers the definition of a managed bean.
   *
   * <p>If the bean's scope does not yet contain a bean of that name,
   * a change event is generated to address any live properties.</p>
   */
  private void addBeanDefinition(Map beanDefs, ManagedBeanDefinition def) {

    EmbeddedUtility.addBeanDefinition(beanDefs, def, true);

    // determine whether to inject change event to address any live EL
    String scopeName = def.getScope();

    if (!Utility.isEmpty(scopeName)) {

      // A scope name without the "Scope" suffix gets it added, so "pageFlow" and "pageFlowScope"
      // both evaluate "#{pageFlowScope}".
      Scope scope = (Scope) AdfmfJavaUtilities.getELValue("#{" + (scopeName.endsWith("Scope") ? scopeName : scopeName + "Scope") + "}");

      // An event is queued only when the scope resolves and does not yet hold an instance under
      // the bean's name.
      if (scope != null && !scope.containsKey(def.getBeanName())) {
        addManagedBeanChangeEvent(def.getScope(), def.getBeanName());
      }
    }
  }


  /**
   * The registry maps each bean name to a list of definitions, so one name can hold several
   * definitions that differ in class or scope. A definition equal to an existing one in name,
   * class and scope is ignored, and null is ignored.
   */
  public void addBeanDefinition(ManagedBeanDefinition def) {

    if (def == null)
      return;
    Map beanDefs =
      ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getBeanDefinitionRegistry();

    if (beanDefs.containsKey(def.getBeanName())) {

      List matchedDefsForKey = (List) beanDefs.get(def.getBeanName());
      for (Iterator i = matchedDefsForKey.iterator(); i.hasNext(); ) {
        ManagedBeanDefinition matchedDef = (ManagedBeanDefinition) i.next();
        if (matchedDef.getFqnClassname().equals(def.getFqnClassname()) && matchedDef.getScope().equals(def.getScope()))
          // bean definition already exists
          return;
      }
    }

    // add the new definition entry
    addBeanDefinition(beanDefs, def);
  }

  /**
   * Removes the first definition with the same bean name, class and scope, and drops the name from
   * the registry once its list is empty. A null or unknown definition changes nothing.
   */
  public void removeBeanDefinition(ManagedBeanDefinition def) {
    if (def == null)
      return;
    Map beanDefs =
      ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getBeanDefinitionRegistry();

    if (beanDefs.containsKey(def.getBeanName())) {
      List matchedDefsForKey = (List) beanDefs.get(def.getBeanName());
      for (Iterator i = matchedDefsForKey.iterator(); i.hasNext(); ) {
        ManagedBeanDefinition matchedDef = (ManagedBeanDefinition) i.next();
        if (matchedDef.getFqnClassname().equals(def.getFqnClassname()) && matchedDef.getScope().equals(def.getScope())) {
          matchedDefsForKey.remove(matchedDef);
          // Ends the loop right after the list is modified, so the iterator is not used again on
          // the changed list.
          break;
        }
      }
      if (matchedDefsForKey.isEmpty()) {
        beanDefs.remove(def.getBeanName());
      }
    }
  }

  /**
   * Replaces the whole registry: existing entries are logged and cleared, then each new definition
   * goes through addBeanDefinition. Duplicates within the array are therefore kept once, null
   * elements are skipped, and change events may be queued for beans not yet present in their
   * scopes.
   */
  public void setBeanDefinitions(final ManagedBeanDefinition[] defs) throws AdfException {
    MonitorUtil.monitorFunction("setBeanDefinitions", Level.FINE, "Navigation.setBeanDefinitions", () -> {
      Map beanDefs =
        ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getBeanDefinitionRegistry();

      // clear the existing defs
      if (FrameworkLogger.isLoggable(Level.INFO))
        Trace.logInfo(FrameworkLogger, Model.class, "setBeanDefinitions",
                      "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40036", new Object[]{beanDefs.keySet().toString()});

      beanDefs.clear();

      // add the incoming defs to the registry
      for (int i = 0; i < defs.length; i++)
        addBeanDefinition(defs[i]);
    });
  }

  /**
   * Uses the EL context from EmbeddedFeatureContextManager and wraps any failure in an
   * AdfException.
   */
  public static void loadBundle(final String baseName, final String variable) throws AdfException {

    try {
      final MafElContext context = EmbeddedFeatureContextManager.getInstance().getMafELContext();
      loadBundle(context, baseName, variable);
    } catch (final Exception e) {
      throw Utility.getOrCreateAdfException(e);
    }
  }

  /**
   * Registers the XLIFF bundle under the given variable name in the context's variable mapper, so
   * EL that refers to that name reaches the bundle. A bundle that cannot be found raises
   * ADF-MF-11134.
   */
  public static void loadBundle(final MafElContext context, final String baseName,
                                final String variable) throws AdfException {

    MonitorUtil.monitorFunction("loadBundle", Level.FINE, "Model.LoadBundleloadBundle", () -> {
      try {
        if (FrameworkLogger.isLoggable(Level.FINE)) {
          StringBuilder msg = new StringBuilder("Loading bundle: ");
          msg.append(baseName);
          msg.append(" as variable: ");
          msg.append(variable);
          msg.append(" in feature: ");
          msg.append(EmbeddedFeatureContext.getInstance().getId());
          Trace.log(FrameworkLogger, Level.FINE, Model.class, "loadBundle", msg);
        }

        final XliffResourceBundle bundle = XliffResourceBundle.getXliffResourceBundle(baseName);
    
        if (bundle == null) {
          throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                 "ADF-MF-11134", new Object[]{baseName});
        }
    
        // The check for an existing variable runs only when WARNING logging is on, and it only
        // warns: a name that is already taken is still overwritten below.
        if (FrameworkLogger.isLoggable(Level.WARNING)) {
          // check to see if a variable has already been loaded under this bundle name
          final Object existing = AdfmfJavaUtilitiesInternal.getVariableInContext(context, variable);
    
          if (existing != null) {
            if (existing instanceof XliffResourceBundle) {
              final XliffResourceBundle existingBundle = (XliffResourceBundle) existing;
              if (FrameworkLogger.isLoggable(Level.WARNING))
                Trace.logWarning(FrameworkLogger, Model.class, "loadBundle",
                                 "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11231",
                                 new Object[]{variable, existingBundle.getBaseName(), baseName});
            } else {
              Trace.logWarning(FrameworkLogger, Model.class, "loadBundle",
                               "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11232",
                               new Object[]{variable, baseName});
            }
          }
        }
    
        // The ValueExpression wraps the bundle object itself and does not parse an expression
        // string.
        final ValueExpression valExp =
          context.getExpressionFactory().createValueExpression(bundle, XliffResourceBundle.class);
    
        context.getVariableMapper().setVariable(variable, valExp);
      } catch (final Exception e) {
        throw Utility.getOrCreateAdfException(e);
      }
    });
  }

  public static void deviceIsReady() {
    _deviceIsReady.release();
  }

  /**
   * Waits on the latch released by deviceIsReady. A timeout (attempt returns false) and an
   * interruption (logged as severe) both end in the ADF-MF-11146 exception, so a normal return
   * means the device is ready.
   */
  public static void waitForDeviceReady() {

    boolean success = false;

    try {
      success = _deviceIsReady.attempt(DEVICE_READY_TIMEOUT);
    } catch (final InterruptedException e) {
      if (FrameworkLogger.isLoggable(Level.SEVERE))
        Trace.logSevere(FrameworkLogger, Model.class, "waitForDeviceReady", "oracle.adfmf.resource.CDCErrorBundle",
                        "ADF-MF-11147");

      success = false;
    }

    if (!success)
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11146", null);
  }


  /**
   * Processes the array on a cached pool thread, so this method returns at once and its errors are
   * not seen by the caller. Each entry either marks the story to end or records one timing. A
   * malformed entry (JSONException) is printed and skipped, and processing continues with the next
   * entry.
   */
  public static void addMonitorObservations(final JSONArray array) {

    ThreadUtil.getInstance().getCachedThreadPool().execute(new Runnable() {
      public void run() {
        boolean finishStory = false;
        int num = array.length();
        for (int i = 0; i < num; i++) {
          try {
            JSONObject obj = array.getJSONObject(i);

            // An entry with a "story" key records nothing itself; the story is ended once, after
            // all entries, and only if a Story instance exists.
            if (obj.has("story")) {
              finishStory = true;
            } else {

              // The level defaults to FINEST and is otherwise parsed with Level.parse; an entry
              // below the captured monitoring level is skipped.
              Level level = Level.FINEST;
              if (obj.has("level")) {
                String levelStr = obj.getString("level");
                level = Level.parse(levelStr);
              }

              if (PerformanceMonitorCaptured.isLoggable(level)) {

                String monitorId = obj.getString("id");
                String description = null;

                if (obj.has("description")) {
                  description = obj.getString("description");
                }

                // An empty or missing description falls back to the factory's standard text for
                // that monitor id, or "N/A" if there is none.
                if (description == null || description.length() == 0) {
                  // if description is null then default it to standard list
                  if (MonitorFactory.MONITOR_DESCRIPTIONS.containsKey(monitorId)) {
                    description = MonitorFactory.MONITOR_DESCRIPTIONS.get(monitorId);
                  } else {
                    description = "N/A";
                  }
                }

                String instanceName = null;
                if (obj.has("instanceName")) {
                  instanceName = obj.getString("instanceName");
                }

                MonitorId id = getContainerChannelId(monitorId, level);
                Monitor m =  null;
                m = MonitorFactory.getInstance().getMonitor(id, description, instanceName);

                long start = obj.getLong("start");
                m.start(start);

                double duration = obj.getDouble("duration");
                // The stop time is the start plus the duration, truncated to a long; for example,
                // a start of 1000 and a duration of 12.7 give a stop of 1012, while 12.7 is still
                // recorded as the duration.
                long stop = (long) (start + duration);
                m.addObservation(stop, duration);

              }
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

        if (finishStory && Story.getInstance() != null) {
          Story.endStory(false);
        }
      }
    });
  }

  public static void addMonitorObservation(final String monitorId, final double duration) {
    addMonitorObservation(monitorId, "N/A", duration);
  }

  /**
   * Records the observation at INFO level on the container channel id built below.
   */
  public static void addMonitorObservation(final String monitorId, final String description, final double duration) {
    final Monitor mon = MonitorFactory.getInstance().getMonitor(getContainerChannelId(monitorId, Level.INFO),
                                                                description);
    mon.addObservation(duration);
  }

  /**
   * Tags the id with the level, the current feature id, the fixed channel "Container" and the
   * current story name.
   */
  private static MonitorId getContainerChannelId(final String id, final Level level) {
    return new MonitorId(id, level, FeatureContext.getCurrentFeatureId(),
                         "Container", Story.getStoryName());
  }

  /**
   * Queues a change event whose property is the normalized scope name plus the bean name, with
   * both old and new values null; for example, scope "view" and bean "emp" give "viewScope.emp".
   * Nothing is queued when either name is empty.
   */
  private void addManagedBeanChangeEvent(String scopeName, String beanName) {

    if (!Utility.isEmpty(beanName) && !Utility.isEmpty(scopeName)) {
      // inject a change event for the added bean definition
      final DataChangeManager dcm =
        ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getDataChangeManager();

      // name of variable for change event
      String sn = scopeName.endsWith("Scope") ? scopeName : scopeName + "Scope";
      String vn = sn + "." + beanName;

      dcm.enqueueContextEvent(AdfmfJavaUtilities.getActiveContextId(),
                              new PropertyChangeEvent(this, vn, null, null));

    }
  }

  /**
   * Gets a reference to the current EL Context from the EmbeddedFeatureContextManager
   */
  private final MafElContext getELContext() {
    return EmbeddedFeatureContextManager.getInstance().getMafELContext();
  }
}
