package oracle.apps.fnd.mobile.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.el.ValueExpression;

import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.db.DAOConstants;

public class AppsUtil {
    private static String currentUserName = null;
    private static String prevUserName = null;
    private static boolean newUser = true;
    private static boolean reBranded = false;
    private static boolean diagnosticsOn = false;

    public AppsUtil() {
        super();
    }

    public static boolean isReBranded() {
        String brandingLogoLoc = "";
        boolean isCorporateLogoCustomized = false;
        // This copies the logo into the root directory as a side effect on every call.
        String corporateLogoLoc = AppsUtil.getImgTempFileLoc(".adf/META-INF/ebs/custom/CorporateLogo.png");

        isCorporateLogoCustomized = !corporateLogoLoc.isEmpty();
        brandingLogoLoc =
            PrefUtil.getPreferenceValue("oracle.ebs.login.branding.applogo.location", "GLOBAL",
                                        "CC_LOGIN", DAOConstants.ENGLISH_LANGUAGE_CODE);
        // Once set, reBranded is never cleared, so a later call returns true even if the logo
        // settings no longer match.
        if (brandingLogoLoc.contains(".adf/META-INF/ebs/custom") || isCorporateLogoCustomized) {
            reBranded = true;
        }
        return reBranded;
    }

    public static void setNewUser(boolean newUser) {
        AppsUtil.newUser = newUser;
    }

    public static boolean isNewUser() {
        // The newUser field is not consulted. A null previous name counts as a new user, and a
        // current name that cannot be resolved makes this throw.
        return !AppsUtil.getCurrentUserName().equals(AppsUtil.getPrevUserName());
    }

    public static void setCurrentUserName(String currentUserName) {
        AppsUtil.currentUserName = currentUserName;
    }

    /**
     * Returns the current user name, resolved from the security context or, failing that,
     * from the application scope.
     * @return String
     */
    public static String getCurrentUserName() {
        // The first non-blank name found is cached and reused until setCurrentUserName replaces
        // it. The security context is tried before the application scope.
        if (AppsUtil.currentUserName == null || AppsUtil.currentUserName.trim().isEmpty()) {
            ValueExpression ve = AdfmfJavaUtilities.getValueExpression("#{securityContext.userName}", Object.class);
            Object userNameObj = ve.getValue(AdfmfJavaUtilities.getELContext());
            if (userNameObj != null) {
                // Locale.US keeps the upper-casing the same on every device locale, so the name
                // compares equal to the stored previous name.
                AppsUtil.currentUserName = String.valueOf(userNameObj).toUpperCase(Locale.US);
                AppLogger.logInfo(AppsUtil.class.getClass(), "getCurrentUserName",
                                  "SecurityContext username is " + currentUserName);
            } else {
                AppLogger.logWarning(AppsUtil.class.getClass(), "getCurrentUserName",
                                     "SecurityContext username is null");
            }
        }

        if (AppsUtil.currentUserName == null || AppsUtil.currentUserName.trim().isEmpty()) {
            ValueExpression ve =
                AdfmfJavaUtilities.getValueExpression("#{applicationScope.userName}", Object.class);
            Object userNameObj = ve.getValue(AdfmfJavaUtilities.getELContext());
            if (userNameObj != null) {
                AppsUtil.currentUserName = String.valueOf(userNameObj).toUpperCase(Locale.US);
                AppLogger.logInfo(AppsUtil.class.getClass(), "getCurrentUserName",
                                  "ApplicationScope username is " + currentUserName);
            } else {
                AppLogger.logWarning(AppsUtil.class.getClass(), "getCurrentUserName",
                                     "ApplicationScope username is null");
            }
        }

        AppLogger.logInfo(AppsUtil.class.getClass(), "getCurrentUserName", "Current username is " + currentUserName);

        return AppsUtil.currentUserName;
    }

    public static void setPrevUserName(String prevUserName) {
        AppsUtil.prevUserName = prevUserName;
    }

    public static String getPrevUserName() {
        return prevUserName;
    }

    private static final Class className = AppsUtil.class;

    /**
     * This setter api sets an Expression Langauge variable to a the value passed.
     * @param expression : Expression whose value needs to be set. The expression should be complete with all prefixes/separators correctly.
     * @param value : value that is to be assigned to the expression
     */
    public static void setELString(String expression, String value) {
        ValueExpression ve = AdfmfJavaUtilities.getValueExpression(expression, String.class);
        ve.setValue(AdfmfJavaUtilities.getELContext(), value);
    }


    /**
     * This getter api returns an Expression String value for the expression passed.
     * @param expression : Expression whose value needs to be extracted. The expression should be complete with all prefixes/separators correctly.
     * @return String The string value of the expression or null is the expression cannot be found.
     */
    public static String getELString(String expression) {
        ValueExpression ve = AdfmfJavaUtilities.getValueExpression(expression, String.class);
        String value = null;
        if (null != ve) {
            value = (String) ve.getValue(AdfmfJavaUtilities.getELContext());
        } else {
            AppLogger.logInfo(AppsUtil.class.getClass(), "getELString",
                              "Exception => Expression " + expression + " cannot be found");
        }
        return value;
    }

    /**
     * Print stack trace to string
     * @param th
     * @return the stack trace text
     */
    public static String message(Throwable th) {
        Writer result = new StringWriter();
        PrintWriter pw = new PrintWriter(result);
        // The writer collects the full trace, including causes, so it can be logged as a single
        // string.
        th.printStackTrace(pw);
        return result.toString();
    }


    /**
     * Loads the common XLIFF resource bundle and returns the value for the given key.
     * @param variableName
     * @return the localized value
     */
    public static String getLocaleValue(String variableName) {
        AdfmfJavaUtilities.loadXliffResourceBundle("oracle.apps.fnd.mobile.common.bundle.EBSCommonBundle", "bundle");
        String variableValue = AppsUtil.getELString("#{bundle." + variableName + "}");
        return variableValue;
    }
    
    
    public static String truncateUrl(String serverUrl) {
        int truncateAt = serverUrl.indexOf("/", 8);
        if (truncateAt != -1) {
            serverUrl = serverUrl.substring(0, truncateAt);
        }
        return serverUrl;
    }
    
    /**
   * Formats a duration in seconds as localized hours and minutes.
   * @param timeInMs
   * @return the formatted duration
   */
    public static String formatTime(String timeInMs) {
        // The value is read as seconds, since 3600 is used per hour. Non-numeric text throws
        // NumberFormatException.
        int iToInMill = Integer.parseInt(timeInMs);
        if (iToInMill == 0) {
            return "0 " + AppsUtil.getLocaleValue("CC_EBS_MINUTES");
        }
        // Example: 5400 gives 1 hour and 30 minutes, so "1 <CC_EBS_HOUR> 30 <CC_EBS_MINUTES>".
        // 7200 gives "2 <CC_EBS_HOURS>". A nonzero value under 60 gives "0 <CC_EBS_MINUTES>".
        int iToInHr = iToInMill / 3600;
        int iToInMin = (iToInMill % 3600) / 60;
        StringBuffer sb = new StringBuffer();


        if (iToInHr != 0) {
            sb.append(iToInHr);
            if (iToInMin != 0)
                sb.append(" " + AppsUtil.getLocaleValue("CC_EBS_HOUR") + " ");
            else
                sb.append(" " + AppsUtil.getLocaleValue("CC_EBS_HOURS"));
        }

        if (iToInMin != 0) {
            sb.append(iToInMin);
            sb.append(" " + AppsUtil.getLocaleValue("CC_EBS_MINUTES"));
        }
        if (sb.length() == 0) {
            return "0 " + AppsUtil.getLocaleValue("CC_EBS_MINUTES");
        }
        return (sb.toString().trim());
    }

    /**
   * Returns true if the given text is a number of at least 30.
   * @param number
   * @return boolean
   */
    public static boolean validPositiveNo(String number) {
        try {
            long lNo = Long.parseLong(number);
            // Only whole numbers of 30 or more pass. Null, decimals and out-of-range text fail
            // parsing and give false.
            if (lNo >= 30)
                return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    

    /**
   * This api will return the feature idx whose id is same as the default app feature.
   * @return the feature index as a string
   */
    public static String getDefaultFeatureIdx() {
        String defaultFeatureIdx = "0";
        FeatureInformation[] features = AdfmfContainerUtilities.getFeatures();
        String defaultFeatureId = PropertiesUtil.getDefaultAppFeature();

        // The loop does not stop at the first match, so the last feature with the default id wins.
        // "0" is returned when none matches.
        for (int i = 0; i < features.length; i++) {
           FeatureInformation feature = features[i];
            if (feature.getId().equals(defaultFeatureId)) {
                defaultFeatureIdx = String.valueOf(i);
            }

        }
        return defaultFeatureIdx;
    }
    
  

  /**
   * Copies the branding logo into a temp location and returns it as a file URL,
   * or an empty string if the resource cannot be found.
   * @param currFileLoc
   * @return the temp file URL
   */
  public static String getImgTempFileLoc(String currFileLoc){
      String logoTempLoc = "";
      AppLogger.logInfo(AppsUtil.class, "getImgTempFileLoc", "branding logo location " + currFileLoc);
      // The name keeps its leading slash, so ".adf/META-INF/ebs/custom/CorporateLogo.png" gives
      // "/CorporateLogo.png", which is appended to the root path. A path with no "/" makes
      // substring(-1) throw.
      String brandingLogoName = currFileLoc.substring(currFileLoc.lastIndexOf("/"));
      String tempLoc = AdfmfJavaUtilities.getDirectoryPathRoot(0);
      tempLoc += brandingLogoName;
      try{
          ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
          try (InputStream inputStream=classLoader.getResourceAsStream(currFileLoc)) {
              Path target=Paths.get(tempLoc);
              Files.copy(inputStream,target);
          }
      }catch(NullPointerException nullPointerException){
          return "";
      }
      catch(IOException ioe){
          // When the copy fails here, including when the target file already exists from an
          // earlier call, the exception is only logged and the file URL below is still returned.
          AppLogger.logException(AppsUtil.class, "getImgTempFileLoc", ioe);
      }
      logoTempLoc = "file://"+tempLoc;
      AppLogger.logInfo(AppsUtil.class, "getImgTempFileLoc", "returning temp location " + logoTempLoc);
      return logoTempLoc;
  }

    public static String getTempFileLoc(String currFileLoc) {
        String logoTempLoc = "";

        AppLogger.logInfo(AppsUtil.class, "getTempFileLoc", "branding logo location " + currFileLoc);
        String brandingLogoName = currFileLoc.substring(currFileLoc.lastIndexOf("/"));
        String tempLoc = AdfmfJavaUtilities.getDirectoryPathRoot(0);
        tempLoc += brandingLogoName;
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try (InputStream inputStream = classLoader.getResourceAsStream(currFileLoc)) {
                Path target = Paths.get(tempLoc);
                Files.copy(inputStream, target);
            }

        } catch (Exception e) {
            AppLogger.logException(AppsUtil.class, "getTempFileLoc", e);
            if (!new File(tempLoc).exists()) {
                return "";
            }
        }
        logoTempLoc = tempLoc;
        AppLogger.logInfo(AppsUtil.class, "getTempFileLoc", "returning temp location " + logoTempLoc);
        return logoTempLoc;
    }
    
   /* 
   * @Description: This method will return the language code and country code
   */
    public static String getLanguageCode(){
        String languageCode;
        Locale defaultLocale = Locale.getDefault();
        String language = defaultLocale.getLanguage();
        String territory = defaultLocale.getCountry();
        // Spanish maps to "es-es" only for Spain and to "es-us" otherwise. Portuguese maps to
        // "pt-pt" only for Portugal and to "pt-br" otherwise. Other languages keep the country as
        // the locale gives it, for example "en-US", or "fr-" when the country is empty.
        if (language.equals("es"))
               { 
                 if ("ES".equals(territory))
                     territory   = "es";
                 else
                  territory   = "us";
                }
            else if (language.equals("pt"))
            {
                if ("PT".equals(territory))
                    territory   = "pt";
                else
                    territory   = "br";
            }        
            languageCode    = language + '-' + territory;
        return languageCode;
        }
    
    public static String getCommonLocaleValue(String bundle, String messageBundleKey, String[] args) {
        String variableValue;
        String messageText;
        AdfmfJavaUtilities.loadXliffResourceBundle(bundle,
                                                   "bundle");    //Load a resource bundle into the EL for the current view.
        variableValue = getELString("#{bundle." + messageBundleKey + "}");
        // MessageFormat fills {0}, {1}… from args and treats single quotes in the bundle text as
        // quoting. A missing key gives null here, which makes format throw.
        messageText   = MessageFormat.format(variableValue, args);

        return messageText;
    }
    
    /**
     * @Description: Method to return whether logging is on or off based on flag set by user in diagnostics screen.
     * @return boolean : Flag to denote if logging is on or off.
     */
    public static boolean isDiagnosticsOn(){
        String userName = null;
        String diagnosticsFlag = null;
        
        // A failure to resolve the user name falls through to the global flag instead of failing
        // the check.
        try{
             userName = AppsUtil.getCurrentUserName();    
        }catch(Exception e){
           
            // errors while resolving the user name are ignored
            }
        if(userName != null){
            diagnosticsFlag = PreferenceStore.getPreference(userName,"CC_LOGIN",
                                                                    "DIAGNOSTICS_FLAG",DAOConstants.ENGLISH_LANGUAGE_CODE);
         AppLogger.logError(className, "isDiagnosticsOn", "diagnostics flag at user level "+userName+":"+diagnosticsFlag);
        }
        // A flag set at user level overrides the global one.
        if(null != diagnosticsFlag && !diagnosticsFlag.isEmpty()) {
            return (diagnosticsFlag.equalsIgnoreCase("ON")) ? true : false;
        }else{
            diagnosticsFlag = PreferenceStore.getPreference("GLOBAL",
                                                            "CC_LOGIN",
                                                            "DIAGNOSTICS_FLAG",
                                                            DAOConstants.ENGLISH_LANGUAGE_CODE);
            AppLogger.logError(className, "isDiagnosticsOn", "diagnostics flag for global user "+diagnosticsFlag);    
            // With the global flag off, logging still counts as on when both the dev-mode and
            // finest-logging properties are set. A null global flag counts as off.
            return ("ON".equalsIgnoreCase(diagnosticsFlag)) ? true : (PropertiesUtil.isDevLoggingFinest() && PropertiesUtil.isDevMode());
        }
        
    }

    /*
     * @description: This method will accept payload map and convert every entry in format <key> and </key>
     * to form a xml payload
     *@param payloadMap : Input parameter map with the key being the tag name and value as the value for the tag.
     *@return payloadString :- Returns String representing the built XML payload.
     */
    public static String constructRESTPayload(Map<String, String> payloadMap){
        StringBuffer xmlPayloadStringBuffer = new StringBuffer("<xml>");
        String startTag , endTag;
        Set<String> keySet = payloadMap.keySet();
        // Elements come out in the map's own iteration order.
        for(String key:keySet){
            startTag = '<'+key+'>';
            endTag = "</"+key+'>';
            // escape markup characters so values cannot alter the XML structure
            String value = payloadMap.get(key);
            if (value != null) {
                // The "&" must be replaced first, or the ampersands inside "&lt;" and "&gt;" would
                // be escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c". Keys are not escaped,
                // and a null value is appended as the text "null".
                value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }
            xmlPayloadStringBuffer.append(startTag);
            xmlPayloadStringBuffer.append(value);
            xmlPayloadStringBuffer.append(endTag);
            xmlPayloadStringBuffer.append('\n');
        }
        xmlPayloadStringBuffer.append("</xml>");
        AppLogger.logInfo(className, "constructRESTPayload", "XML Payload is "+xmlPayloadStringBuffer);
        return xmlPayloadStringBuffer.toString();
    }
    
/*
 * @description: This method is used to open the external link
 * EX: Content link, Android store link etc
 *@param: url- link which needs to opened
 */
    
    public static void openURLInAppBrowser(String featureId, String url) { 
        AdfmfContainerUtilities.invokeContainerJavaScriptFunction(featureId, "openURLInAppBrowser", new Object[]{url});          
    }
    
    //This method can be used to delete the folder and its content which is under application directory.
    public static void deleteFolder(String folderName) {
    File attachmentsDir = new File(AdfmfJavaUtilities.getDirectoryPathRoot(1) + "/" + folderName + "/");
      AppLogger.logError(className, "deleteFolder", attachmentsDir + " about to be deleted");
      if (attachmentsDir.exists()) {
          try {
              // Only direct children are removed. A child folder that still has content fails to
              // delete, and then the folder itself remains.
              File[] attachmentFiles = attachmentsDir.listFiles();
              for (File attachmentFile : attachmentFiles) {
                AppLogger.logError(className, "deleteFolder", attachmentsDir + "/" + attachmentFile +
                                 " about to be deleted");
                  if (attachmentFile.delete()) {
                      AppLogger.logError(className, "deleteFolder", attachmentsDir + "/" + attachmentFile +
                                       " deleted");
                  }
                  else
                  {
                    AppLogger.logError(className, "deleteFolder", " unable to delete " + attachmentsDir + "/" + attachmentFile);
                  } 
              }
              // The folder is deleted after its files, because a directory is removed only once it
              // is empty.
              if (attachmentsDir.delete()) {
                  AppLogger.logError(className, "deleteFolder", attachmentsDir + " deleted");
              }
              else
              {
                AppLogger.logError(className, "deleteFolder", " unable to delete " + attachmentsDir);
              }
          } catch (SecurityException se) {
              AppLogger.logError(AppsUtil.class, "deleteFolder", message(se));
          }
        }
    }
    
    /**
     * This method sets the preferenceScope variable endPoint.
     * For preset url, if url is editable, it sets the same input url entered by user 
     * into prefereceScope variables.
     * For preset url, if url is not editable, it sets empty string to pereferenceScope
     * variables.
     * For non-preset url, it sets the same input url entered by user into prefereceScope
     * variables.
     * @param serverURL
     */
    public static void setPrefScopeServerURL(String serverURL){
         // The endpoint is blanked because getPrefScopeServerURL reads the preset from preferences
         // in this case, not from preferenceScope.
         if(isServerURLPreset() && !isPresetServerURLEditable()){
              //If pre-set url is not editable, keep the EndPoint as blank string.
             AppsUtil.setELString("#{preferenceScope.feature.oracle.apps.fnd.mobile.login.Config.configService.endPoint}",
                                       "");
         }
         else{
             //For preset url, if url is editable, it sets the same input url entered by user into prefereceScope variables
             //For non-preset url, it sets the same input url entered by user into prefereceScope
             AppsUtil.setELString("#{preferenceScope.feature.oracle.apps.fnd.mobile.login.Config.configService.endPoint}",
                                       serverURL);
        }
    }
    
    /**
     * This method returns the preferenceScope variable endPoint.
     * For preset url, if url is editable, it returns the same input url entered by user 
     * or last entered url by user.
     * For preset url, if url is not editable, it returns the preset url.
     * For non-preset url, it returns the same input url entered by user or last entered 
     * url by user.
     * @return getELString("#{preferenceScope.feature.oracle.apps.fnd.mobile.login.Config.configService.endPoint}") or EMMServerURL or PreConfigServerURL
     */
    public static String getPrefScopeServerURL(){
        if(isServerURLPreset() && !isPresetServerURLEditable()){
            //If pre-set url is not editable, get the EMMServerURL, if EMMServerURL is empty, get the 
            //PreConfigServerURL
            String emmServerURL = PrefUtil.getPreference("GLOBAL", "CC_LOGIN", "EMM_SERVER_URL");
            if(Utility.isEmpty(emmServerURL)){
                String preConfiguredServerURL = PrefUtil.getPreference("GLOBAL", "CC_LOGIN", "PRE_CONFIGURED_SERVER_URL");
               return preConfiguredServerURL;
            }
            
            else
                return emmServerURL;
        }
        else{
            //For preset url, if url is editable, it returns the same input url entered by user 
            //or last entered url by user.
            //For non-preset url, it returns the same input url entered by user or last entered 
            //url by user.
            return getELString("#{preferenceScope.feature.oracle.apps.fnd.mobile.login.Config.configService.endPoint}");
        }
          
    }
    
    /**
     * This method returns the host url from EMM_SERVER_URL
     * or PRE_CONFIGURED_SERVER_URL from the preferences directly.
     */
    public static String getPresetServerURL(){
        String emmServerURL = PrefUtil.getPreference("GLOBAL", "CC_LOGIN", "EMM_SERVER_URL");
        // The EMM URL takes precedence over the pre-configured one, in the same order as in
        // getPrefScopeServerURL.
        if(Utility.isEmpty(emmServerURL)){
            String preConfiguredServerURL = PrefUtil.getPreference("GLOBAL", "CC_LOGIN", "PRE_CONFIGURED_SERVER_URL");
           return preConfiguredServerURL;
        }
        else
            return emmServerURL;
    }
    
    /**
     * This method checks if preset server url is available from either EMM or UI.
     */
    public static boolean isServerURLPreset(){
        String emmServerURL = PrefUtil.getPreference("GLOBAL", "CC_LOGIN", "EMM_SERVER_URL");
        String presetServerURL = PrefUtil.getPreference("GLOBAL", "CC_LOGIN", "PRE_CONFIGURED_SERVER_URL");
        return (!Utility.isEmpty(emmServerURL)|| !Utility.isEmpty(presetServerURL))?true:false;
       
    }
    
    /**
     * This method checks if preset server url is editable or not.          
     * Pre-set url is either EMM URL or UI URL.
     * 
     */
    public static boolean isPresetServerURLEditable(){
        // Only "Y", in any case, disables editing. The expression must resolve, or
        // equalsIgnoreCase is called on null.
        return !AppsUtil.getELString("#{applicationScope.disableChangeURL}").equalsIgnoreCase("Y");
       
    }
    
    /**
     * This method checks if user tries to modify the server URL.
     * This method will return true if the current server URL differs from the preset server URL.
     */
    public static boolean isPresetServerURLChanged(){
        // When the endpoint is not preset and locked, the comparison is against what is stored in
        // preferenceScope. A null stored value makes this throw.
        return !getPrefScopeServerURL().equals(getPresetServerURL());
    }
}
