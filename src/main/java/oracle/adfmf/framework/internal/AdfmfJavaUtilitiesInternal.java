package oracle.adfmf.framework.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Key;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.el.ValueExpression;

import oracle.adfmf.application.PushNotificationConfig;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.LoadBundleDefinition;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Framework-internal counterparts of AdfmfJavaUtilities.
 */
public class AdfmfJavaUtilitiesInternal {
    private AdfmfJavaUtilitiesInternal() {
    }

    /**
     * Joins an endpoint and a request URI with exactly one slash between them.
     */
    public static String concatenateServerEndpointAndRequestURI(String endpoint, String requestUri) {
        if (Utility.isEmpty(requestUri))
            return endpoint;
        if (Utility.isEmpty(endpoint))
            return requestUri;
        boolean endSlash = endpoint.endsWith("/");
        boolean startSlash = requestUri.startsWith("/");
        if (endSlash && startSlash)
            return endpoint + requestUri.substring(1);
        return (endSlash || startSlash) ? endpoint + requestUri : endpoint + "/" + requestUri;
    }

    public static String getCallStackString() {
        StringWriter sw = new StringWriter();
        new Throwable("call stack").printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static Cipher getDefaultCipher(String transformation) throws Exception {
        return Cipher.getInstance(transformation);
    }

    public static Cipher getDefaultEncryptCipher(String transformation, Key key) throws Exception {
        Cipher cipher = getDefaultCipher(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher;
    }

    public static Cipher getDefaultDecryptCipher(String transformation, Key key) throws Exception {
        Cipher cipher = getDefaultCipher(transformation);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher;
    }

    /**
     * Decrypts a value the container stored encrypted (AES with the framework secret key, then
     * Base64).
     */
    public static String secureDecryptStringBase64(String encrypted) {
        if (encrypted == null)
            return null;
        try {
            Cipher cipher = getDefaultDecryptCipher("AES/ECB/PKCS5Padding", Utility.getSecretKey());
            return Utility.bytesToString(cipher.doFinal(Base64.getDecoder().decode(encrypted)));
        } catch (Exception e) {
            throw new AdfException(e, "ERROR");
        }
    }

    /**
     * Evaluates an expression with the given feature attached to the calling thread.
     */
    public static Object getElValueInContext(EmbeddedFeatureContext context, String expression) {
        return inContext(context, () -> AdfmfJavaUtilities.getELValue(expression));
    }

    /** Runs the work attached to the feature, then attaches again the feature attached before, if any. */
    private static Object inContext(EmbeddedFeatureContext context, Supplier<Object> work) {
        FeatureContext previous = EmbeddedFeatureContext.isFeatureContextAvailable() ?
                                  EmbeddedFeatureContext.getInstance() : null;
        ClassLoader loader = context.threadAttach();
        try {
            return work.get();
        } finally {
            if (previous != null)
                previous.threadAttach();
            else
                context.threadDetach(loader);
        }
    }

    /**
     * The value of an EL variable of the current feature, or null when it is not set.
     */
    public static Object getVariableInContext(MafElContext context, String variable) {
        ValueExpression ve = context.getVariableMapper().resolveVariable(variable);
        return ve == null ? null : ve.getValue(context);
    }

    /**
     * Loads each bundle into its variable of the given feature. The hidden background feature also
     * gets the application's bundles (adfmf-application.xml), which the other features copy from it.
     */
    public static void loadBundles(EmbeddedFeatureContext context, List<LoadBundleDefinition> bundles) {
        if ("_HIDDEN_BACKGROUND_FEATURE_".equals(context.getId())) {
            List<LoadBundleDefinition> all = new ArrayList<LoadBundleDefinition>();
            List<LoadBundleDefinition> appBundles = ContainerMetaDataManager.getApplicationDefinition().getLoadBundles();
            if (appBundles != null)
                all.addAll(appBundles);
            if (bundles != null)
                all.addAll(bundles);
            bundles = all;
        }
        if (bundles == null)
            return;
        List<LoadBundleDefinition> load = bundles;
        inContext(context, () -> {
            for (LoadBundleDefinition lb : load) {
                try {
                    Model.loadBundle(lb.getBaseName(), lb.getVar());
                } catch (AdfException e) {
                    Trace.logWarning(Utility.FrameworkLogger, AdfmfJavaUtilitiesInternal.class, "loadBundles",
                                     "Bundle " + lb.getBaseName() + " not loaded: " + e.getMessage());
                }
            }
            return null;
        });
    }

    /**
     * Asks the container to register the application for push notifications, with the style and
     * sender id of the application listener when it is a PushNotificationConfig.
     */
    public static void registerForPushNotifications() {
        String listenerClass = InternalUtility.getApplicationInformation().getListenerClass();
        if (Utility.isEmpty(listenerClass))
            return;
        try {
            Object listener = Utility.loadClass(listenerClass).getDeclaredConstructor().newInstance();
            if (!(listener instanceof PushNotificationConfig))
                return;
            PushNotificationConfig config = (PushNotificationConfig) listener;
            if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                Trace.log(Utility.FrameworkLogger, Level.FINE, AdfmfJavaUtilitiesInternal.class,
                          "registerForPushNotifications", "Registering with style {0}",
                          new Object[] { config.getNotificationStyle() });
            AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                          "registerForPushNotifications",
                                                          new Object[] { Long.valueOf(config.getNotificationStyle()),
                                                                         config.getSourceAuthorizationId() });
        } catch (AdfException e) {
            throw e;
        } catch (Exception e) {
            throw new AdfException(e, "ERROR");
        }
    }

    /**
     * Tells every feature that the user signed in under a credential store key changed (null on
     * logout), so pages showing #{securityContext.userName} refresh.
     */
    public static void updateUser(String credentialStoreKey, String username) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, AdfmfJavaUtilitiesInternal.class, "updateUser",
                      "User for {0}: {1}", new Object[] { credentialStoreKey, username });
        EmbeddedFeatureContextManager fcm = EmbeddedFeatureContextManager.getInstance();
        fcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(fcm, "securityContext.userName", null, username));
    }
}
