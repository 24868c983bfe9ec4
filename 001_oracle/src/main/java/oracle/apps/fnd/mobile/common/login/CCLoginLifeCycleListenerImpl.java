/*
 * Sets up the app at start and handles login and logout. start runs initializeApp, which reads
 * bundled properties, creates the local database if missing, picks the server URL from EMM
 * configuration or preset preferences, runs an upgrade step on a version change, publishes the
 * branded app name and sets the log level; push registration follows. loginSuccessful clears login
 * state, fetches the user name from the session service under Web SSO and resets to the default
 * feature or responsibility picker. logout may call the server logout before appLogout.
 * Application-scope EL values such as disableChangeURL, userName, pageFrom and defaultFeatureSet
 * carry state between steps.
 */
package oracle.apps.fnd.mobile.common.login;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.el.ValueExpression;

import oracle.adfmf.application.LifeCycleListener;
import oracle.adfmf.application.PushNotificationConfig;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.framework.security.AuthenticationListener;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.beans.ResponsibilityAppScopeBean;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.db.DBUtil;
import oracle.apps.fnd.mobile.common.notifications.EBSPushEventListener;
import oracle.apps.fnd.mobile.common.notifications.PushEventListener;
import oracle.apps.fnd.mobile.common.springboard.SpringBoardBean;
import oracle.apps.fnd.mobile.common.state.AppStateTracker;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.common.utils.DeviceUtil;
import oracle.apps.fnd.mobile.common.utils.PrefUtil;
import oracle.apps.fnd.mobile.common.utils.PreferenceStore;
import oracle.apps.fnd.mobile.common.utils.PropertiesReader;
import oracle.apps.fnd.mobile.common.utils.PropertiesUtil;
import oracle.apps.fnd.mobile.common.utils.RestUtil;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

/**
 * registerPushListener returns null and appLogout is empty here; neither is final, so a subclass
 * can override them to turn on push handling and add its own logout work.
 */
public class CCLoginLifeCycleListenerImpl implements LifeCycleListener, PushNotificationConfig,
                                                     AuthenticationListener {
    public CCLoginLifeCycleListenerImpl() {
        super();
    }

    /**
     * initializeApp runs first, and it creates the local database when the file is missing, before
     * the preference write below. The push token preference is then reset to the string "NULL" for
     * user GLOBAL on every start, and push registration runs last.
     */
    public void start() {
        initializeApp();
        PrefUtil.savePreferenceForUser("APP_PREFERENCE_TOKEN_ID_NEW",
                                       "NULL",
                                       "GLOBAL",
                                       "CC_LOGIN",
                                       DAOConstants.ENGLISH_LANGUAGE_CODE);
        registerAppForPushNotification();
    }

    private void registerAppForPushNotification() {
        // registerPushListener is called separately for this log, for the test and for the
        // listener. With this class's null result only the else branch runs, while an override
        // that builds a new object per call would give each use its own instance.
        AppLogger.logError(this.getClass(), "registerAppForPushNotification",
                      "" + registerPushListener());
        if (registerPushListener() != null) {
            AppLogger.logError(CCLoginLifeCycleListenerImpl.class,
                          "registerAppForPushNotification", "Push is enabled for application");
            // The returned listener is wrapped in EBSPushEventListener and attached to the event
            // source named NativePushNotification.
            EventSource evtSource = EventSourceFactory.getEventSource("NativePushNotification");
            evtSource.addListener(new EBSPushEventListener(registerPushListener()));
        } else {
            AppLogger.logError(this.getClass(),
                          "registerAppForPushNotification", "registerPushListener is null");
        }
    }

    public void initializeApp() {
        // Steps run in a fixed order: properties, database, server URL, upgrade check, branding
        // name, log level. propsMap and propsRead from the first step feed the upgrade check.
        Map<String, String> propsMap = new HashMap<String, String>();
        boolean propsRead = false;
        
        // If reading properties fails, propsMap stays empty. The upgrade flow is then skipped
        // so that it runs again on a later start.
        try {
            PropertiesReader.readProperties();
            propsMap = PropertiesReader.getPropsMap();
            propsRead = true;
        } catch (Exception e) {
            Writer result = new StringWriter();
            PrintWriter pw = new PrintWriter(result);
            e.printStackTrace(pw);
            AppLogger.logException(CCLoginLifeCycleListenerImpl.class, "start", e);
        }
        
        
        // The database is created only when ebs-mobile-app.db is absent under the directory root
        // returned for argument 1. If creation fails, the error and stack trace are logged and the
        // remaining steps still run.
        File dbFile =
            new File(AdfmfJavaUtilities.getDirectoryPathRoot(1) +
                     "/" + "ebs-mobile-app" + ".db");
        if (!dbFile.exists()) {

            try {
                DBUtil.initializeDatabase("ebs-mobile-app");
            } catch (Exception e) {
                Writer result = new StringWriter();
                PrintWriter pw = new PrintWriter(result);
                e.printStackTrace(pw);
                AppLogger.logError(CCLoginLifeCycleListenerImpl.class, "start",
                              "Error " + result.toString());
            }
            
        }
        
        //Handle Preset URL
        String emmServerURL = AppsUtil.getELString("#{emmAppConfig.Server_URL}");
        // EMM values come from the emmAppConfig EL bean and preset values from GLOBAL/CC_LOGIN
        // preferences; both URLs pass through truncateUrl before use.
        String emmServerURLAllowChange =
            AppsUtil.getELString("#{emmAppConfig.Server_URL_Allow_Change}");

        emmServerURL = AppsUtil.truncateUrl(emmServerURL);
        
        String serverURL =
            PreferenceStore.getPreference("GLOBAL",
                                          "CC_LOGIN",
                                          "oracle.ebs.login.server.url", DAOConstants.ENGLISH_LANGUAGE_CODE);
        String presetServerURLEditable =
            PreferenceStore.getPreference("GLOBAL",
                                          "CC_LOGIN",
                                          "oracle.ebs.login.server.url.allow_change", DAOConstants.ENGLISH_LANGUAGE_CODE);
        

        serverURL = AppsUtil.truncateUrl(serverURL);

        AppLogger.logInfo(getClass(), "InitializeApp",
                          "Server_URL from EMM config: " + emmServerURL);
        AppLogger.logInfo(getClass(), "InitializeApp",
                          "Server_URL_Allow_Change from EMM config: " +
                          emmServerURLAllowChange);
        AppLogger.logInfo(getClass(), "InitializeApp",
                          "Server_URL from ebs properties: " + serverURL);
        AppLogger.logInfo(getClass(), "InitializeApp",
                          "Server_URL_Allow_Change from ebs properties: " +
                          presetServerURLEditable);

        // A non-empty EMM URL wins over the preset URL; if both are empty, neither
        // disableChangeURL nor the preference-scope URL is set. disableChangeURL is "N" only when
        // the allow-change value equals "Y" ignoring case, so "y" gives "N" while null, empty or
        // "N" gives "Y".
        if (!Utility.isEmpty(emmServerURL)) {
            if (null != emmServerURLAllowChange && !Utility.isEmpty(emmServerURLAllowChange) &&
                emmServerURLAllowChange.equalsIgnoreCase("Y")) {
                AppsUtil.setELString("#{applicationScope.disableChangeURL}", "N");
            } else {
                AppsUtil.setELString("#{applicationScope.disableChangeURL}", "Y");
            }
            
            // The EMM URL is kept under EMM_SERVER_URL for the current user, whichever URL ends up
            // in preference scope.
            PrefUtil.savePreferenceForCurrentUser("EMM_SERVER_URL",
                                                  emmServerURL,
                                                  "CC_LOGIN",
                                                  DAOConstants.ENGLISH_LANGUAGE_CODE);
            
            // The URL already in preference scope replaces the EMM one only if the preset is
            // editable, that URL is non-empty and isPresetServerURLChanged reports true; otherwise
            // the EMM URL is written to preference scope.
            if(AppsUtil.isPresetServerURLEditable() && !Utility.isEmpty(AppsUtil.getPrefScopeServerURL()) && AppsUtil.isPresetServerURLChanged()){
                 emmServerURL = AppsUtil.getPrefScopeServerURL();
            }
            AppsUtil.setPrefScopeServerURL(emmServerURL);
        } else if (!Utility.isEmpty(serverURL)) {
            // Same rules as the EMM branch, using the oracle.ebs.login.server.url.allow_change
            // preference. The preset URL is kept under PRE_CONFIGURED_SERVER_URL and can likewise
            // be replaced by a changed preference-scope URL.
            if (!Utility.isEmpty(presetServerURLEditable) && presetServerURLEditable.equalsIgnoreCase("Y")) {
                AppsUtil.setELString("#{applicationScope.disableChangeURL}", "N");
            } else {
                AppsUtil.setELString("#{applicationScope.disableChangeURL}", "Y");
            }
            PrefUtil.savePreferenceForCurrentUser("PRE_CONFIGURED_SERVER_URL",
                                                  serverURL,
                                                  "CC_LOGIN",
                                                  DAOConstants.ENGLISH_LANGUAGE_CODE);
            if(AppsUtil.isPresetServerURLEditable() && !Utility.isEmpty(AppsUtil.getPrefScopeServerURL()) && AppsUtil.isPresetServerURLChanged()){
                 serverURL = AppsUtil.getPrefScopeServerURL();
            }
            AppsUtil.setPrefScopeServerURL(serverURL);
        }

        //Handle initial upgrade flow
        
        String appVersionInDB = PreferenceStore.getPreference("GLOBAL",
                                                              "CC_LOGIN",
                                                              "APP_VERSION", DAOConstants.ENGLISH_LANGUAGE_CODE);
        // A missing APP_VERSION becomes "", which differs from any non-empty app version, so the
        // check below treats it as a version change.
        appVersionInDB = (appVersionInDB == null) ? "" : appVersionInDB;

        String appVersion =
            AdfmfContainerUtilities.getApplicationInformation().getVersion();
        AppLogger.logInfo(getClass(), "initializeApp",
                          "appVersionInDB is " + appVersionInDB);
        AppLogger.logInfo(getClass(), "initializeApp",
                          "app Version is " + appVersion);
        
        // Example: APP_VERSION "1.0", app version "2.0", SERVER_URL set and properties read, so
        // the upgrade flow runs and stores "2.0"; on the next start the versions match and it is
        // skipped. With SERVER_URL null or empty it is skipped as well.
        String oldServerURL = PreferenceStore.getPreference("GLOBAL",
                                                            "CC_LOGIN",
                                                            "SERVER_URL", DAOConstants.ENGLISH_LANGUAGE_CODE);
        
        // The upgrade flow needs a version change, an existing SERVER_URL preference and the
        // properties read. Otherwise APP_VERSION is not written, so this check repeats on every start.
        if (propsRead && !appVersionInDB.equals(appVersion) && oldServerURL!= null && !oldServerURL.isEmpty()) {
            AppLogger.logInfo(this.getClass(), "initializeApp",
                              "Entered upgrade flow");
            // isUpgradeFlow "Y" stays in application scope; nothing here resets it. APP_VERSION is
            // written last, so if populateEBSProperties throws, the exception leaves initializeApp
            // and start and the stored version stays old.
            AppsUtil.setELString("#{applicationScope.isUpgradeFlow}", "Y");
            DBUtil.populateEBSProperties(propsMap);
            PreferenceStore.setPreference("GLOBAL",
                                          "CC_LOGIN",
                                          "APP_VERSION",
                                          appVersion, DAOConstants.ENGLISH_LANGUAGE_CODE);
        }

        //Code for branding application name

        String bundleName =
            PreferenceStore.getPreference("GLOBAL",
                                          "CC_LOGIN",
                                          "oracle.ebs.login.bundle.name", DAOConstants.ENGLISH_LANGUAGE_CODE);
        // The appname preference must be present, as startsWith is called on it; a value not
        // starting with "#{" is used as the name directly.
        String appNameEL =
            PreferenceStore.getPreference("GLOBAL",
                                          "CC_LOGIN",
                                          "oracle.ebs.login.appname", DAOConstants.ENGLISH_LANGUAGE_CODE);
        String brandingAppName = appNameEL;
        if (appNameEL.startsWith("#{")) {
            // For an EL value, the bundle variable is the text between "#{" and the first "."
            // after it, so "#{appBundle.APP_NAME}" gives "appBundle". The XLIFF bundle named by
            // oracle.ebs.login.bundle.name is loaded under that variable before the expression is
            // evaluated against it. Without a "." indexOf returns -1 and substring throws.
            String bundleVar =
                appNameEL.substring(2, appNameEL.indexOf(".", 2));
            AppLogger.logInfo(getClass(), "activate",
                              "bundle variable is " + bundleVar);
            AdfmfJavaUtilities.loadXliffResourceBundle(bundleName, bundleVar);
            ValueExpression ve =
                AdfmfJavaUtilities.getValueExpression(appNameEL, String.class);
            String appName =
                (String)ve.getValue(AdfmfJavaUtilities.getELContext());
            AppLogger.logInfo(getClass(), "activate",
                              "app name from bundle is " + appName);
            brandingAppName = appName;
        }

        // Either the literal preference or the resolved bundle text is published as
        // applicationScope.brandingappname.
        AppsUtil.setELString("#{applicationScope.brandingappname}", brandingAppName);
        setLogLevelToSevere();

    
}

    public void stop() {
    }

    public void activate() {
        AppLogger.logInfo(this.getClass(), "activate", "just checking..");
    }

    public void deactivate() {
    }

    public void loginSuccessful(String credentialStoreKey) {
        AppLogger.logError(CCLoginLifeCycleListenerImpl.class, "loginSuccessful",
                           "entered the login hook point");
        // Logout, context and metrics flags are cleared and the user name is blanked at the start
        // of every login, before the session service call or any routing.
        AppStateTracker.setLogooutInvoked(false);
        AppStateTracker.setContextIntialized(false);
        AppStateTracker.setMetricsInvoked(false);
        AppsUtil.setCurrentUserName("");
        AppsUtil.setELString("#{applicationScope.userName}", "");
        AppLogger.logError(CCLoginLifeCycleListenerImpl.class, "loginSuccessful",
                      "auth server type " +
                      PrefUtil.getServerPreferenceSubType("CONNECTION-SETTINGS"));
        // Only Web SSO calls the session service, which sets applicationScope.userName; its
        // "SUCCESS" or "FAILURE" result is only logged, so a failure does not stop the routing
        // below.
        if (PrefUtil.getServerPreferenceSubType("CONNECTION-SETTINGS").equals("WEB_SSO")) {
            String status = connectToSessionService();
            AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                              "loginSuccessful",
                              "Status of session service connection " +
                              status);
        } else {
            AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                              "loginSuccessful",
                              " Not connected to session service because this is Non-Web-SSO authentication type or its a reconfiguration flow");
        }

        String username = AppsUtil.getCurrentUserName();
        if (username != null) {
            // Lowercasing with Locale.US gives the same result whatever the device locale, e.g.
            // "JSMITH" becomes "jsmith"; a null name is stored back as null.
            username = username.toLowerCase(Locale.US);
        }
        AppLogger.logInfo(getClass(), "loginSuccessful",
                          "current user name is " + username);
        AppsUtil.setCurrentUserName(username);

        String isDefaultFeatureSet =
            AppsUtil.getELString("#{applicationScope.defaultFeatureSet}");
        AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                          "loginSuccessful",
                          " default Feature set by configuration listener " +
                          isDefaultFeatureSet);
        AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                          "loginSuccessful",
                          " default feature set by MAF " +
                          AdfmfJavaUtilities.getFeatureId());
        // pageFrom is read before it is overwritten with "login", so incomingFeatureId holds the
        // earlier value that decides the ConfigSecured check below.
        String incomingFeatureId =
            AppsUtil.getELString("#{applicationScope.pageFrom}");
        AppsUtil.setELString("#{applicationScope.pageFrom}", "login");
        AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                          "loginSuccessful",
                          " login hook is called from  " +
                          incomingFeatureId);
        String defaultFeatureIdx = AppsUtil.getDefaultFeatureIdx();
        // The default feature index is handed to SpringBoardBean on every login, before any
        // navigation.
        SpringBoardBean.setFeatureIdx(defaultFeatureIdx);
        // Three paths. When defaultFeatureSet is "Y" it is reset to "N" and, only without the resp
        // picker, threads start and navigation may follow. Otherwise, unless pageFrom was
        // ConfigSecured, the user goes to the responsibility picker or the default feature. After
        // ConfigSecured no navigation happens.
        if ("Y".equals(isDefaultFeatureSet)) {
            AppsUtil.setELString("#{applicationScope.defaultFeatureSet}",
                                 "N");
            AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                              "loginSuccessful",
                              " default Feature is reset");
            if (!PropertiesUtil.isUseRespPicker()) {
                String defaultFeature =
                    PropertiesUtil.getDefaultAppFeature();
                String currentFeature =
                    AppsUtil.getELString("#{applicationScope.currentFeatureId}");
                LoginBackEndActivities.startThreadsAfterLogin();

                String pushFeature =
                    AppsUtil.getELString("#{applicationScope.PUSH_FEATURE}");

                // Navigation happens only if the current feature is not already the default and no
                // PUSH_FEATURE is set; a current feature equal to the default, or a set
                // PUSH_FEATURE, leaves the current feature in place.
                if (!currentFeature.equals(defaultFeature) &&
                    Utility.isEmpty(pushFeature)) {
                    AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                                      "loginSuccessful",
                                      " navigating to  " +
                                      defaultFeature +
                                      " after kill and restart of app");
                    AdfmfContainerUtilities.resetFeature(defaultFeature,
                                                         true);
                }
            }
        } else if (!"oracle.apps.fnd.mobile.login.ConfigSecured".equals(incomingFeatureId)){
            if (PropertiesUtil.isUseRespPicker()) {
                // The picker path clears the responsibility display name, opens the
                // ResponsibilityPicker feature and returns before startThreadsAfterLogin, so no
                // threads are started on this path.
                AppsUtil.setELString("#{applicationScope.ResponsibilityAppScopeBean.respDisplayName}","");
                String defaultFeature =
                    "oracle.apps.fnd.mobile.login.ResponsibilityPicker";
                AdfmfContainerUtilities.resetFeature(defaultFeature,
                                                     true);
                return;
            }
            LoginBackEndActivities.startThreadsAfterLogin();
            String defaultFeature = PropertiesUtil.getDefaultAppFeature();
            AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                              "loginSuccessful",
                              " navigating to  " +
                              defaultFeature);
            AdfmfContainerUtilities.resetFeature(defaultFeature,
                                                 true);
        }
    }

    public void logout(String credentialStoreKey) {
        AppLogger.logError(this.getClass(), "logout", "invoke ");
        String username = AppsUtil.getCurrentUserName();
        AppLogger.logInfo(this.getClass(), "logout",
                          "previous user name is " + username);
        
        // The outgoing user name is saved as the previous user and the current responsibility is
        // cleared before any server call.
        AppsUtil.setPrevUserName( username);
        ResponsibilityAppScopeBean.setCurrentResponsibilityBean(null);
        
        // The server logout request to /OA_HTML/RF.jsp?function_id=mLogout on EBSRestConn is sent
        // only for Web SSO with a non-empty user name; a failure is logged and logout carries on.
        if (PrefUtil.getServerPreferenceSubType("CONNECTION-SETTINGS").equals("WEB_SSO") &&
            username != null && !username.isEmpty()) {
            try {
                RestUtil rest = new RestUtil();
                rest.setConnection("EBSRestConn");
                rest.setRequestURL("/OA_HTML/RF.jsp?function_id=mLogout");
                rest.processRequest();
            } catch (Exception e) {
                AppLogger.logError(CCLoginLifeCycleListenerImpl.class, "logout",
                              e.getMessage());
            }
            // This message is logged after the try block whether or not the request threw.
            AppLogger.logError(CCLoginLifeCycleListenerImpl.class, "logout",
                          "Successfully executed the logout service");
        }
        // appLogout runs on every logout path, after the optional server call.
        appLogout();
    }

    /**
     * Calls the session service and stores the user name it returns.
     * @return "SUCCESS" or "FAILURE"
     */
    private String connectToSessionService() {

        try {
            RestServiceAdapter restServiceAdapter =
                RestServiceAdapterFactory.newFactory().createRestServiceAdapter();

            // Always make sure to clear the request properties before
            // invoking the service
            restServiceAdapter.clearRequestProperties();

            // The EBSSessionConn GET carries the device language in Accept-Language and the stored
            // SERVER_URL preference in X-Ebs-Wep.
            restServiceAdapter.setConnectionName("EBSSessionConn");
            restServiceAdapter.setRequestMethod("GET");
            restServiceAdapter.addRequestProperty("Accept-Language",
                                                  AppsUtil.getLanguageCode());
            restServiceAdapter.addRequestProperty("X-Ebs-Wep",
                                                  PrefUtil.getPreferenceValue("SERVER_URL",
                                                                              "GLOBAL",
                                                                              "CC_LOGIN",
                                                                              DAOConstants.ENGLISH_LANGUAGE_CODE));
            // A retry limit of 0 gives a single attempt; send("") issues the GET with an empty
            // body.
            restServiceAdapter.setRetryLimit(0);
            String response = restServiceAdapter.send("");
            int responseCode = restServiceAdapter.getResponseStatus();
            AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                              "connectToSessionService",
                              "Accept Language is set to " +
                              AppsUtil.getLanguageCode());
            AppLogger.logInfo(CCLoginLifeCycleListenerImpl.class,
                              "connectToSessionService",
                              "connecting to endpoint " +
                              restServiceAdapter.getConnectionEndPoint("EBSSessionConn"));

            // Any status other than 200 returns "FAILURE" without touching
            // applicationScope.userName.
            if (responseCode != 200) {
                AppLogger.logError(CCLoginLifeCycleListenerImpl.class,
                              "connectToSessionService",
                              "Unable to connect to the session service");
                return "FAILURE";
            }

            // The name is cut out by plain text search between the first <userName> and
            // </userName>. For "<r><userName>JSMITH</userName></r>" startIndex is 3 + 10 = 13 and
            // endIndex 19, giving "JSMITH". If the closing tag is missing, endIndex is -1,
            // substring throws and the catch returns "FAILURE".
            int startIndex =
                response.indexOf("<userName>") + "<userName>".length();
            int endIndex =
                response.indexOf("</userName>");
            String userName = response.substring(startIndex, endIndex);
            AppLogger.logInfo(this.getClass(), "connectToSessionService",
                              "User name from session service is " + userName);
            AppsUtil.setELString("#{applicationScope.userName}", userName);
        } catch (Exception e) {
            AppLogger.logError(CCLoginLifeCycleListenerImpl.class,
                          "connectToSessionService", e.getMessage());
            return "FAILURE";
        }
        AppLogger.logError(CCLoginLifeCycleListenerImpl.class,
                      "connectToSessionService",
                      "Successfully connected to the session service");
        return "SUCCESS";
    }


    /**
     * Empty method called at the end of logout; a subclass can override it for its own logout
     * work.
     */
    protected void appLogout() {

    }


    private void setLogLevelToSevere() {
        // With diagnostics on, the application logger is set to FINE, otherwise to SEVERE. The
        // level is changed only when it differs from the target, and the before and after levels
        // are logged under the name initializeApp.
        if (AppsUtil.isDiagnosticsOn()) {
            Logger logger = Utility.ApplicationLogger;
            Level currentLogLevel = logger.getLevel();
            if (!currentLogLevel.equals(Level.FINE)) {
                Level newLevel = Level.parse("FINE");
                AppLogger.logInfo(this.getClass(), "initializeApp",
                                  "Logging info log - Current Level set is :: " +
                                  currentLogLevel);
                AppLogger.logError(this.getClass(), "initializeApp",
                              "Logging severe log - Current Level set is :: " +
                              currentLogLevel);
                logger.setLevel(newLevel);
                AppLogger.logInfo(this.getClass(), "initializeApp",
                                  "Logging info log - updated Level set is :: " +
                                  logger.getLevel());
                AppLogger.logError(this.getClass(), "initializeApp",
                              "Logging info log - updated Level set is :: " +
                              logger.getLevel());
            }
        } else {
            Logger logger = Utility.ApplicationLogger;
            Level currentLogLevel = logger.getLevel();
            if (!currentLogLevel.equals(Level.SEVERE)) {
                Level newLevel = Level.parse("SEVERE");
                AppLogger.logInfo(this.getClass(), "initializeApp",
                                  "Logging info log - Current Level set is :: " +
                                  currentLogLevel);
                AppLogger.logError(this.getClass(), "initializeApp",
                              "Logging severe log - Current Level set is :: " +
                              currentLogLevel);
                logger.setLevel(newLevel);
                AppLogger.logInfo(this.getClass(), "initializeApp",
                                  "Logging info log - updated Level set is :: " +
                                  logger.getLevel());
                AppLogger.logError(this.getClass(), "initializeApp",
                              "Logging severe log - updated Level set is :: " +
                              logger.getLevel());
            }
        }
    }


    @Override
    public long getNotificationStyle() {
        return 1L;
    }
    @Override
    public String getSourceAuthorizationId() {
        AppLogger.logError(this.getClass(), "getSourceAuthorizationId", "enter");
        String appGcmProjectNo = null;
        // The Android sender ID comes from the APP_PREFERENCE_ANDROID_SENDER_ID preference under
        // GLOBAL/CC_LOGIN; on any other platform null is returned.
        if (DeviceUtil.isAndroid()) {
            appGcmProjectNo =
                    PrefUtil.getPreference("GLOBAL",
                                           "CC_LOGIN",
                                           "APP_PREFERENCE_ANDROID_SENDER_ID");
            AppLogger.logError(CCLoginLifeCycleListenerImpl.class,
                          "getSourceAuthorizationId",
                          "Android Sender ID  => " + appGcmProjectNo);
        }
        return appGcmProjectNo;
    }
    /**
     * Returns null here, so start attaches no push listener; an override that returns a listener
     * enables push registration.
     */
    public PushEventListener registerPushListener() {
        return null;
    }
}
