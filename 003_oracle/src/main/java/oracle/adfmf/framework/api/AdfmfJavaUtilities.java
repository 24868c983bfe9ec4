package oracle.adfmf.framework.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;

import oracle.adf.model.datacontrols.application.ApplicationFeatures;
import oracle.adf.model.datacontrols.application.FeatureAvailabilityChangeEventsUtility;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.dbf.AmxBindingContainer;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.container.EmbeddedApplicationInformation;
import oracle.adfmf.container.environment.User;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.OverrideManager;
import oracle.adfmf.container.metadata.skin.AdfmfSupportedSkinFamilies;
import oracle.adfmf.dc.DataControlUtil;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObject;
import oracle.adfmf.framework.ApplicationInformationImpl;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.request.NativeToEmbeddedRequestHandler;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.maf.impl.containerization.ContainerizationPlatform;
import oracle.maf.impl.containerization.ContainerizationPlatformFactory;

public class AdfmfJavaUtilities {
    // directory types for getDirectoryPathRoot
    public static final int TemporaryDirectory = 0;
    public static final int ApplicationDirectory = 1;
    public static final int DeviceOnlyDirectory = 2;
    public static final int DownloadDirectory = 3;

    // database encryption codes returned by encryptDatabase
    public static final int DatabaseNoEncryption = 0;
    public static final int DatabaseAES128Encryption = 1;
    public static final int DatabaseAES256Encryption = 2;
    public static final int DatabaseRC4Encryption = 3;
    public static final int DatabaseContainerizationEncryption = 4;
    public static final int DatabaseDefaultEncryption = DatabaseAES128Encryption;

    // cipher strings
    public static final String AES128 = "aes128";
    public static final String AES256 = "aes256";
    public static final String RC4 = "rc4";

    /**
     * This method is used to the get the Embedded Device Directory Structure.
     *
     * @param typeOfPath Denotes the type of path being queried. See constants
     *                   defined above for valid values.
     * @return String representing the path.
     * @throws IllegalArgumentException thrown when you request an invalid typeOfPath.
     */
    public static String getDirectoryPathRoot(int typeOfPath) {
        if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(Utility.FrameworkLogger, AdfmfJavaUtilities.class, "getDirectoryPathRoot",
                          Integer.toString(typeOfPath));
        }
        String result = null;
        switch (typeOfPath) {
            case TemporaryDirectory:
                result =
                    EmbeddedFeatureContextManager.getInstance().getEnvironment().getStorage().getTemporaryDirectory();
                break;
            case ApplicationDirectory:
                result =
                    EmbeddedFeatureContextManager.getInstance().getEnvironment().getStorage().getDocumentDirectory();
                break;
            case DeviceOnlyDirectory:
                result = EmbeddedFeatureContextManager.getInstance().getEnvironment().getStorage().getDeviceOnlyDirectory();
                break;
            case DownloadDirectory:
                // only OS family 1 has a separate download directory; others use the document directory
                if (Utility.getOSFamily() == 1) {
                    result =
                        EmbeddedFeatureContextManager.getInstance().getEnvironment().getStorage().getDownloadDirectory();
                } else
                    result =
                        EmbeddedFeatureContextManager.getInstance().getEnvironment().getStorage().getDocumentDirectory();
                break;
            default:
                throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                                                             "ADF-MF-11091"));
        }
        return result;
    }

    @Deprecated
    public static void purgeSyncCache() { }

    /**
     * Get the FeatureContext for the current thread.
     * @return The FeatureContext, as an EmbeddedFeatureContext
     */
    public static FeatureContext getFeatureContext() {
        return EmbeddedFeatureContext.getInstance();
    }

    /**
     * Get the Feature id for the current thread.
     * @return The id for the current Feature
     * @throws AdfException Exception thrown if the Feature id cannot be found
     */
    public static String getFeatureId() throws AdfException {
        return getFeatureContext().getId();
    }

    /**
     * Get the Feature name for the current thread.
     * @return The name for the current Feature
     * @throws AdfException Exception thrown if the Feature name cannot be found
     */
    public static String getFeatureName() throws AdfException {
        return getFeatureContext().getName();
    }

    /**
     * Utility method; get the current MafElContext that has feature-specific data, such as the pageFlowScope.
     * @return The ELContext
     */
    public static ELContext getELContext() {
        return EmbeddedFeatureContextManager.getInstance().getMafELContext();
    }

    /**
     * Utility method; get the current AmxBindingContainer for this Thread.
     * @return The BindingContainer, or null
     */
    public static AmxBindingContainer getBindingContainer() {
        AmxBindingContainer result = null;
        AmxBindingContext ctx = EmbeddedFeatureContext.getInstance().getBindingContext();
        if (ctx != null) {
            result = ctx.getCurrentBindingContainer();
        }
        return result;
    }

    /**
     * Get the Context id for the current thread.
     * @return The id for the current Context
     */
    public static String getActiveContextId() {
        return EmbeddedFeatureContext.getInstance().getContextId();
    }

    public static final OutputStream getEncryptedOutputStream(OutputStream os, byte[] pwin) {
        // when containerization handles file I/O, just pass back the original stream
        if (!EmbeddedUtility.isResourceEnabledByContainerization(ContainerizationPlatformFactory.getContainerizationPlatform(), "FILE_IO")) {
            byte[] password = SecurityUtil.normalizePasswordLength(pwin);
            Cipher cipher = EmbeddedUtility.getCipher(password, Cipher.ENCRYPT_MODE, 128, "AES", "CBC", "PKCS5Padding");
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
                Trace.log(Utility.FrameworkLogger, Level.FINEST, AdfmfJavaUtilities.class, "getEncryptedOutputStream", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40138");
            }
            return new CipherOutputStream(os, cipher);
        } else {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
                Trace.log(Utility.FrameworkLogger, Level.FINEST, AdfmfJavaUtilities.class, "getEncryptedOutputStream", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40139");
            }
            return os;            
        }
    }

    public static final InputStream getEncryptedInputStream(InputStream is, byte[] pwin) {

        // when containerization handles file I/O, just pass back the original stream
        if (!EmbeddedUtility.isResourceEnabledByContainerization(ContainerizationPlatformFactory.getContainerizationPlatform(), "FILE_IO")) {
            byte[] password = SecurityUtil.normalizePasswordLength(pwin);
            Cipher cipher = EmbeddedUtility.getCipher(password, Cipher.DECRYPT_MODE, 128, "AES", "CBC", "PKCS5Padding");
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
                Trace.log(Utility.FrameworkLogger, Level.FINEST, AdfmfJavaUtilities.class, "getEncryptedInputStream", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40140");
            }
            return new CipherInputStream(is, cipher);
        } else {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
                Trace.log(Utility.FrameworkLogger, Level.FINEST, AdfmfJavaUtilities.class, "getEncryptedInputStream", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40141");
            }
            return is;
        }
    }

    /**
     * Returns an expression for the current request's ELContext.
     * @param expression The String in the form of "#{data.<Binding>A</Binding>.<Attribute>B</Attribute>}"
     * @param expectedType The Class that this expression evaluates to.
     * @return The ValueExpression
     */
    public static ValueExpression getValueExpression(String expression, Class expectedType) {
        MafElContext ctx = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        return ctx.getExpressionFactory().createValueExpression(ctx, expression, expectedType);
    }

    /**
     * Returns an expression for the current request's ELContext.
     * @param expression The String in the form of "#{bindings.A.execute}"
     * @param expectedReturnType The return type of expression
     * @param expectedParamTypes An array of Classes for parameters that expression takes
     * @return The MethodExpression
     */
    public static MethodExpression getMethodExpression(String expression, Class expectedReturnType,
                                                       Class[] expectedParamTypes) {
        MafElContext ctx = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        return ctx.getExpressionFactory().createMethodExpression(ctx, expression, expectedReturnType,
                                                                expectedParamTypes);
    }

    /**
     * Sets the value to the elExpression on calling ValueExpression.setValue.
     * @param elExpression The String in the form of "#{data.<Binding>A</Binding>.<Attribute>B</Attribute>}"
     * @param value Value to be set
     */
    public static void setELValue(String elExpression, Object value) {
        ValueExpression vex = getValueExpression(elExpression, Object.class);
        MafElContext context = (MafElContext) getELContext();

        GlobalLocks.getLock("ELandDCEGlobalLock");
        try {
            context.setResolvingSetValue(true);
            vex.setValue(context, value);
        } finally {
            context.setResolvingSetValue(false);
            GlobalLocks.releaseLock("ELandDCEGlobalLock");
        }
    }

    /**
     * Get the value by calling elExpression on calling ValueExpression.getValue.
     * @param elExpression The String in the form of "#{data.<Binding>A</Binding>.<Attribute>B</Attribute>}"
     * @return Value of the elExpression
     */
    public static Object getELValue(String elExpression) {
        ValueExpression vex = getValueExpression(elExpression, Object.class);
        Object obj = null;

        GlobalLocks.getLock("ELandDCEGlobalLock");
        try {
            obj = vex.getValue(getELContext());
        } finally {
            GlobalLocks.releaseLock("ELandDCEGlobalLock");
        }

        return obj;
    }

    /**
     * verifies whether passed EL Expression is having any evaluation part as a part of the passed String.
     * @param elExpression The String in the form of "#{data.<Binding>A</Binding>.<Attribute>B</Attribute>}"
     * @return true/false
     */
    public static boolean isEvaluationExpression(String elExpression) {
        ValueExpression vex = getValueExpression(elExpression, Object.class);
        boolean result = false;
        GlobalLocks.getLock("ELandDCEGlobalLock");
        try {
            result = !vex.isLiteralText();
        } finally {
            GlobalLocks.releaseLock("ELandDCEGlobalLock");
        }
        return result;
    }

    /**
     * Immediately flushes the pending data change events of the current feature context.
     */
    public static void flushDataChangeEvent() {
        ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getDataChangeManager().flushDataChangeEvents();
    }

    /**
     * Utility method; Invokes a data control method with specified parameters.
     * @param dcName The name of the data control which will be invoked for data.
     * @param instanceName The name of this data control instance which will be invoked for data.
     * @param methodName The name of the method which will be invoked to obtain data.
     * @param parameterNames A list of parameter names for this method
     * @param parameters     A list of values for each parameter for this method
     * @param parameterTypes A list of types for each parameter for this method
     * @return The return data from the data control method invocation
     * @throws AdfInvocationException Exception thrown if there is a data control
     * invocation error.
     */
    public static Object invokeDataControlMethod(String dcName, String instanceName, String methodName,
                                                 List parameterNames, List parameters,
                                                 List parameterTypes) throws AdfInvocationException {
        try {
            return MonitorUtil.monitorFunction("Invoke data control", instanceName, Level.INFO, "UserSpace",
                                               () -> DataControlUtil.invokeDataControlMethod(dcName, instanceName, methodName,
                                                                                             parameterNames, parameters,
                                                                                             parameterTypes));
        } catch (AdfInvocationRuntimeException ex) {
            throw new AdfInvocationException(ex);
        }
    }

    /**
     * Add additional data control providers to an existing provider.
     * @param dcName          the data control name to add the providers to.
     * @param providerKey     the provider to add the providers to.
     * @param keyAttribute    the key attribute for this property set
     * @param providers       the new list of providers
     * @param moreDataAvailable When true, additional data is available for the property set.
     * @return number of providers added, or -1 if there is no binding context or data control
     */
    public static int addDataControlProviders(String dcName, String providerKey, String keyAttribute, Object providers,
                                              boolean moreDataAvailable) {
        return addDataControlProviders(dcName, providerKey, keyAttribute, providers, moreDataAvailable, true);
    }

    /**
     * Add additional data control providers to an existing provider.
     * @param dcName          the data control name to add the providers to.
     * @param providerKey     the provider to add the providers to.
     * @param keyAttribute    the key attribute for this property set
     * @param providers       the new list of providers
     * @param moreDataAvailable When true, additional data is available for the property set.
     * @param isWrappedResponse set to true if last set of records added can still have additional data flag for that set.
     * @return number of providers added, or -1 if there is no binding context or data control
     */
    public static int addDataControlProviders(String dcName, String providerKey, String keyAttribute, Object providers,
                                              boolean moreDataAvailable, boolean isWrappedResponse) {

        AmxBindingContext bCtx = EmbeddedFeatureContext.getInstance().getBindingContext();
        if (bCtx == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger, AdfmfJavaUtilities.class, "addDataControlProviders",
                                 "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40066", new Object[] { getActiveContextId() });
            }
            return -1;
        }

        DataControl dc = (DataControl) bCtx.getDataControlById(dcName);
        if (dc == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger, AdfmfJavaUtilities.class, "addDataControlProviders",
                                 "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40067", new Object[] { dcName });
            }
            return -1;
        }

        return ((GenericJavaBeanDataControlAdapter) dc).addProviders(providerKey, keyAttribute, providers,
                                                                     moreDataAvailable, isWrappedResponse);
    }

    public static void clearPasswordCredential(String adfCredentialStoreKey, String username) throws AdfException {
        Object obj = SecurityUtil.clearPasswordCredential(adfCredentialStoreKey, username);
        if (obj instanceof Boolean && (Boolean) obj) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger, AdfmfJavaUtilities.class, "clearPasswordCredential",
                                 "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40146", new Object[] { adfCredentialStoreKey });
                Trace.log(Utility.FrameworkLogger, Level.FINE, AdfmfJavaUtilities.class, "clearPasswordCredential",
                          "username = " + username);
            }
        } else {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11143",
                                   new Object[] { username, adfCredentialStoreKey });
        }
    }

    public static void logoutFeature(String key) throws AdfException {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "logoutFeature",
                      "Called with key: {0}", new Object[] { key });
        }
        if (Utility.isNotEmpty(key)) {
            SecurityUtil.logout(key);
        }
    }

    public static void logout() throws AdfException {
        SecurityUtil.logout();
    }

    // clears the security configuration overrides for the given key
    public static void clearSecurityConfigOverrides(String key) throws AdfException {
        SecurityUtil.clearSecurityConfigOverrides(key);
    }

    public static String updateSecurityConfigWithURLParameters(String configUrlParam, String key, String message,
                                                               boolean showConfirmation) throws AdfException {
        return SecurityUtil.updateSecurityConfigWithURLParameters(configUrlParam, key, message, showConfirmation);
    }

    public static boolean isPrimaryRequestThread() {
        return getFeatureContext().isPrimaryRequestThread();
    }

    public static boolean isBackgroundThread() {
        return getFeatureContext().isBackgroundThread();
    }

    public static int encryptDatabase(Connection db, String newPassword) {
        // If we support containerization for DATABASE resource, disable any additional
        // encryption and return containerization support
        final ContainerizationPlatform containerizationPlatform = ContainerizationPlatformFactory.getContainerizationPlatform();
        if (containerizationPlatform != null &&
            containerizationPlatform.isContainerizationEnabled() && 
            containerizationPlatform.isResourceTypeContainerizationEnabled("DATABASE")) {           
            return DatabaseContainerizationEncryption;
        }

        final String secretSauce = "";
        try {
            final Statement stmt = db.createStatement();
            String fullPassword = secretSauce;
            if (!Utility.isEmpty(newPassword)) {
                fullPassword += newPassword;
            }
            // quotes are doubled so the password stays inside the SQL string literal
            try {
                stmt.execute("PRAGMA rekey='" + fullPassword.replace("'", "''") + "'");
            } finally {
                stmt.close();
            }

            // interpret the password prefix to set the appropriate encryption code
            if (Utility.isEmpty(newPassword)) {
                return DatabaseNoEncryption;
            } else { // there is a password - determine whether AES128, AES256,
                // or RC4
                if (newPassword.length() <= 3) { // too short to have prefix -
                    // assume AES128
                    return DatabaseDefaultEncryption;
                } else { // looks long enough to be valid, check to see whether
                    // it has a prefix we can recognize
                    String prefix = newPassword.substring(0, 3);
                    if (RC4.equalsIgnoreCase(prefix)) { // RC4
                        return DatabaseRC4Encryption;
                    } else if (newPassword.regionMatches(true, 0, AES256, 0, AES256.length())) {// AES256
                        return DatabaseAES256Encryption;
                    } else {
                        return DatabaseDefaultEncryption;
                    }
                }
            }

        } catch (Exception e) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11109", new Object[] { e });
        }
    }

    public static void decryptDatabase(Connection db) {
        // If we support containerization for DATABASE resource, disable decryption

        final ContainerizationPlatform containerizationPlatform = ContainerizationPlatformFactory.getContainerizationPlatform();
        if (containerizationPlatform != null && 
            containerizationPlatform.isContainerizationEnabled() && 
            containerizationPlatform.isResourceTypeContainerizationEnabled("DATABASE")) {
            return;
        }

        // rekey with an empty password to remove the encryption
        try {
            encryptDatabase(db, "");
        } catch (Exception e) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11110", new Object[] { e });
        }
    }

    public static void loadXliffResourceBundle(final String baseName, final String varNameUsed) throws AdfException {
        Model.loadBundle(baseName, varNameUsed);
    }

    /**
     * Utility method; Gets the data control for a specified name.
     * @param dcName The name of the data control which will be retrieved.
     * @return The data control retrieved or null if not found.  Note - this method searches all DataControls for this FeatureContext.
     * @throws AdfException Exception thrown if there a DCE error.
     */
    public static DataControl getDataControlById(String dcName) throws AdfException {
        AmxBindingContext bCtx = EmbeddedFeatureContext.getInstance().getBindingContext();
        DataControl dc = (DataControl) bCtx.getDataControlById(dcName);
        return dc;
    }

    /**
     * Utility method; Gets the data control provider for a specified data control name.
     * @param dcName The name of the data control which will be retrieved.
     * @return The provider for the data control.
     * @throws AdfException Exception thrown if the data control is not found for this FeatureContext.
     */
    public static Object getDataControlProvider(String dcName) throws AdfException {
        Object returnProvider;
        AmxBindingContext bCtx = EmbeddedFeatureContext.getInstance().getBindingContext();
        DataControl dc = (DataControl) bCtx.getDataControlById(dcName);
        if (dc != null) {
            returnProvider = dc.getDataProvider();
            if (returnProvider instanceof ConcreteJavaBeanObject) {
                ConcreteJavaBeanObject cjbo = (ConcreteJavaBeanObject) returnProvider;
                returnProvider = cjbo.getInstance();
            }
            return returnProvider;
        }
        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11155", new Object[] { dcName });
    }

    public static void overrideConnectionProperty(String connectionId, String node, String property, Object value) {
        OverrideManager.setAttributeOverride(connectionId, node, property, value);
    }

    public static void updateApplicationInformation(boolean gotoDefaultFeature) {
        updateApplicationInformation(gotoDefaultFeature, false);
    }

    public static void updateApplicationInformation(final boolean gotoDefaultFeature, final boolean attemptLoadFromDisk) {
        MonitorUtil.monitorFunction("Update application information", Level.FINE, "framework.updateApplicationInfo",
                                    () -> {
                EmbeddedFeatureContextManager fcm = null;
                ApplicationInformationImpl ainfo = null;
                try {                                        
                    // when loading from disk, reset caches and the current environment
                    if (attemptLoadFromDisk) {
                        // Reset caches
                        ContainerMetaDataManager.clearCache();
                        EmbeddedApplicationInformation.clearClasspathCache();
                        
                        // Reset current Environment
                        EmbeddedFeatureContextManager embeddedFCM =
                            (EmbeddedFeatureContextManager) FeatureContextManagerFactory.getInstance();
                        embeddedFCM.setEnvironment(EmbeddedToNativeRequest.getEnvironment(true));
                        
                        // Reset the feature context manager
                        fcm = EmbeddedFeatureContextManager.getInstance();
                        fcm.reset();
                    }
                    
                    final Set<String> availableFeaturesBeforeUpdate = _getAvailableFeatureIds();
                    ainfo = EmbeddedApplicationInformation.newInstance();
                    fcm = EmbeddedFeatureContextManager.getInstance();
                    
                    boolean didGotoDefault = fcm.setApplicationInformation(ainfo, attemptLoadFromDisk);
                    if (!didGotoDefault) {
                        AdfmfSupportedSkinFamilies.getInstance().updateProfiles();
                    }
                    _fireFeatureAvailabilityChangeEvents(availableFeaturesBeforeUpdate, ainfo.getFeatures());
                    
                    if (gotoDefaultFeature && !didGotoDefault) {
                        final String defaulFid = fcm.getDefaultFeatureContextId();
                        if (attemptLoadFromDisk) {
                            fcm.resetLoginFeatureIfPresent();
                            AdfmfContainerUtilities.resetFeature(defaulFid, true);
                        } else {
                            AdfmfContainerUtilities.gotoFeature(defaulFid);
                        }
                    }
                } catch (Throwable t) {
                    Trace.logSevere(Utility.FrameworkLogger, AdfmfJavaUtilities.class, "updateApplicationInformation",
                                    t.getClass().getName());
                    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                        Trace.log(Utility.FrameworkLogger, Level.FINE, AdfmfJavaUtilities.class,
                                  "updateApplicationInformation", t.getLocalizedMessage());
                    }
                    throw (t instanceof AdfException ? (AdfException) t : new AdfException(t, "ERROR"));
                } finally {
                    if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
                        Trace.logInfo(Utility.FrameworkLogger, AdfmfJavaUtilities.class, "updateApplicationInformation",
                                      "feature context manager: {0}", new Object[] { fcm });
                        Trace.logInfo(Utility.FrameworkLogger, AdfmfJavaUtilities.class, "updateApplicationInformation",
                                      "application info: {0}", new Object[] { ainfo });
                    }
                }
            });
    }

    public static void invokeACS(String key, String optionalExtraPayload, boolean refreshApplicationState) {
        AuthenticationPlatformImpl ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey(key);

        if (ap == null) {
            // no authentication platform is registered for this credential store key
            throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11221", new Object[] { key }));
        }

        // get the ACS response to update the password credential store
        String acsResults = SecurityUtil.callACS(key);

        // cache the user object built from the ACS response
        User usr = ap.cacheUserObjects(SecurityUtil.getUsername(key), acsResults);

        setELValue("#{environmentScope.user}", usr); // update the user object in
        // environmentscope

        if (refreshApplicationState) {
            updateApplicationInformation(false);
        }

        // now that the objects are refreshed from the ACS response, update the
        // password credential store
        SecurityUtil.storeAcsResponseToNativeCredentialStore(key, acsResults);
    }

    public static boolean ensureServerSession(String key) {
        AuthenticationPlatformImpl ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey(key);
        return SecurityUtil.ensureServerSession(ap);
    }

    public static boolean isDeviceRooted() {
        if (Utility.getOSFamily() == 1) {
            return EmbeddedToNativeRequest.IdmSecurity.isDeviceRooted();
        } else {
            return false;
        }
    }

    /**
     * @deprecated
     * Encrypts a string with the default cipher and secret key and returns
     * the result Base64-encoded.
     */
    @Deprecated
    public static String encryptStringBase64(String plainText) {
        if (plainText == null)
            return null;

        return Base64.getEncoder().encodeToString(encryptBytes(Utility.stringToBytes(plainText)));
    }

    /**
     * @deprecated
     * Encrypts bytes with the default cipher obtained from
     * AdfmfJavaUtilitiesInternal.getDefaultEncryptCipher.
     */
    @Deprecated
    public static byte[] encryptBytes(byte[] plainBytes) {
        byte[] encryptedBytes = null;

        try {
            Cipher cipher =
                AdfmfJavaUtilitiesInternal.getDefaultEncryptCipher("AES/ECB/PKCS5Padding",
                                                                   Utility.getSecretKey());
            encryptedBytes = cipher.doFinal(plainBytes);
        } catch (Exception e) {
            throw new AdfException(e);
        }

        return encryptedBytes;
    }

    /**
     * @deprecated
     * Decrypts a Base64-encoded string that was encrypted with the default
     * cipher and secret key.
     */
    @Deprecated
    public static String decryptStringBase64(String encryptedText) {
        try {
            return Utility.bytesToString(decryptBytes(Base64.getDecoder().decode(encryptedText)));
        } catch (IllegalArgumentException e) {
            throw new AdfException(e);
        }
    }

    /**
     * @deprecated
     * Decrypts bytes with the default cipher obtained from
     * AdfmfJavaUtilitiesInternal.getDefaultDecryptCipher.
     */
    @Deprecated
    public static byte[] decryptBytes(byte[] encryptedBytes) {
        byte[] decryptedBytes = null;

        try {
            Cipher cipher =
                AdfmfJavaUtilitiesInternal.getDefaultDecryptCipher("AES/ECB/PKCS5Padding",
                                                                   Utility.getSecretKey());
            decryptedBytes = cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            throw new AdfException(e);
        }

        return decryptedBytes;
    }

    /**
     * @deprecated
     * Always returns null.
     */
    @Deprecated
    public static Date getLastCacheRefreshTime(String uri) {
        return null;
    }

    private static Set<String> _getAvailableFeatureIds() {
      Set<String> availableFeaturesBeforeUpdate = new HashSet<String>();
      FeatureInformation[] features = ApplicationFeatures.getInstance().getFeatures();
      for (FeatureInformation featureInfo : features) {
        availableFeaturesBeforeUpdate.add(featureInfo.getId());
      }
      return availableFeaturesBeforeUpdate;
    }
    
    private static EmbeddedFeatureContext _firstFeatureWithBindingContainer(EmbeddedFeatureContext currentFeatureContext) {
      if (EmbeddedUtility.getAmxBindingContainer(currentFeatureContext) != null) {
          return currentFeatureContext;
      } else {
        EmbeddedFeatureContextManager efcManager = (EmbeddedFeatureContextManager)FeatureContextManagerFactory.getInstance();
        FeatureInformation[] features = InternalUtility.getVisibleFeatures();
        for (FeatureInformation featureInfo : features) {
          String id = featureInfo.getId();
          EmbeddedFeatureContext efc = (EmbeddedFeatureContext)efcManager.getFeatureContext(id);
          if (EmbeddedUtility.getAmxBindingContainer(efc) != null) {
            return efc;
          }
        }
      }
      return null;
    }

    private static void _fireFeatureAvailabilityChangeEvents(Set<String> availableFeaturesBeforeUpdate, List<FeatureInformation> allFeatures) {
        Set<String> currentFeatures = _getAvailableFeatureIds();
        boolean queueRefreshEvent = false;
        for (FeatureInformation feature : allFeatures) {
            String featureId = feature.getId();
            if (currentFeatures.contains(featureId) && !availableFeaturesBeforeUpdate.contains(featureId)) {
                queueRefreshEvent = true;
                break;
            } else if (availableFeaturesBeforeUpdate.contains(featureId) && !currentFeatures.contains(featureId)) {
                queueRefreshEvent = true;
                break;
            } 
        }
        if (queueRefreshEvent) {
            EmbeddedFeatureContext currentFeatureContext = EmbeddedFeatureContext.getInstance();
            EmbeddedFeatureContext firstValidFeatureContext = _firstFeatureWithBindingContainer(currentFeatureContext);
            if (firstValidFeatureContext == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINE,
                              AdfmfJavaUtilities.class, "_fireFeatureAvailabilityChangeEvents", "No feature context exists that contains a valid binding container, skipping the firing of feature change DCEs.");
                }
                return;
            }

            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE,
                          AdfmfJavaUtilities.class, "_fireFeatureAvailabilityChangeEvents", "Found feature context {0} to fire DCEs on.", new Object[] {firstValidFeatureContext.getId() });
            }
            
            //move binding context attachment to the feature context found above
            ClassLoader loader = firstValidFeatureContext.threadAttach();
            try {
              //fire unavailable/available feature events 
              FeatureAvailabilityChangeEventsUtility.fireApplicationFeatureProviderRefreshEvent();
            } finally {
                //reset the old binding context if we have the current feature context
                if (currentFeatureContext != null) {
                  currentFeatureContext.threadAttach();
                } else {
                  firstValidFeatureContext.threadDetach(loader);
                }
            }
        }
    }
}
