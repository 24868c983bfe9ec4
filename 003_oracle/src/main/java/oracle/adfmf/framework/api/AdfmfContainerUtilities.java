package oracle.adfmf.framework.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;

import oracle.adf.model.datacontrols.application.ApplicationFeatures;
import oracle.adf.model.datacontrols.device.BaseProxy;
import oracle.adf.model.datacontrols.device.DeviceManagerFactory;
import oracle.adfmf.container.AmxTaskFlowFeatureContent;
import oracle.adfmf.container.AmxViewFeatureContent;
import oracle.adfmf.container.EmbeddedFeatureInformation;
import oracle.adfmf.container.FeatureContent;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.PluginsDefinition;
import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * This is the unified AdfmfContainerUtilities API.  The functions listed below are
 * not connected to a specific feature.
 *
 */
public class AdfmfContainerUtilities {
  /**
   * Fully qualified handler name, used only by invokeContainerJavaScriptFunction.
   */
  private static final String className = "oracle.adfmf.framework.api.AdfmfContainerUtilitiesHandler";

  /**
   * This enum describes the values the application can use to set the mobile device's status bar.
   */
  public enum STATUS_BAR_STYLE  {
                DARK("dark"),
                LIGHT("light");

                /**
                 * The string sent to and compared against the container. getStatusBarStyle matches
                 * on it through toString.
                 */
                private String value;

                STATUS_BAR_STYLE(String value) {
                    this.value = value;
                }

                @Override
                public String toString() {
                    return value;
                }
  }

  private static final ApplicationFeatures APPLICATION_FEATURES = ApplicationFeatures.getInstance();

  /**
   *
   * <p>
   * @return the current value of the application’s icon badge number.
   * <p>
   * @platform ios
   * <p>
   */
  public static int getApplicationIconBadgeNumber() {
    // Unboxing throws NullPointerException if the container returns null, and ClassCastException
    // for a non-Integer value.
    return (Integer)APPLICATION_FEATURES.getApplicationIconBadgeNumber();
  }

  /**
   * This method allows the developer to get information about the current application
   * @return An object containing the application attributes
   * @throws AdfException
   **/
  public static ApplicationInformation getApplicationInformation() throws AdfException {
    return InternalUtility.getApplicationInformation();
  }

  /**
   * This method can be used to retrieve information about a feature based on the id of the feature
   * @param featureId is the identifier of the feature
   * @return An object containing the application feature's attributes
   * @throws AdfException this exception is thrown when the feature is not found
   **/
  public static FeatureInformation getFeatureById(String featureId) throws AdfException {
    return InternalUtility.getFeatureById(featureId);
  }

  /**
   * This method can be used to retrieve information about a feature based on the name of the feature
   * @param name is the name of the feature to find information for
   * @return An object containing the application feature's attributes
   * @throws AdfException this exception is thrown when the feature is not found
   **/
  public static FeatureInformation getFeatureByName(String name) throws AdfException {
    return InternalUtility.getFeatureByName(name);
  }

  /**
   * @return An array of objects containing the attributes for each application feature reachable from the Springboard of the current application
   * @throws AdfException this exception is thrown if the container encounters a problem retrieving the application features
   **/
  public static FeatureInformation[]  getFeatures() throws AdfException {
    return InternalUtility.getSpringboardFeatures();
  }

  /**
   * This method allows the developer to bring the default feature
   * to the foreground and make it the active feature.
   **/
  public static void gotoDefaultFeature() {
    APPLICATION_FEATURES.gotoDefaultFeature();
  }

  /**
   * This method allows the developer to bring the feature identified by the named feature to the foreground
   * and make it the active or selected feature.
   * @param featureId is the id of the feature to bring to the foreground and make active/selected
   **/
  public static void gotoFeature(String featureId) throws AdfException {
    // An unknown id throws ADF-MF-11126 with the id as its argument, and navigation is never
    // attempted.
    if (APPLICATION_FEATURES.isValidFeatureId(featureId)){
      APPLICATION_FEATURES.gotoFeature(featureId);
    } else {
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11126", new Object[]{featureId});
    }
  }

  /**
   * This method allows the developer to hide the features of the application in favor of the springboard or container
   * frame displaying the features to the user's device.
   **/
  public static void gotoSpringboard() {
    APPLICATION_FEATURES.gotoSpringboard();
  }

  /**
   * This method is similar to the gotoSpringboard method.  It allows the developer to programmatically toggle Springboard
   * visibility on or off.  When the Springboard is not visible the developer can reveal/show it.  If it is visible, then
   * it is hidden.
   **/
  public static void toggleSpringboard() {
    APPLICATION_FEATURES.toggleSpringboard();
  }

  /**
   * This method allows the developer to programmatically remove the navigation bar or container frame from the device.
   *
   *     Note: This only has an impact if the navigation bar is already visible.  This has no impact if the application feature
   *     is being displayed without the container frame.
   */
  public static void hideNavigationBar() {
    EmbeddedToNativeRequest.hideNavigationBar();
  }

  /**
   * This method allows the developer to programmatically remove the Springboard from the mobile device
   *    Note: If the Springboard is the currently visible feature, it will be replaced with the default feature for the
   *    application.
   */
  public static void hideSpringboard() {
    EmbeddedToNativeRequest.hideSpringboard();
  }

  /**
   * This method allows developers to invoke a JavaScript function of a feature from native code.
   * @param featureId
   * @param methodName
   * @param params
   * @return the object received from the method
   * @throws AdfException
   **/
  public static Object invokeContainerJavaScriptFunction(String featureId,
                                                         String methodName, Object ... params) throws AdfException {
    // Blocks until the device is ready before the call is dispatched.
    Model.waitForDeviceReady();
    String utilMethodName = "invokeContainerJavaScriptFunction";
    // params is nested as a single element, so the handler always receives exactly three
    // arguments, whatever the varargs count.
    Object[] utilParams = new Object[]{featureId, methodName, params};
    return AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod(className, utilMethodName, utilParams);
  }

  /**
   * This method allows the developer to queue client-initiated navigation on another feature
  *
  * The method is to be used to queue navigation on another feature, the other feature needs to be reloaded for the new navigation to take place.
   * @param featureId - The id of the feature to queue navigation in
   * @param outcome - The navigation action to queue
   **/
  public static void queueNavigation(String featureId, String outcome) {
    // AdfException is unchecked (sendEmail throws it without declaring it), so failures from the
    // JavaScript call propagate out of this method.
    invokeContainerJavaScriptFunction(featureId, "adf.mf.api.amx.queueNavigation", outcome);
  }

  /**
   * The outcome queued by queueNavigationRestart to send a feature back to its initial view.
   */
  private static final String RESTART_NAVIGATION_OUTCOME = "__start";

  /**
   * This method allows the developer to queue client-initiated navigation on another feature which will cause
   * the feature to restart at its initial view
   *
   * The method sets up the navigation to the other feature so that it is queued to navigate to the initial view of the feature.  To force the
   * feature to reload, an explicit call to gotoFeature would be required or the method gotoFeature can be passed in as the second argument
   * @param featureId The feature ID of the feature to be reset
   **/
  public static void queueNavigationRestart(String featureId) {
    queueNavigationRestart(featureId, false);
  }

  /**
   * This method allows the developer to queue client-initiated navigation on another feature which will cause
   * the feature to restart at its initial view
   *
   * The method sets up the navigation to the other feature so that it is queued to navigate to the initial view of the feature.  To force the
   * feature to reload, an explicit call to gotoFeature would be required or the method gotoFeature can be passed in as the second argument
   * @param featureId The feature ID of the feature to be reset
   * @param gotoFeature should be true if the target feature should become the active navigation stack
   **/
  public static void queueNavigationRestart(String featureId, boolean gotoFeature) {
    // The cast requires the returned information to be an EmbeddedFeatureInformation; any other
    // type throws ClassCastException.
    EmbeddedFeatureInformation featureInfo = (EmbeddedFeatureInformation)InternalUtility.getFeatureById(featureId);
    // Framework features are never restarted. They only get a severe ADF-MF-11283 log entry and no
    // exception.
    if (!featureInfo.isFrameworkFeature()) {
      FeatureContent featureContent = featureInfo.getFeatureContent();
      
      // Only AMX view or task flow content can take the restart outcome. Other content logs
      // ADF-MF-11284 and returns without queuing anything.
      if (featureContent instanceof AmxViewFeatureContent || featureContent instanceof AmxTaskFlowFeatureContent){
        queueNavigation(featureId, RESTART_NAVIGATION_OUTCOME);
        if (gotoFeature) {
          // Goes straight to the native request, after the navigation was queued, so the feature
          // reloads into the queued outcome.
          EmbeddedToNativeRequest.gotoFeature(featureId);
        }
      } else{
        Trace.logSevere(Utility.FrameworkLogger, AdfmfContainerUtilities.class, "queueNavigationRestart", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11284", new Object[]{featureId});
      }
    } else {
      Trace.logSevere(Utility.FrameworkLogger, AdfmfContainerUtilities.class, "queueNavigationRestart", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11283", new Object[]{featureId});
    }
  }


  /**
   * Invokes a method on a native container handler and converts a JSON result into HashMap form when possible.
   */
  public static Object invokeContainerMethod(final String className, final String methodName, final Object[] parameters) {
    // The className parameter shadows the static field of the same name. Callers here pass the
    // short handler name, while invokeContainerJavaScriptFunction uses the fully qualified field.
    // The call is monitored as "className.methodName" at FINE.
    return (Object)MonitorUtil.monitorFunction("invokeContainerMethod", className+"."+methodName, Level.FINE, "framework.invokeContainerMethod", () -> {
       // Every container handler call is routed through the index of the
       // "_EMBEDDED_TO_NATIVE_FEATURE_" context, whichever feature makes the call.
       Object obj = BaseProxy.invokeContainerHandlerMethod(FeatureContextManagerFactory.getInstance()
                                .getFeatureContext("_EMBEDDED_TO_NATIVE_FEATURE_").getIndex(), className, methodName, parameters);
       Object rtn=null;
        try {
           // A JSONArray result becomes HashMap[] and anything else is tried as a HashMap.
           if (obj instanceof JSONArray) {
              rtn = JSONBeanSerializationHelper.fromJSON(HashMap[].class, obj);  
            } else {
              rtn = JSONBeanSerializationHelper.fromJSON(HashMap.class, obj);  
            }
         } catch (Exception e) {
           // If conversion fails, the raw result is returned unchanged. Callers such as
           // getStatusBarStyle depend on this to get a plain String back.
           rtn = obj;
         }
       return rtn;
    });
  }


  
  /**
   * This method allows the developer to reset the specified feature.
   * @param featureId is the affected feature ID
   **/
  public static void resetFeature(String featureId) throws AdfException {
    APPLICATION_FEATURES.resetFeature(featureId);
  }


  /**
   * This method allows the developer to reset the specified feature.
   * @param featureId is the affected feature ID
   * @param gotoTheFeature actually calls gotoFeature for you
   **/
  public static void resetFeature(String featureId, boolean gotoTheFeature) throws AdfException {
    // The flag is boxed because the application features call takes a Boolean.
    APPLICATION_FEATURES.resetFeature(featureId, new Boolean(gotoTheFeature));
  }

  /**
   * This method allows the developer to invoke a MAF Email implementation.
   * @param options is a map of options,see supported options below:
   * to(optional),cc(optional),subject(required),bcc(optional),attachments(optional),mimeTypes(optional),body(required).
   **/
  public static void sendEmail(HashMap options){
    // options must not be null, because its size is read before the plugin check. Every key and
    // value must be a String or a ClassCastException is thrown.
    HashMap props = new HashMap(options.size());
    Set keys = options.keySet();
    PluginsDefinition pluginsDefinition = ContainerMetaDataManager.getPluginsDefinition();
    // A missing plugin definition or a disabled email plugin both raise ADF-MF-11164 with "Email"
    // as the argument.
    if(pluginsDefinition==null)
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11164", new Object[]{"Email"});
    if (!pluginsDefinition.isPluginEnabled("com.oracle.maf.email"))
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11164", new Object[]{"Email"});
    Iterator it = keys.iterator();
    while(it.hasNext()){
      String k = (String) it.next();
      String v = (String) options.get(k);
      // Keys are lower-cased so that "Subject" and "subject" are equivalent. If two keys differ
      // only by case, whichever the iterator yields last wins.
      props.put(k.toLowerCase(),v);
    }
    String to = (String)props.get("to");
    String cc = (String)props.get("cc");
    String subject = (String)props.get("subject");
    String bcc = (String)props.get("bcc");
    String attachments = (String)props.get("attachments");
    // keys were lower-cased above
    String mimeTypes = (String)props.get("mimetypes");
    String body = (String)props.get("body");
    // Absent keys reach the device manager as null. Note the argument order: body comes before
    // bcc.
    DeviceManagerFactory.getDeviceManager().sendEmail(to,cc,subject,body,bcc,attachments,mimeTypes);
    props.clear();
    props=null;
  }
  

  /**
   * This method allows the developer to invoke a MAF SMS implementation.
   * @param options supported options to(optional),body(required).
   **/
  public static void sendSMS(HashMap options){
    // Unlike sendEmail, the plugin is checked before options is touched, so a null map still gets
    // the 11164 error when the plugin is missing.
    PluginsDefinition pluginsDefinition = ContainerMetaDataManager.getPluginsDefinition();
    if(pluginsDefinition==null)
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11164", new Object[]{"SMS"});
    if (!pluginsDefinition.isPluginEnabled("com.oracle.maf.sms"))
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11164", new Object[]{"SMS"});
    HashMap props = new HashMap(options.size());
    Set keys = options.keySet();
    Iterator it = keys.iterator();
    while(it.hasNext()){
      String k = (String) it.next();
      String v = (String) options.get(k);
      // Keys are lower-cased as in sendEmail, so "To" and "to" are treated the same.
      props.put(k.toLowerCase(),v);
    }
    String to = (String)props.get("to");
    String body = (String)props.get("body");
    DeviceManagerFactory.getDeviceManager().sendSMS(to,body);
    props.clear();
    props=null;
  }


  /**
   * This method allows the developer to set the value of the application’s icon badge number.
   * Only iOS Native Code can invoke this.
   * @param badge the new value for the application’s icon badge number on the iPhone. Set this value to 0 to remove the icon badge number.
   * @platform ios
   **/
  public static void setApplicationIconBadgeNumber(int badge) {
    APPLICATION_FEATURES.setApplicationIconBadgeNumber(new Integer(badge));
  }
  
  /**
   * This method allows the developer to programmatically display a navigation bar or container frame on the mobile device.
   **/
  public static void showNavigationBar() {
    EmbeddedToNativeRequest.showNavigationBar();
  }

  /**
   * Shows the Springboard
   */
  public static void showSpringboard() {
    EmbeddedToNativeRequest.showSpringboard();
  }
  
  /**
   * Shows the native preferences page.
   */
  public static void showPreferences() {
    EmbeddedToNativeRequest.showPreferences();
  }
  
  /**
   * Resets the application information, connections and every initialized non-framework feature
   * other than the default feature.
   * @param message a message to display to the end user, may be null
   */
  public static void resetApplication(final String message){
    // Order matters: application info, then connections, then reset listeners, then features.
    // Listeners therefore see the refreshed information before any feature is reset.
    MonitorUtil.monitorFunction("resetApplication", 
                                "",
                                Level.INFO, "framework.resetApplication",
                () -> {
                  if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, AdfmfContainerUtilities.class, "resetApplication",
                              "Resetting the application with message ''{0}''",
                              new Object[] {message != null ? message : ""});
                  }
    
                  // Store off the existing features
    
                  ApplicationInformation existingAppInfo = AdfmfContainerUtilities.getApplicationInformation();
                  // Feature ids are snapshotted before updateApplicationInformation runs, so the
                  // loop below walks the pre-reset feature set.
                  List<String> preResetFeatureIds =
                      Collections.unmodifiableList(Arrays.asList(existingAppInfo.getAllFeatureIds()));
    
                  // Reset the App
                  AdfmfJavaUtilities.updateApplicationInformation(true, true);
    
                  // Reset connections
                  Utility.resetConnections();
    
                  // Notify the registered application reset listeners
                  AdfmfContainerUtilitiesInternal.notifyApplicationResetListeners();
    
                  // Reset each feature
                  EmbeddedFeatureContextManager fcm = EmbeddedFeatureContextManager.getInstance();
                  // The default feature is always skipped, even when it is initialized.
                  String defaultFid = fcm.getDefaultFeatureContextId();
                  for (String featureId : preResetFeatureIds) {
                    // Never attempt to reset the default feature
                    if (featureId.equals(defaultFid))
                      continue;
    
                    // A context is expected for every pre-reset id; a null context here throws
                    // NullPointerException.
                    FeatureContext fc = fcm.getFeatureContext(featureId);
    
                    // Only initialized, non-framework features are reset. They are reset with
                    // gotoTheFeature false, so no navigation happens.
                    if (fc.isInitialized()) {
                      if (!fc.isFrameworkFeature()) {
                        AdfmfContainerUtilities.resetFeature(featureId, false);
                      }
                    }
                  }
                });
  }
  
  /**
   * Posts a local notification to the device.
   * See MafNativeLocalNotificationOptions for all of the supported options for a notification.
   * 
   * @param options notification options
   * @return the notification's unique id
   */
  public static String addLocalNotification(MafNativeLocalNotificationOptions options) throws AdfException{
    
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
      Trace.log(Utility.FrameworkLogger, Level.FINEST,AdfmfContainerUtilities.class, "addLocalNotification", "addLocalNotification called with options:{0}", new Object[]{options != null ? options.toString() : null});
    }
    
    // A null options argument is replaced by a default options object rather than rejected.
    if (options == null){
      options = new MafNativeLocalNotificationOptions();
    }  
    
    try{
      
      Map<String, Object> params = options.getOptionsMap();
      
      // Runs in the hidden background feature and expects a String id back.
      Object ret = 
      AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                               "_HIDDEN_BACKGROUND_FEATURE_",
                                                                               "adf.mf.internal.api.localnotification.add",
                                                                               new Object[] {params},
                                                                               String.class);
      if (!(ret instanceof String )){
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
          Trace.log(Utility.FrameworkLogger, Level.FINEST,AdfmfContainerUtilities.class, "addLocalNotification", "Expected return type of adf.mf.internal.api.localnotification.add to be a string but was not");
        }     
        // This exception is caught below and wrapped again, so callers see an AdfException whose
        // cause is another AdfException.
        throw new AdfException();
      } 
      return (String) ret;
    }catch (Exception e){
      if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
        Trace.log(Utility.FrameworkLogger, Level.FINEST,AdfmfContainerUtilities.class, "addLocalNotification",e);
      }  
      // Every failure, including a wrong return type, surfaces as an AdfException that carries the
      // original cause.
      throw new AdfException(e);
    }
    
  }
  
  /**
   * Cancels a notification with the given id.
   * @param notificationId the notification id to cancel
   * @return the result string reported by the container
   */
  public static String cancelLocalNotification(String notificationId) throws AdfException{
    if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
      Trace.log(Utility.FrameworkLogger, Level.FINEST,AdfmfContainerUtilities.class, "cancelLocalNotification", "cancelLocalNotification called with notification ID",
                new Object[]{notificationId});
    }
    
    // A null or empty id is rejected before any container call. This check sits outside the try,
    // so the exception is not wrapped a second time.
    if (Utility.isEmpty(notificationId)){
      throw new AdfException(new IllegalArgumentException("notification id is null or empty"));
    }
    
    try{
      
      Object ret = 
      AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                               "_HIDDEN_BACKGROUND_FEATURE_",
                                                                               "adf.mf.internal.api.localnotification.cancel",
                                                                               new Object[] {notificationId},
                                                                               String.class);                                                                           
      if (!(ret instanceof String )){
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)){
          Trace.log(Utility.FrameworkLogger, Level.FINEST,AdfmfContainerUtilities.class, "cancelLocalNotification", "Expected return type of adf.mf.internal.api.localnotification.cancel to be a string but was not");
        }     
        throw new AdfException();
      } 
      return (String) ret;
    }catch(Exception e){
      throw new AdfException(e);
    }             
  }
  
  
  /**
   * 
   * Sets the style of the status bar for the application.  Currently, the only support 
   * for this method exists on the iOS platform
   * @param color - the style to set on the status bar
   */
  public static void setStatusBarStyle(STATUS_BAR_STYLE color) {
      // Only OS family 0 forwards the style; every other family returns silently. A null color
      // throws only on family 0.
      if (Utility.getOSFamily() == 0) {
          invokeContainerMethod("AdfmfContainerUtilitiesHandler", "setStatusBarStyle", new Object[]{color.value});
      }    
  }
  
  /**
   * 
   * Gets the style of the status bar for the application.  Currently, the only support 
   * for this method exists on the iOS platform.  This returns null on other platforms
   * @return style of the status bar
   */
  public static STATUS_BAR_STYLE getStatusBarStyle() {

      // this is currently only supported on iOS
      if (Utility.getOSFamily() != 0)
          return null;
      
      String style = (String)invokeContainerMethod("AdfmfContainerUtilitiesHandler", "getStatusBarStyle", null);
      
      // Any reply other than "light", including null, is reported as DARK.
      if (STATUS_BAR_STYLE.LIGHT.toString().equals(style)) {
          return STATUS_BAR_STYLE.LIGHT;
      }
      
      return STATUS_BAR_STYLE.DARK;
  }

  /**
   * Notifies the native application that a background task is starting. The returned identifier should be passed
   * to the `endBackgroundTask` method once the task is complete.
   * 
   * <p> <strong>Note:</strong> Android does not currently support invoking this method from the feature. Doing so will result in a no-op.
   * 
   * @param taskDescription a friendly name to be associated with the background task.
   * @param expirationHandler an event handler that will be invoked once the time allocated for the background task has ended.
   * @return An object that represents the identifier of the background task, which should be passed directly into the `endBackgroundTask` method.
   */
  public static Object beginBackgroundTask(String taskDescription, Consumer<Object> expirationHandler) {
    // Android (family 1) never reaches the native request. The marker "1" only matters because
    // endBackgroundTask drops null ids before it checks the platform.
    if (Utility.getOSFamily() == 1) {
      // Return a non-null value so that a later endBackgroundTask call is accepted;
      // the call is a no-op on this platform
      return "1";
    }
    Object obj = EmbeddedToNativeRequest.beginBackgroundTask(taskDescription, expirationHandler);
    return obj;
  }

  /**
   * Notifies the native application that the background task has been completed.
   * 
   * <p> <strong>Note:</strong> Android does not currently support invoking this method from the feature. Doing so will result in a no-op.
   * 
   * @param backgroundTaskId - An object that represents the identifier of the background task, usually returned by the `beginBackgroundTask` method.
   */
  public static void endBackgroundTask(Object backgroundTaskId) {
    // A null id is ignored on every platform, so a null result from beginBackgroundTask can be
    // passed back here without harm.
    if (backgroundTaskId == null)
      return;

    if (Utility.getOSFamily() == 1) {
      // No-op for Android
      return;
    }
    EmbeddedToNativeRequest.endBackgroundTask(backgroundTaskId);
  }
  
  
  /**
   * Displays a full screen, modal view with the given message.
   * 
   */
  public static void showModalScreen(String messageToDisplay) {
    EmbeddedToNativeRequest.showModalScreen(messageToDisplay);
  }
  
  /**
   * Hides the full screen, modal view displayed by showModalScreen.
   *
   */
  public static void hideModalScreen() {
    EmbeddedToNativeRequest.hideVersionActivationScreen();
  }
}
