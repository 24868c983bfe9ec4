package oracle.adfmf.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.el.ExpressionFactory;

import oracle.adfmf.bindings.dbf.AmxBindingContainer;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.GeneratedPassword;
import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.impl.containerization.ContainerizationPlatform;
import oracle.maf.impl.containerization.ContainerizationPlatformFactory;

/**
 * Utility contains convenience methods for lower level functionality.
 *
 */
public class EmbeddedUtility extends Utility {

    /**
     * Returns true if object has a propertyChange or providerChange method.
     *
     * @param instance - instance at test
     * @return boolean result
     */
    public static boolean consumesChangeEvents(Object instance) {
        boolean yn = false;
        if (null != instance) {
            yn = null != getMethod(instance,
                                   "propertyChange",
                                   new Class[] { PropertyChangeEvent.class }) ||
                 null != getMethod(instance,
                                   "providerChange",
                                   new Class[] { ProviderChangeEvent.class });
        }
        return yn;
    }


    /**
     * Returns true if the object is a property change
     * notification provider. Method checks to see if the object
     * provides a bean based property change notification interface
     *
     * @param instance - instance at test
     * @return boolean result
     */
    public static boolean producesChangeEvents(Object instance) {
        boolean yn = false;
        if (null != instance) {
            yn = null !=
                 getMethod(instance, "addPropertyChangeListener",
                           new Class[] { PropertyChangeListener.class }) ||
                 null !=
                 getMethod(instance, "addProviderChangeListener",
                           new Class[] { ProviderChangeListener.class });
        }
        return yn;
    }

    /**
     * Coerces an object to a specific type.
     *
     * @param clazz target type
     * @param obj value to coerce
     * @return the coerced value, or the Throwable raised while coercing
     */
    public static Object coerce(Class clazz, Object obj) {

        Object convertedObj = null;

        if (null != clazz) {

            try {
                MafElContext elCtx =
                    EmbeddedFeatureContextManager.getInstance().getMafELContext();

                ExpressionFactory factory = elCtx.getExpressionFactory();
                convertedObj = factory.coerceToType(obj, clazz);
            } catch (Throwable t) {
                convertedObj = t;
            }

        }

        return convertedObj;
    }

    /**
     * Coerces multiple objects to a specific type.
     *
     * @param clazz javaType for each param
     * @param objs values to coerce
     * @return Array of coerced values
     */
    public static Object[] coerce(Class[] clazz, Object[] objs) {

        Object[] convertedObjs = null;

        if (null != clazz && null != objs && clazz.length == objs.length) {

            int numObjs = objs.length;
            convertedObjs = new Object[numObjs];

            for (int i = 0; i < numObjs; i++) {
                convertedObjs[i] = coerce(clazz[i], objs[i]);
            }

        }

        return convertedObjs;
    }

    /**
     * Adds a data change listener to an application or preference scope data object.
     *
     * @param elExpression expects applicationScope.beanName or
     *      preferenceScope.applicationPreferenceName in this form
     * @param listener Property change listener
     * @throws AdfException Occurs if the expression format is
     *      unrecognized, or if the listener cannot be registered.
     */
    public static void addAppScopeDataChangeListener(String elExpression,
                                                     PropertyChangeListener listener) throws AdfException {
        _validateEl(elExpression, 2);
        String[] elParts = _extractScopeBeanProperty(elExpression);
        String scope = elParts[0];
        if (!"applicationScope".equals(scope) &&
            !"preferenceScope".equals(scope)) {
            // Expected Object of type "applicationScope" or "preferenceScope"
            String msg =
                getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                  "ADF-MF-11097");
            if (FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(FrameworkLogger, EmbeddedUtility.class,
                               "addAppScopeDataChangeListener", msg);
                Trace.log(FrameworkLogger, Level.FINE,
                         EmbeddedUtility.class,
                         "addAppScopeDataChangeListener", "Expression: {0}",
                         new Object[] { elExpression });
            }
            throw new AdfException(msg, "ERROR");
        }

        _addRemoveDataChangeListener(scope, elParts[1], listener, true);
    }

    /**
     * Adds a data change listener to the given instance if it has an
     * addPropertyChangeListener(PropertyChangeListener) method.
     *
     * @param instance object to register the listener with
     * @param listener Property change listener
     * @throws oracle.adfmf.framework.exception.AdfException Occurs if
     *      invoking addPropertyChangeListener fails.
     */
    public static void addDataChangeListener(Object instance,
                                             PropertyChangeListener listener) throws AdfException {

        _addRemoveDataChangeListener(instance, listener, true);
    }

    /**
     * Returns the text value of the named node from the XmlAnyDefinition parent. Returns null if no value is
     * found or if the node doesn't exist.
     *
     * @param def XmlAnyDefinition parent
     * @param childName name of the child definition to search for
     * @return text of the child node, or null
     */
    public static String getChildNodeTextValue(XmlAnyDefinition def,
                                               String childName) {

        if (null == def || isEmpty(childName)) {
            return null;
        }

        XmlAnyDefinition child = def.getChildDefinition(childName);

        return null == child ? null : child.getText();
    }

    /**
     * Parse expression and return the innermost property name for web navigation.
     *
     * @param elExpression EL expression
     * @return String value
     */
    public static String parseELProperty(String elExpression) {

        if (isEmpty(elExpression)) {
            return null;
        }

        elExpression =
                elExpression.substring("#{".length(), elExpression.length() - 1); // strip #{ and }
        String[] elParts = split(elExpression, '.');

        // if we've got preferenceScope based expression, then return whole expression
        if ("preferenceScope".equals(elParts[0])) {
            return elExpression;
        }

        // else, if more than two parts, then return last part
        // this include applicationScope
        if (elParts.length > 2) {
            return elParts[elParts.length - 1];
        }

        return null;
    }

    /**
     * Adds bean definition to List of BeanDefinition instances stored in Map keyed by bean name.
     *
     * @param beanDefs
     * @param def
     * @param shouldLoad whether the bean class must be loadable before it is added
     */
    public static void addBeanDefinition(Map beanDefs, ManagedBeanDefinition def,
                                         boolean shouldLoad) {

        if (null == def) {
            return;
        }

        if (isEmpty(def.getBeanName()) ||
            isEmpty(def.getFqnClassname())) {
            return;
        }

        if (shouldLoad) {

            try {
                loadClass(def.getFqnClassname());
            } catch (ClassNotFoundException ex) {

                if (FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(FrameworkLogger, EmbeddedUtility.class,
                                   "addBeanDefinition",
                                   "oracle.adfmf.resource.CDCErrorBundle",
                                   "ADF-MF-11070",
                                   new Object[] { def.getFqnClassname(),
                                                   def.getBeanName(),
                                                   def.getFqnClassname(),
                                                   def.getScope() });
                }

                // skip addition
                return;
            }

        }

        List defsForName = null;
        if (beanDefs.containsKey(def.getBeanName())) {
            defsForName = (List)beanDefs.get(def.getBeanName());
        } else {
            defsForName = new ArrayList();
            beanDefs.put(def.getBeanName(), defsForName);
        }

        defsForName.add(def);

        if (FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(FrameworkLogger, EmbeddedUtility.class,
                         "addBeanDefinition",
                         "oracle.adfmf.resource.CDCInfoBundle",
                         "ADF-MF-40027",
                         new Object[] { def.getBeanName(),
                                         def.getFqnClassname(),
                                         def.getScope() });
        }
    }
    
    /**
     * Check whether the resource type is enabled by containerization.
     * 
     * @param containerizationPlatform Containerization platform
     * @param resourceType Resource type
     * 
     * @return Boolean indicating if given resource type is enabled by containerization.
     */
    public static boolean isResourceEnabledByContainerization(ContainerizationPlatform containerizationPlatform,
                                                              String resourceType) {
                                                                      
        if (FrameworkLogger.isLoggable(Level.FINEST)) {
            Trace.log(FrameworkLogger, Level.FINEST, 
                Utility.class, "isResourceEnabledByContainerization", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40123", new Object[]{ resourceType });
        }                                         
                                              
        if (null == containerizationPlatform) {
            if (FrameworkLogger.isLoggable(Level.INFO)) {
                Trace.logInfo(FrameworkLogger, EmbeddedUtility.class, "isResourceEnabledByContainerization", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40124");
            }
        }
        else {
            if (FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(FrameworkLogger, Level.FINEST, 
                       Utility.class, "isResourceEnabledByContainerization", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40127",
                        new Object[] {containerizationPlatform.getClass().getName()});
            }
        }
            
        if (null != containerizationPlatform && containerizationPlatform.isContainerizationEnabled() && containerizationPlatform.isResourceTypeContainerizationEnabled(resourceType))
            return true;

        return false;
    }
    
    /**
    * Check whether the resource type is enabled by containerization
    *
    * @param containerizationPlatformName Containerization platform technology
    * @param resourceType Resource type
    *
    * @return Boolean indicating if given resource type is enabled by
    * containerization.
    */
    public static boolean isResourceEnabledByContainerization(String containerizationPlatformName,
                                                              String resourceType) {

        ContainerizationPlatform containerizationPlatform = ContainerizationPlatformFactory.getContainerizationPlatform();

        if (null != containerizationPlatform && containerizationPlatform.isContainerizationEnabled() && containerizationPlatform.isResourceTypeContainerizationEnabled(resourceType))
            return true;

        return false;
    }
    
    /**
    * This method will generate a password for the database to use for
    * this app.
    * @param dbName Database name
    * @return generated database password.
    */
    public static String getPassword(String dbName) {
        String userName = "";
        String password = new String(GeneratedPassword.getPassword(userName, "DATABASE", dbName,
                                                               "0123456789012345".toCharArray()));
        return password;
    }
    
    /**
    * Returns a Cipher object.
    * @param password Secret info used to encrypt or decrypt.
    * @param opMode Operating mode, Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
    * @param keyLength Key length
    * @param algorithm The algorithm. e.g., "AES"
    * @param mode The mode, e.g., "CBC"
    * @param padding The padding, e.g., "PKCS5Padding"
    * @return Cipher object.
    */
    public static Cipher getCipher(byte[] password, int opMode, int keyLength, 
                                   String algorithm, String mode, String padding) {
        SecretKeySpec secKey =
            new SecretKeySpec(password, algorithm);
        Cipher cipher = null;
        try {
            cipher = AdfmfJavaUtilitiesInternal.getDefaultCipher(algorithm + "/" + mode + "/" + padding);
        } catch (Exception e) {
            throw new AdfException(e);
        }
        IvParameterSpec spec = new IvParameterSpec(new byte [cipher.getBlockSize()]);
        try {
            cipher.init(opMode, secKey, spec);
        } catch (Exception e) {
            throw new AdfException(e);
        }
        return cipher;
    }
    
    /**
     * Verify whatever status code is a http redirect.
     * @param statusCode status code
     * @return whatever statusCode equals http redirect status codes
     */
    public static boolean isHttpRedirect(int statusCode){
        if(statusCode == 301){
            if (FrameworkLogger.isLoggable(Level.INFO))
                Trace.logInfo(FrameworkLogger, EmbeddedUtility.class,
                             "setBeanDefinitions", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40156");
        }
        // 3xx redirection status codes
        return (statusCode == 302 || statusCode == 307 || statusCode == 301 || statusCode == 303);
    }
    
    /**
     * Get the bean property from the passed in EL expression.  For example, if the passed in EL
     * expression is: #{bindings.MyAction.controllerState}, then the property return will be
     * controllerState.
     * @param el EL expression whose property is to be extracted
     * @return String representing the EL property name 
     */
    public static String getElBeanProperty(String el) {
        String property = _extractScopeBeanProperty(el)[2];
        return property.indexOf('.') == -1
               ? property
               : property.substring(property.lastIndexOf('.') + 1);
    }
    
    /**
     * Get the current AmxBindingContainer of the passed feature context.
     * @param context feature context
     *
     * @return AmxBindingContainer, or null if none exists
     */
    public static AmxBindingContainer getAmxBindingContainer(EmbeddedFeatureContext context) {
        if (context == null)
        {
            if (FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(FrameworkLogger, Level.FINE, EmbeddedUtility.class, "getAmxBindingContainer", "No feature context exists.");
            }
            return (null);
        }
        AmxBindingContext bindingContext = context.getBindingContext();
        if (bindingContext == null)
        {
            if (FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(FrameworkLogger, Level.FINE, EmbeddedUtility.class, "getAmxBindingContainer", "No binding context exists for {0}.", new Object[]{context.getId()});
            }
            return (null);
        }
        final AmxBindingContainer bindingContainer =
            bindingContext.getCurrentBindingContainer();
        if (bindingContainer == null)
        {
            if (FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(FrameworkLogger, Level.FINE, EmbeddedUtility.class, "getAmxBindingContainer", "No binding container exists for {0}.", new Object[]{context.getId()});
            }
            return (null);
        }
        return (bindingContainer);
    }
    
    
    /**
     * Method to create a Basic Authentication header value.
     *
     * @param username the user name
     * @param password the password
     *
     * @return the header value
     */
    public static String getBasicAuthHeader(String username, String password) {
        StringBuilder authValue =
            new StringBuilder(username).append(':').append(password);
        return "Basic " +
               Base64.getEncoder().encodeToString(Utility.stringToBytes(authValue.toString()));
    }
    

    /**
     * Internal workhorse for add/remove listener methods.
     * @param instance to have listener applied
     * @param listener to be registered/unregistered
     * @param add is true for add, false for remove
     * @return boolean result
     * @throws AdfException
     */
    private static boolean _addRemoveDataChangeListener(Object instance,
                                                        PropertyChangeListener listener,
                                                        boolean add) throws AdfException {

        String method =
            add ? "addPropertyChangeListener" : "removePropertyChangeListener";
        Class[] argTypes = { PropertyChangeListener.class };

        MafClass mafClass = MafClass.getInstance(instance.getClass());
        Method listenerMethod = mafClass.getMethodIfExists(method, argTypes);
        if (null != listenerMethod) {

            try {
                listenerMethod.invoke(instance, listener);
                return true;
            } catch (Exception ex) {
                String msg =
                    getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                      "ADF-MF-11098",
                                      new Object[] { listener.getClass(),
                                                     instance.getClass(),
                                                     ex.getClass().getName() });
                if (FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(FrameworkLogger, EmbeddedUtility.class,
                                   "_addRemoveDataChangeListener", msg);
                    Trace.log(FrameworkLogger, Level.FINE,
                             EmbeddedUtility.class,
                             "_addRemoveDataChangeListener",
                             ex.getLocalizedMessage());
                }
                throw new AdfException(msg, "ERROR");
            }
        }
        return false;
    }


    /**
     * Parses an EL expression and returns a 3-element array that contains the scope, bean name, and property name.
     * @param elExpression expects applicationScope.beanName in this form, not XPath format
     * @return array of scope, bean name and property; empty strings where absent
     */
    private static String[] _extractScopeBeanProperty(String elExpression) {

        final String[] nullArr = { "", "", "" };

        if (isEmpty(elExpression)) {
            return nullArr;
        }

        elExpression = elExpression.trim();
        if (!elExpression.startsWith("#{") || !elExpression.endsWith("}")) {
            return nullArr;
        }

        elExpression =
                elExpression.substring("#{".length()); // "#{".length() -> prefix
        elExpression =
                elExpression.substring(0, elExpression.length() - 1); // safe to trim final curly brace now
        elExpression = elExpression.trim();

        String[] elParts = split(elExpression, '.');
        int numParts = elParts.length;
        if (numParts == 1) {
            // only bean in expression
            return elExpression.contains("Scope") ?
                   new String[] { elExpression, "", "" } :
                   new String[] { "", elExpression, "" };
        }

        String scope = elParts[0];
        String beanName = elParts[1];

        if (!scope.contains("Scope")) {
            beanName = scope;
            scope = "";
        }

        String property = null;
        // append any property names to "property" string
        if (numParts == 2) {

            if (isEmpty(scope)) {
                property = elParts[1];
            } else {
                property = "";
            }

        } else {

            StringBuilder props = new StringBuilder();
            int startIndex = isEmpty(scope) ? 1 : 2;
            for (int i = startIndex; i < numParts; i++) {

                if (i != startIndex) {
                    props.append('.');
                }

                props.append(elParts[i]);
            }

            property = props.toString();
        }

        return new String[] { scope, beanName, property };
    }


    private static void _testElForPrefix(String elExpression) {

        if (!elExpression.trim().startsWith("#{")) {

            // Expected prefix of "#{"
            String msg =
                getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                  "ADF-MF-11095");

            if (FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(FrameworkLogger, EmbeddedUtility.class,
                               "_testElForPrefix", msg);
                Trace.log(FrameworkLogger, Level.FINE,
                         EmbeddedUtility.class, "_testElForPrefix",
                         "Expression: {0}", new Object[] { elExpression });
            }
            throw new AdfException(msg, "ERROR");
        }
    }


    private static void _testElPartsLength(String elExpression,
                                           String[] elParts,
                                           int expectedParts) {

        if (elParts.length < expectedParts) {

            // Too few dot separated parts
            String msg =
                getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                  "ADF-MF-11096");

            if (FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(FrameworkLogger, EmbeddedUtility.class,
                               "_testElPartsLength", msg);
                Trace.log(FrameworkLogger, Level.FINE,
                         EmbeddedUtility.class, "_testElPartsLength",
                         "Expression: {0}", new Object[] { elExpression });
            }
            throw new AdfException(msg, "ERROR");
        }
    }


    private static void _testElPartIsNotEmpty(String elExpression, String part) {

        if (Utility.isEmpty(part)) {

            // Empty dot separated part
            String msg =
                getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                  "ADF-MF-11096");

            if (FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(FrameworkLogger, EmbeddedUtility.class,
                               "_testElPartIsNotEmpty", msg);
                Trace.log(FrameworkLogger, Level.FINE,
                         EmbeddedUtility.class, "_testElPartIsNotEmpty",
                         "Expression: {0}", new Object[] { elExpression });
            }
            throw new AdfException(msg, "ERROR");
        }
    }


    /**
     * Internal workhorse to add or remove a data change listener.
     *
     * @param scope
     * @param beanName
     * @param listener
     * @param add is true for add, false for remove
     */
    private static void _addRemoveDataChangeListener(String scope,
                                                     String beanName,
                                                     PropertyChangeListener listener,
                                                     boolean add) {

        StringBuilder beanEl = new StringBuilder("#{");
        if ("preferenceScope".equals(scope)) {
            // for preference Scope, we just need a single part in the expression
            // otherwise, append the scope, then a dot separator
            beanEl.append(scope);
        } else {
            if (isNotEmpty(scope)) {
                beanEl.append(scope).append('.');
            }

            beanEl.append(beanName);
        }

        beanEl.append("}");
        Object beanInstance = AdfmfJavaUtilities.getELValue(beanEl.toString());

        _addRemoveDataChangeListener(beanInstance, listener, add);
    }


    /**
     * Validates an expression.
     *
     * @param elExpression
     * @param expectedSize
     */
    private static void _validateEl(String elExpression, int expectedSize) {

        _testElForPrefix(elExpression);
        String[] elParts = split(elExpression, '.');
        _testElPartsLength(elExpression, elParts, expectedSize);
        for (String part: elParts) {
            _testElPartIsNotEmpty(elExpression, part);
        }
    }


}
