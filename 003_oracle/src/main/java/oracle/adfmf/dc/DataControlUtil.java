/*
 * Derives package paths from class names, and calls a named method on a data control from the
 * current feature's binding context. invokeDataControlMethod turns parallel lists of parameter
 * names, values and types into operation parameters. It wraps them in a minimal local
 * OperationBinding and runs the data control's invokeOperation inside MonitorUtil.monitorFunction.
 * It then reads the result back from the AmxInvokeMethod it built, not from the monitored call.
 * For web service data controls, argument values of non-standard types are first converted to
 * GenericType.
 */
package oracle.adfmf.dc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.OperationInfo;
import oracle.adfmf.bindings.OperationParameter;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.bindings.dbf.AmxInvokeMethod;
import oracle.adfmf.bindings.dbf.AmxOperationParameter;
import oracle.adfmf.dc.ws.WebServiceDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.GenericTypeBeanSerializationHelper;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Internal utility class for package name handling and data control method invocation.
 *
 * WARNING! This is an internal class that is subject to change without notice,
 * and should not be used outside ADF Mobile.
 */
public class DataControlUtil {

    /**
     * The private constructor stops instantiation, since every other member is static.
     */
    private DataControlUtil() {

    }

    /**
     * Returns the package portion of the provided fully qualified name, making sure / separators are used.
     * @param fqn fully qualified name (e.g. object class name)
     */
    public static String getPackagePath(String fqn) {
        // Example: "a.b.C" gives "a/b", and a name with no dot gives null.
        return getPackage(fqn, '/');
    }

    /**
     * Returns the package portion of the provided object's fully qualified name, making sure / separators are used.
     * @param obj
     */
    public static String getPackagePath(Object obj) {
        // A null object is mapped to the empty string, which has no dot, so the result is null
        // rather than an exception.
        return getPackagePath(obj == null ? "" : obj.getClass().getName());
    }

    /**
     * Returns the package portion of the provided fully qualified name, making sure . separators are used.
     * @param fqn fully qualified name (e.g. object class name)
     */
    public static String getPackageName(String fqn) {
        return getPackage(fqn, '.');
    }

    /**
     * Builds the package by taking each segment before a dot and joining the segments with repl;
     * the last segment, the simple name, is dropped. Trace for "a.b.C" with '/': first pass gives
     * loc "a" and fqn "b.C", second gives "a/b" and "C", and the loop stops. loc starts as null so
     * that the first segment gets no leading separator, which also means the result stays null
     * when there is no dot at all.
     */
    private static String getPackage(String fqn, char repl) {
        String loc = null;
        int dot = -1;
        while ((dot = fqn.indexOf('.')) > -1) {
            loc = (loc == null ? "" : loc + repl);
            loc += fqn.substring(0, dot);
            fqn = fqn.substring(dot + 1);
        }
        return loc;
    }

    /**
     * Sends a message from a resource bundle to the framework logger, with this class as the
     * source.
     */
    private static void log(Level level, String method, String bundleName, String key, Object[] params) {
        Trace.log(Utility.FrameworkLogger, level, DataControlUtil.class, method, bundleName, key, params);
    }

    public static Object invokeDataControlMethod(final String dcName,
                                                 String instanceName,
                                                 final String methodName,
                                                 List parameterNames,
                                                 List parameters,
                                                 List parameterTypes) {
        
        // The binding context belongs to the currently active feature, so the call only works
        // while a feature context is active.
        final AmxBindingContext bCtx =
            EmbeddedFeatureContext.getInstance().getBindingContext();

        // With no binding context, the call logs a warning that includes the active context id and
        // returns null instead of throwing.
        if (bCtx == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
                Trace.logWarning(Utility.FrameworkLogger, DataControlUtil.class, "invokeDataControlMethod",
                                 "oracle.adfmf.resource.CDCInfoBundle", // bundlename 
                                 "ADF-MF-40066",
                                 new Object[] {AdfmfJavaUtilities.getActiveContextId()});
            return null;
        }

        // The data control is looked up by id; an unknown dcName logs a warning and returns null.
        DataControl dc = (DataControl)bCtx.getDataControlById(dcName);
        if (dc == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
                Trace.logWarning(Utility.FrameworkLogger, DataControlUtil.class, "invokeDataControlMethod",
                                 "oracle.adfmf.resource.CDCInfoBundle", // bundlename
                                 "ADF-MF-40067",
                                 new Object[] {dcName});
            return null;
        }

        Map paramsMap = new HashMap();        
        // params follows the order of parameterNames, while paramsMap is keyed by name; a repeated
        // name keeps both entries in the array but only its last value in the map.
        OperationParameter[] params = new OperationParameter[parameterNames.size()];

        int i = 0;
        for (Iterator iParameterNames = parameterNames.iterator(); iParameterNames.hasNext();) {
            String name = (String)iParameterNames.next();
            // The type and value lists are matched to names by index, and a shorter list falls
            // back to Object.class and to null. For example, names [a,b] with values [1] give b
            // the value null.
            Class clazz =
                ((parameterTypes != null) && i < parameterTypes.size()) ? (Class)parameterTypes.get(i) : Object.class;
            String typeName = null;
            Object value = (i < parameters.size()) ? parameters.get(i) : null;

            // check if we need to convert to generic type wrapper

            if ((dc instanceof WebServiceDataControlAdapter) && !Utility.isStandardType(clazz) &&
                clazz != GenericType.class) {
                // The type name has the form "<dc>.Types.<method>.<param>", for example
                // "HR.Types.find.dept". It is used as the type of the value once that value is
                // converted to a GenericType.
                typeName = dcName + ".Types." + methodName + '.' + name;
                value = GenericTypeBeanSerializationHelper.toGenericType(typeName, value);
            } else {
                // reset type if we have one
                typeName =
                        ((parameterTypes != null) && i < parameterTypes.size()) ? ((Class)parameterTypes.get(i)).getName() :
                        Object.class.getName();
            }

            AmxOperationParameter param = new AmxOperationParameter(name, typeName, value);
            params[i] = param;

            paramsMap.put(name, value);
            i++;
        }

        // Example: dcName "HR" with instanceName "emp" gives "HR.emp"; a null instanceName leaves
        // just "HR".
        final String fqInstanceName = (instanceName == null) ? dcName : dcName + "." + instanceName;
        // Example: dcName "HR" and methodName "find" give "data.HR.methodResults.find_result".
        final String returnName = "data." + dcName + ".methodResults." + methodName + "_result";

        final AmxInvokeMethod method = new AmxInvokeMethod(fqInstanceName, methodName, returnName, params);
        // The wrapped data provider becomes the object the method is invoked on, so the data
        // control must be a GenericJavaBeanDataControlAdapter for this cast to succeed.
        method.setInvokeInstance(((GenericJavaBeanDataControlAdapter)dc).getWrappedDataProvider());

        final Map finalParamsMap = paramsMap;
        
        // A minimal OperationBinding that only supplies the operation info and the params map; its
        // other members are no-ops or return null, so execute and getResult here give nothing.
        final class _OperationBinding implements OperationBinding
        {
            private final AmxInvokeMethod opInfo;
            private final Map paramsMap;
            
            public _OperationBinding( AmxInvokeMethod opInfo, Map paramsMap )
            {
                this.opInfo = opInfo;
                this.paramsMap = paramsMap;
            }
            public void release() {}
            public String getName() { return null; }
            public void containerInitialized(BindingContainer container) {}
            public Map getBindings() { return null; }
            public XmlAnyDefinition getMetadataDefinition() { return null; }
            public boolean isOperationEnabled() { return true; }
            public Object execute() { return null; }
            public OperationInfo getOperationInfo() { return opInfo; }
            public Map getParamsMap() { return paramsMap; }
            public Object getResult() { return null; }
        };
        final OperationBinding operationBinding = new _OperationBinding(method, finalParamsMap);

        // invokeOperation runs inside the monitor callback; its boolean only reports whether the
        // operation was handled. An unhandled operation logs a warning but does not stop the
        // result from being read below.
        MonitorUtil.monitorFunction("Invoke data control", instanceName, Level.INFO, "UserSpace", () -> {
            try {
                boolean handled = dc.invokeOperation(bCtx, operationBinding);
                    
                if (!handled) {
                    if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
                        Trace.logWarning(Utility.FrameworkLogger, DataControlUtil.class, "invokeDataControlMethod",
                                         "oracle.adfmf.resource.CDCInfoBundle",  // bundlename
                                         "ADF-MF-40068",
                                         new Object[] {dcName, methodName});
                }

                return handled;
            } catch (AdfException ex) {
                throw ex;
            } catch (Throwable t) {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, DataControlUtil.class, "invokeDataControlMethod",
                                    "oracle.adfmf.resource.CDCErrorBundle",  // bundlename
                                    "ADF-MF-11078",
                                    new Object[] {t.getClass().getName()});
                    Trace.log(Utility.FrameworkLogger, Level.FINE, DataControlUtil.class, "invokeDataControlMethod",
                              "Original Exception message: {0}", new Object[] {t.getLocalizedMessage()});
                }

                throw new AdfException((t instanceof Exception ? t : t), "ERROR");
            }
        });

        // The result is read from the AmxInvokeMethod after the invocation, so it holds whatever
        // the data control stored on that object during invokeOperation.
        Object result = method.getResult();

        return result;
    }
}
