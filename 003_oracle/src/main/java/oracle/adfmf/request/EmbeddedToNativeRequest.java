package oracle.adfmf.request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;

import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.framework.AdfChannel;
import oracle.adfmf.framework.ApplicationInformationImpl;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.share.security.SecurityContextImpl;
import oracle.adfmf.util.FeatureRunnable;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.platform.android.PermissionGroup;
import oracle.maf.api.platform.ios.ApplicationShortcutItem;
import oracle.maf.api.platform.ios.SiriIntegration;
import oracle.maf.api.platform.ios.SiriShortcut;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;

/**
 * The operations in this class are used by the embedded code to make requests
 * of the native container.
 */
public class EmbeddedToNativeRequest
{

  /**
   * Built lazily from the application id by getGeneratedPasswordEncryptionKey and sent with every
   * generated-password request.
   */
  private static byte[] generatedPasswordEncryptionKey;
  /**
   * Key length in characters, before encoding.
   */
  private static final int GENERATED_PASSWORD_ENCRYPTION_KEY_LENGTH = 16;

  /**
   * Clears the password credential of a user in a credential store.
   * 
   * @param adfCredentialStoreKey
   * @param username
   * @return the result returned by the container
   */
  public static Object clearPasswordCredential(String adfCredentialStoreKey,
                                               String username)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                EmbeddedToNativeRequest.class, "clearPasswordCredential",
                "clearPasswordCredential");
    }

    try
    {
      return AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                           "clearPasswordCredential",
                                                           new Object[] {
                                                             adfCredentialStoreKey,
                                                             username });
    }
    catch (Exception e)
    {
      throw new AdfException(e,
                             "ERROR");
    }
  }

  /**
   * Returns the bread crumbs kept by the container, as a list of feature ids.
   * 
   * @return bread crumb trail as a list of feature ids
   */
  public static String[] getBreadCrumbs()
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                EmbeddedToNativeRequest.class, "getBreadCrumbs",
                "Instructing the container to return the bread crumbs");
    }

    try
    {
      // A reply that is not a String[] fails the cast and surfaces as AdfException.
      return (String[])AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                     "getBreadCrumbs",
                                                                     null);
    }
    catch (Exception e)
    {
      throw new AdfException(e,
                             "ERROR");
    }
  }

  /**
   * Retrieves a HashMap entry from the credential store, using the key.
   * @param key
   * @return
   */
  public static HashMap getCredentialStore(String key)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                EmbeddedToNativeRequest.class, "getCredentialStore",
                "getCredentialStore");
    }

    // get a lock on the credential store cache
    synchronized (SecurityUtil.getCredentialStoreCache())
    {
      // Cache hits return the same map instance that is cached, so changes a caller makes to it
      // also change the cached entry.
      if (SecurityUtil.getCredentialStoreCache().containsKey(key))
      {
        return (HashMap)SecurityUtil.getCredentialStoreCache().get(key);
      }
      else
      {
        try
        {
          // The fetch runs while holding the cache lock, so concurrent misses for one key make a
          // single container call.
          HashMap cs =
            (HashMap)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                   "getCredentialStore",
                                                                   new Object[] {
                                                                     key });

          // if username and userobject userId do not match, clear the userobject
          String uo = (String)cs.get("userobject");
          if (Utility.isNotEmpty(uo))
          {
            JSONObject jo = new JSONObject(uo);
            String userId = jo.getString("userId");
            String username = (String)cs.get("username");
            if (Utility.isNotEmpty(userId) && Utility.isNotEmpty(username) &&
                !userId.equals(username))
            {
              cs.remove("userobject");
            }
          }

          // decrypt password when reading from credential store

          String encryptedPassword = (String)cs.get("password");
          if (Utility.isNotEmpty(encryptedPassword))
          {
            String decryptedPassword =
              AdfmfJavaUtilitiesInternal.secureDecryptStringBase64(encryptedPassword);
            // The cached map holds the decrypted password, so later hits skip decryption.
            cs.put("password", decryptedPassword);
          }

          // Only a fully processed map is cached. Any exception above leaves no entry for key,
          // including a null reply, which fails at the first cs.get.
          SecurityUtil.getCredentialStoreCache().put(key, cs);

          return cs;
        }
        catch (Exception e)
        {
          throw new AdfException(e,
                                 "ERROR");
        }
      }
    }
  }

  /**
   * Invokes the native container to obtain the environment object, which
   * provides access to key aspects of the native environment, for example,
   * locale.
   *
   * @return the Environment
   */
  public static Environment getEnvironment()
  {
    return getEnvironment(false);
  }

  /**
   * Invokes the native container to obtain the environment object, which
   * provides access to key aspects of the native environment, for example,
   * locale.
   *
   * @param clearCache whether to reset the environment cache if present or not
   * @return the Environment
   */
  public static Environment getEnvironment(boolean clearCache)
  {
    // The container call runs inside MonitorUtil.monitorFunction, so failures are rethrown as
    // AdfException from inside the lambda.
    return MonitorUtil.monitorFunction("Get current environment from container",
                                       null, Level.FINER,
                                       "EmbeddedToNativeRequest.getEnvironment()",
                                       () -> {
          try
          {
            if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            {
              Trace.log(Utility.FrameworkLogger, Level.FINE,
                        EmbeddedToNativeRequest.class, "getEnvironment",
                        "Obtaining the environment from the container");
            }

            Environment env =
              (Environment)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                         "getEnvironment",
                                                                         new Object[] {
                                                                           clearCache });
            return env;
          }
          catch (Exception e)
          {
            throw new AdfException(e,
                                   "ERROR");
          }
        });
  }

  /**
   * Sends a request to the native code to switch to a particular feature.
   *
   * @param featureId the ID of the feature to switch to
   */
  public static void gotoFeature(String featureId)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                EmbeddedToNativeRequest.class, "gotoFeature",
                "Instructing the container to go to feature {0}",
                new Object[] { featureId });
    }

    // Rejected ids show a native error alert and return before any switch is counted, so
    // NestedFeatureSwitch is not touched.
    if (Utility.isSlidingWindow(featureId) ||
        Utility.isSpringboardFeature(featureId))
    {
      // sliding window and springboard features can't be gone to
      Trace.log(Utility.FrameworkLogger, Level.SEVERE,
                EmbeddedToNativeRequest.class, "gotoFeature",
                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11277",
                new Object[] { featureId });
      String errorTitle =
        Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle",
                                  "ADF-MF-40192");
      String errorMessage =
        Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                  "ADF-MF-11277", new Object[] { featureId });
      NativeAlert.error(errorTitle, errorMessage);
      return;
    }

    FeatureId dst = null;

    try
    {
      NestedFeatureSwitch.beforeFeatureSwitch();
      // If switchFeature throws, dst stays null and the finally block still decrements the count,
      // so later switches are not left counting a switch that ended.
      dst = switchFeature(featureId);
    }
    finally
    {
      // only the outermost of nested switches tells the container where to go
      long currentReferenceCount = NestedFeatureSwitch.afterFeatureSwitch(dst);
      if (currentReferenceCount == 0)
      {
        // This is the destination recorded first, which for nested switches is the innermost one
        // and not necessarily featureId.
        dst = NestedFeatureSwitch.getLastFeatureSwitchedTo();
        if (dst != null)
        {
          _gotoFeatureImpl(dst);
        }
      }
    }
  }

  /**
   * Requests the hiding of the navigational parts of the top-level container.
   */
  public static void hideNavigationBar()
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "hideNavigationBar", null);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }
  
  /**
   * Requests the hiding of Springboard in the native container.
   */
  public static void hideSpringboard()
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "hideSpringboard", null);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }
    
  /**
   * Requests the showing of Springboard in the native container.
   */

  public static void showSpringboard()
  {
    try
     {
       AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                     "showSpringboard", null);
     }
     catch (Throwable t)
     {
       throw new AdfException(t,
                              "ERROR");
     }
  }

  /**
   * Requests the hiding of the version activation screen displayed in the
   * native container.
   */
  public static void hideVersionActivationScreen()
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "hideVersionActivationScreen",
                                                    null);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Requests the showing of the version activation screen in the native
   * container, with the message from resource ADF-MF-40194.
   */
  public static void showVersionActivationScreen()
  {
    try
    {
      String msg =
        Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle",
                                  "ADF-MF-40194");
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "showVersionActivationScreen",
                                                    new Object[] { msg });
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Sends a message to the native container to display a modal screen which blocks the entire UI.
   *
   * @param msg the message to show on the Modal screen.
   */
  public static void showModalScreen(String msg)
  {
    try
    {
      // Reuses the container's showVersionActivationScreen request, with the caller's message in
      // place of ADF-MF-40194.
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "showVersionActivationScreen",
                                                    new Object[] { msg });
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Requests the device to show the application's preferences.
   *
   */
  public static void showPreferences()
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "showPreferences",
                                                    null);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Requests the container to reset the given feature without going to it.
   * 
   * @param fid
   */
  public static void resetLoginFeature(String fid)
  {
    // Sends content state 1 for the feature and for itself as content, with no goto. Unlike
    // resetFeature, no feature context is reset, no switch is counted and the FeatureId is not
    // validated.
    Object[] args = { fid, 1, fid, 1, Boolean.FALSE };
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "resetFeature", args);
  }

  /**
   * Sends a request to the native code to reset a particular feature.
   *
   * @param fid the ID of the feature to reset
   * @param gotoTheFeature whether we will go to the feature after resetting
   */
  public static void resetFeature(String fid, boolean gotoTheFeature)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                EmbeddedToNativeRequest.class, "resetFeature",
                "Instructing the container to reset feature {0}",
                new Object[] { fid });
    }

    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
    EmbeddedFeatureContext fc = (EmbeddedFeatureContext)fcm.getFeatureContext(fid);

    if (fc != null)
    {
      // The caller's wish to go to the feature is dropped when the feature is unavailable, cannot
      // become current, or is a sliding window. The reset itself still happens.
      if (gotoTheFeature &&
          (!fc.isAvailable() || !fc.isCanBecomeCurrent() ||
           Utility.isSlidingWindow(fid)))
      {
        gotoTheFeature = false;
      }
      // Returns the state the feature had before the reset, and the branches below depend on it.
      int currentStateId = _resetFeatureContext(fc, gotoTheFeature);

      FeatureId dst = new FeatureId(fid);
      long currentReferenceCount = 0;

      boolean isSlidingWindow = Utility.isSlidingWindow(fid);
      // state 2 is active, state 1 is pre-active
      boolean isActive = (currentStateId == 2);

      // This branch never switches features. Sliding windows are shown again in place, and a
      // feature that was not active is only prepared again when nobody asked to go to it. dst
      // keeps fid as its own content and the count stays 0.
      if (isSlidingWindow || (!isActive && !gotoTheFeature))
      {
        boolean isPreactive =
          (currentStateId == 1);
        // A sliding window that was active or pre-active is shown again after its reset. Otherwise
        // it stays hidden.
        if (isSlidingWindow && (isActive || isPreactive))
        {
          NativeToEmbeddedRequestHandler.showSlidingFeature(fid);
        }
        else if (isPreactive)
        {
          // pre-activate without changing the current feature context id
          String oldCurrentFeature = fcm.getCurrentFeatureContextId();
          // The saved current feature id is put back after preActivateFeature, so resetting this
          // feature does not change which feature is current.
          fc.preActivateFeature();
          fcm.setCurrentFeatureContextId(oldCurrentFeature);
        }
      }
      else
      {
        try
        {
          NestedFeatureSwitch.beforeFeatureSwitch();
          // A feature that was active, or that the caller wants to go to, goes through a full
          // switch. The switch is counted as in gotoFeature so that nested switches settle on one
          // destination.
          dst = switchFeature(fid);
        }
        finally
        {
          // only the outermost of nested switches decides the destination
          currentReferenceCount = NestedFeatureSwitch.afterFeatureSwitch(dst);
          if (currentReferenceCount == 0)
          {
            // go to the last one user has requested
            dst = NestedFeatureSwitch.getLastFeatureSwitchedTo();
          }
        }
      }

      // Reached with dst null when the switch resolved to nothing or the outermost call found no
      // recorded destination. The feature is then reset with its own id as content and without
      // going to it.
      if (dst == null)
      {
        // something went wrong, perform a default reset so that user 
        // can go back to a good state
        _resetFeatureImpl(new FeatureId(fid), false);
      }
      else
      {
        // go to the feature if its content is a different feature
        gotoTheFeature = gotoTheFeature || !dst.getFid().equals(dst.getContentFid());
        // don't go to the feature while nested switches are still pending
        if (gotoTheFeature && (currentReferenceCount != 0))
        {
          gotoTheFeature = false;
        }        
        _resetFeatureImpl(dst, gotoTheFeature);
      }
    }
    else
    {
      Trace.log(Utility.FrameworkLogger, Level.SEVERE,
                EmbeddedToNativeRequest.class, "resetFeature",
                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11278",
                new Object[] { fid });
      // An id without a feature context is logged and rejected, and the container is not called.
      throw new AdfException("ERROR",
                             "oracle.adfmf.resource.CDCErrorBundle",
                             "ADF-MF-11278", new Object[] { fid });
    }
  }

  /**
   * Reset target feature helper method.
   *
   * Flow:
   *   Reset the targetFeature
   *   Attach back to the current feature if we aren't going to the target feature
   */
  private static int _resetFeatureContext(EmbeddedFeatureContext targetFeature,
                                          boolean gotoTheFeature)
  {
    // For a negative state id the context is left untouched, and only the authentication flag is
    // cleared.
    int currentStateId = targetFeature.getCurrentStateId();
    try
    {
      if (currentStateId >= 0)
      {
        // Read before the target is attached, so the finally block can reattach whatever context
        // getInstance returned on entry.
        EmbeddedFeatureContext currentFeature =
          EmbeddedFeatureContext.getInstance();
        try
        {
          // The target stays attached to this thread for the deactivate, release and initialize
          // calls.
          targetFeature.threadAttach();

          // deactivate the feature if it is active
          if (currentStateId == 2)
          {
            targetFeature.deactivate();
          }
          // An active feature is deactivated before release, and initialize runs last.
          targetFeature.release();

          targetFeature.initialize();
        }
        finally
        {
          // When the caller will go to the target, the thread stays attached to it.
          if (!gotoTheFeature)
          {
            // if not going to the target feature, then attach back 
            // to the current feature
            currentFeature.threadAttach();
          }
        }
      }
    }
    finally
    {
      // Runs in a finally block, so the flag is cleared even when the state is negative or the
      // reset throws.
      targetFeature.setAuthenticationResetNeeded(false);
    }

    return currentStateId;
  }

  /**
   * Sets the ApplicationInformation object on the container, which contains
   * meta information about the overall application.
   *
   * @param ai the ApplicationInformation to set
   * @param fid the ID of the feature
   * @param clearCache whether the container should clear its cached
   * information
   */
  public static void setApplicationInformation(ApplicationInformationImpl ai,
                                               String fid, boolean clearCache)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                EmbeddedToNativeRequest.class, "setApplicationInformation",
                "Setting the application on the container");
    }

    // Invoke the native container method to set the ApplicationInformation.
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "setApplicationInformation",
                                                    new Object[] { ai, fid,
                                                                   clearCache });
    }
    catch (Exception e)
    {
      throw new AdfException(e,
                             "ERROR");
    }
  }

  /**
   * Requests the native container to switch to the springboard.
   */
  public static void gotoSpringboard()
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "gotoSpringboard", null);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Requests the showing of the navigational parts of the top-level container.
   */
  public static void showNavigationBar()
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "showNavigationBar", null);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Sends a lowMemoryWarning to the native container. Do not use in production
   * code.
   */
  public static void simulateLowMemory()
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "lowMemoryWarning", null);
    }
    catch (Exception e)
    {
      throw new AdfException(e,
                             "ERROR");
    }
  }

  /**
   * Requests the container to generate a password and store it in the
   * credential store under the key passed in, then decrypts the returned
   * password.
   *
   * @param key the key to use when storing the password
   * @param seed the seed to use when generating the password
   * @return the generated password, or null if the container returned none
   */
  public static char[] generateAndStorePassword(String key, String seed)
  {
    try
    {
      Object rv =
        AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "generateAndStorePassword",
                                                      new Object[] { key, seed,
                                                                     EmbeddedToNativeRequest.getGeneratedPasswordEncryptionKey() });
      // Any reply other than a JSONArray, including null, means no password and gives null rather
      // than an error.
      if (!(rv instanceof JSONArray))
      {
        return null;
      }
      // The container returns the password as an array of characters, which is decrypted with
      // secureDecryptStringBase64 before it is returned.
      return AdfmfJavaUtilitiesInternal.secureDecryptStringBase64(new String(Utility.convertJSONArrayToCharArray((JSONArray)rv))).toCharArray();
    }
    catch (Throwable t)
    {
      // Every failure, including one in decryption, becomes an AdfException.
      throw new AdfException(t);
    }
  }

  /**
   * Clears password for key from credential store
   *
   * @param key
   */
  public static void clearGeneratedPassword(String key)
  {
    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "clearGeneratedPassword",
                                                    new Object[] { key });
    }
    catch (Throwable t)
    {
      throw new AdfException(t);
    }
  }

  /**
   * Gets a previously generated password from the credential store for the
   * key.
   *
   * @param key
   * @return the decrypted password, or null if the container returned none
   */
  public static char[] getGeneratedPassword(String key)
  {
    try
    {
      Object rv =
        AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "getGeneratedPassword",
                                                      new Object[]
                                                      { key, EmbeddedToNativeRequest.getGeneratedPasswordEncryptionKey() });
      // As in generateAndStorePassword, a reply that is not a JSONArray gives null.
      if (!(rv instanceof JSONArray))
      {
        return null;
      }
      return AdfmfJavaUtilitiesInternal.secureDecryptStringBase64(new String(Utility.convertJSONArrayToCharArray((JSONArray)rv))).toCharArray();
    }
    catch (Throwable t)
    {
      throw new AdfException(t);
    }
  }

  /**
   * Get all of the EMM properties that the container has deemed "valid."
   * 
   * @return an unmodifiable Map of the configuration properties that the
   * container considers valid, or null
   */
  public static Map<String, Object> getEMMConfigurationProperties()
  {
    Map<String, Object> emmConfigProps =
      (Map<String, Object>)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                         "getEMMConfigurationProperties",
                                                                         null);

    // The caller gets a read-only view. A null reply stays null rather than becoming an empty map.
    return emmConfigProps == null ? null :
           Collections.unmodifiableMap(emmConfigProps);
  }


  /**
   * This method returns a byte array which is used as a key for the encryption
   * of generated passwords. The key is the application id, padded with spaces
   * or cut to GENERATED_PASSWORD_ENCRYPTION_KEY_LENGTH characters.
   *
   * @return
   */
  private static byte[] getGeneratedPasswordEncryptionKey()
  {
    // create a short key from the application id to use as the
    // generated password encryption key
    if (EmbeddedToNativeRequest.generatedPasswordEncryptionKey == null)
    {
      // Computed once and kept for the life of the process, so a later change of the application
      // id is not picked up.
      String applicationId =
        ContainerMetaDataManager.getApplicationDefinition().getId();
      // An empty or null id is rejected with ADF-MF-11073 and nothing is cached, so the next call
      // tries again.
      if (Utility.isEmpty(applicationId))
      {
        throw new AdfException("ERROR",
                               "oracle.adfmf.resource.SharedErrorBundle",
                               "ADF-MF-11073", new Object[] { "applicationId" });
      }

      StringBuilder sb = new StringBuilder(applicationId);
      int startLength = sb.length();
      // Example: an id of 5 characters gets 11 spaces appended, and an id of 20 characters is cut
      // to its first 16.
      for (int i = startLength;
           i < EmbeddedToNativeRequest.GENERATED_PASSWORD_ENCRYPTION_KEY_LENGTH;
           i++)
      {
        sb.append(' ');
      }
      if (sb.length() >
          EmbeddedToNativeRequest.GENERATED_PASSWORD_ENCRYPTION_KEY_LENGTH)
      {
        sb.delete(EmbeddedToNativeRequest.GENERATED_PASSWORD_ENCRYPTION_KEY_LENGTH,
                  sb.length());
      }
      // getBytes uses the platform default charset, so the key is 16 bytes only when those 16
      // characters each encode to a single byte.
      EmbeddedToNativeRequest.generatedPasswordEncryptionKey =
          sb.toString().getBytes();
    }
    return EmbeddedToNativeRequest.generatedPasswordEncryptionKey;
  }

  /**
   * Checks whether the app is granted the permissions for the given permission
   * group or not via native container.
   *
   * <code>
   * if (hasPermissions(PermissionGroup.PERMISSION_GROUP_CAMERA))
   * {
   * }
   *
   * </code>
   *
   * @param permissionGroup
   * @return boolean whether app is granted the permission or not
   */
  public static boolean hasPermissions(PermissionGroup permissionGroup)
  {
    boolean hasPermissions = false;

    try
    {

      // A null permissionGroup fails inside the try and is rethrown as AdfException.
      Object ret = AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                 "hasPermissions",
                                                                 new Object[] {
                                                                   permissionGroup.getValue() });
      // A reply that is not a Boolean, including null, reads as false.
      if (ret instanceof Boolean)
      {
        hasPermissions = (Boolean)ret;
      }
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
    return hasPermissions;
  }

  /**
   * Checks whether the app has declared the given permission group or not via
   * native container.
   *
   * <code>
   * if (hasDeclaredPermissions(PermissionGroup.PERMISSION_GROUP_CAMERA))
   * {
   * }
   *
   * </code>
   *
   * @param permissionGroup the PermissionGroup to request.
   * @return whether app has declared permissions or not
   */
  public static boolean hasDeclaredPermissions(PermissionGroup permissionGroup)
  {
    boolean hasDeclaredPermissions = false;

    try
    {
      Object ret =
        AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "hasDeclaredPermissions",
                                                      new Object[] { permissionGroup.getValue() });
      if (ret instanceof Boolean)
      {
        hasDeclaredPermissions = (Boolean)ret;
      }
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
    return hasDeclaredPermissions;
  }

  /**
   * Perform a native call to request the permission group on behalf of the
   * calling feature.
   *
   * <code>
   * requestPermissions(permissionGroup);
   *
   * </code>
   *
   * @param permissionGroup
   */
  public static void requestPermissions(PermissionGroup permissionGroup)
  {
    // The request is made for the feature attached to the calling thread. This lookup is outside
    // the try, so its failures are not wrapped.
    EmbeddedFeatureContext fc =
      EmbeddedFeatureContext.getInstance();
    String fid = fc.getId();

    try
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "requestPermissions",
                                                    new Object[] { fid,
                                                                   permissionGroup.getValue() });
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Determine if a UI should be displayed via native container to explain to
   * user why a particular permission is being requested.
   *
   * @param permissionGroup
   * @return boolean whether the native container has determined it should be
   * shown for the permissionGroup or not
   */
  public static boolean
  shouldShowRequestPermissionRationale(PermissionGroup permissionGroup)
  {
    boolean shouldShowRationale = false;

    try
    {
      Object ret =
        AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "shouldShowRequestPermissionRationale",
                                                      new Object[] { permissionGroup.getValue() });
      if (ret instanceof Boolean)
      {
        shouldShowRationale = (Boolean)ret;
      }
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
    return shouldShowRationale;
  }

  /**
   * Check to make sure that this is a valid FeatureId.
   *
   * Flow:
   * If the FeatureId, its fid or its contentFid is null or empty, throw an
   * exception
   * Look up the corresponding featureContext and its channel
   *
   * @param featureId
   */
  private static void _validateChannelBeforeGotoOrReset(FeatureId featureId)
  {
    // A null FeatureId, or an empty fid or contentFid, ends in ADF-MF-11190. Any failure while
    // looking up the context is wrapped in AdfException.
    if (featureId != null)
    {
      if (!Utility.isEmpty(featureId.getFid()) &&
          !Utility.isEmpty(featureId.getContentFid()))
      {
        try
        {
          FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
          FeatureContext fc = fcm.getFeatureContext(featureId.getFid());
          AdfChannel ch = null;

          if (fc != null)
          {
            ch = fc.getAdfChannel();
          }
        }
        catch (Throwable t)
        {
          throw new AdfException(t,
                                 "ERROR");
        }
        // An unknown feature id passes, because a missing context is not an error here.
        return;
      }
    }
    throw new AdfException("ERROR",
                           "oracle.adfmf.resource.CDCErrorBundle",
                           "ADF-MF-11190", null);
  }

  /**
   * Sets the user of the credential store for a feature id on the environment.
   *
   * @param fid
   */
  private static void _setUserBeforeGotoOrReset(String fid)
  {
    String key = SecurityUtil.getCredentialKeyForFeatureId(fid);
    // Features without a credential key leave the environment user unchanged.
    if (key != null)
    {
      getEnvironment().setUser(SecurityContextImpl.getUserObjects(key));
    }
  }

  /**
   * Request the container to "go to" a feature - Validates the FeatureId -
   * Sets the user - If fid.equals(contentFid) then perform silent login -
   * Calls the container's gotoFeature
   *
   * @param featureId
   */
  private static void _gotoFeatureImpl(FeatureId featureId)
  {
    // Throws ADF-MF-11190 before anything else when the id or either feature id is missing, so a
    // bad id sets no user and triggers no login.
    _validateChannelBeforeGotoOrReset(featureId);

    String fid = featureId.getFid();
    String contentFid = featureId.getContentFid();

    // The environment user is set before the container is told to switch.
    _setUserBeforeGotoOrReset(fid);

    // A silent login is attempted only when the feature is its own content. When a different
    // content feature is shown first, no login is attempted here.
    if (fid.equals(contentFid))
    {
      SecurityUtil.loginSilentlyOnFeatureSwitch(fid);
    }

    try
    {
      Object[] args = new Object[] { fid, contentFid };

      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "gotoFeature", args);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Request the container to "reset" an existing feature - Validates the
   * FeatureId - Sets the user - Calls the container's resetFeature with the
   * content states of the feature and its content feature.
   *
   * @param featureId details about the from and to features
   * @param gotoTheFeature whether the container should go to the feature
   */
  private static void _resetFeatureImpl(FeatureId featureId, boolean gotoTheFeature)
  {
    _validateChannelBeforeGotoOrReset(featureId);

    String fid = featureId.getFid();
    String contentFid = featureId.getContentFid();

    _setUserBeforeGotoOrReset(fid);

    try
    {
      if (gotoTheFeature)
      {
        _setUserBeforeGotoOrReset(fid);
      }      
      
      // Example: an unauthenticated sliding window reset with its own id sends content states 2
      // and 2. A feature whose content is another feature sends its own state and 1 for the
      // content.
      int fidContentState = _getFeatureContentState(fid);
      int contentFidContentState = 0;
      if (fid.equals(contentFid))
      {
        contentFidContentState = fidContentState;
      }
      else
      {
        contentFidContentState = 1;
      }

      // Arguments are fid, its content state, contentFid, its content state and the goto flag.
      // resetLoginFeature uses the same layout.
      Object[] args = new Object[] { fid, fidContentState,
                                     contentFid, contentFidContentState, gotoTheFeature };

      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "resetFeature", args);
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  private static int _getFeatureContentState(String fid)
  {
    // unauthenticated sliding windows get content state 2, all others 1
    if (Utility.isSlidingWindow(fid) &&
        (!AuthenticationPlatformUtility.isFeatureAuthenticated(fid)))
    {
      return 2;
    }
    return 1;
  }

  /**
   * If there is any data change event on the ui thread that has not been flushed to the channel,
   * flushes them.
   */
  public static void flushDataChangeEvents()
  {
    try
    {
      JSONObject dceSet = DataChangeManager.createDataChangeEvent();
      // null means no events are pending, and the container is not called.
      if (dceSet != null)
      {
        AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "flushDataChangeEvents",
                                                      new Object[] { dceSet });
      }
    }
    catch (Throwable t)
    {
      throw new AdfException(t,
                             "ERROR");
    }
  }

  /**
   * Thin wrappers that send a native alert of the named type. Container failures are not wrapped.
   */
  public static final class NativeAlert
  {
    public static void info(String title, String message)
    {
      show(title, message, "info");
    }

    public static void warning(String title, String message)
    {
      show(title, message, "warning");
    }

    public static void error(String title, String message)
    {
      show(title, message, "error");
    }

    public static void severe(String title, String message)
    {
      show(title, message, "severe");
    }

    public static void panic(String title, String message)
    {
      show(title, message, "panic");
    }

    /**
     * type is one of the strings passed by the wrappers above: "info", "warning", "error",
     * "severe" or "panic".
     */
    public static void show(String title, String message, String type)
    {
      // see EmbeddedToNativeRequestHandler#showNativeAlert
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "showNativeAlert",
                                                    new Object[] { title,
                                                                   message,
                                                                   type });
    }
  }


  public static String getApplicationPID()
  {
    return (String)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                 "getApplicationPID",
                                                                 null);
  }

  /**
   * Updates the feature context states for a switch from the current feature
   * to fid: deactivates the source and initializes, pre-activates and
   * activates the destination as needed.
   *
   * @param fid
   * @return the FeatureId switched to, the source's FeatureId when the
   * destination is unavailable, or null
   */
  private static FeatureId switchFeature(String fid)
  {
    boolean isSlidingWindow = Utility.isSlidingWindow(fid);
    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
    String cfid = fcm.getCurrentFeatureContextId();
    // Runs before any feature state changes, so a switch refused for repeating too often leaves
    // every context untouched.
    SwitchFeatureState.updateState(cfid, fid);
    // "_Control_Channel_" stands for the source when no feature is current. It is also the key
    // used to look up the source context.
    String src = (cfid == null) ? "_Control_Channel_" : cfid;
    Trace.log(Utility.FrameworkLogger, Level.FINE,
              NativeToEmbeddedRequestHandler.class, "switchFeature",
              "Handling request to switch features to {0}.",
              new Object[] { fid });

    FeatureId ret;
    if (isSlidingWindow)
    {
      // A sliding window never gets a separate content feature, so its own id is used for both.
      ret = new FeatureId(fid);
    }
    else
    {
      // The content feature may differ from fid, and AuthenticationPlatformUtility decides which
      // one it is.
      ret = getFeatureIdForSwitch(src, fid);
    }
    fid = ret.getFid();
    String contentFid = ret.getContentFid();

    if (Utility.AnalyticsLogger.isLoggable(Level.ALL))
    {
      Map<String, String> featureNavEvent = new HashMap<String, String>();
      featureNavEvent.put("SourceId", src);
      // The event names the content feature as the destination, because that is the context
      // activated below.
      featureNavEvent.put("DestinationId", contentFid);

      AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO, featureNavEvent,
                                               "FeatureNavigation");
    }

    FeatureContext sfc = fcm.getFeatureContext(src);
    FeatureContext dfc = fcm.getFeatureContext(fid);
    FeatureContext dcfc = fcm.getFeatureContext(contentFid);

    // Both the feature and its content feature must exist and be available. Otherwise the switch
    // falls back to the source below.
    if (dfc != null && dfc.isAvailable() &&
        dcfc != null && dcfc.isAvailable())
    {
      // the source needs deactivation unless it is the destination's content
      // or the destination is a sliding window
      boolean srcNeedsDeactivate;
      if (isSlidingWindow)
      {
        srcNeedsDeactivate = false;
      }
      else
      {
        srcNeedsDeactivate = !src.equals(contentFid);
      }

      // states 1 and 2 are pre-active and active
      boolean dstNeedsActivate;
      if (srcNeedsDeactivate)
      {
        dstNeedsActivate = true;
      }
      else
      {
        // f0WasActive stays false when the feature is its own content, so in that case the
        // destination is always activated. Activation is skipped only when the feature and a
        // distinct content feature are both already in state 1 or 2.
        boolean f0WasActive = false;
        if (dfc != dcfc)
        {
          int state = dfc.getCurrentStateId();
          f0WasActive =
              (state == 1) || (state == 2);
        }

        int state = dcfc.getCurrentStateId();
        boolean wasActive =
          (state == 1) || (state == 2);
        dstNeedsActivate = ((!wasActive) || (!f0WasActive));
      }

      // deactivate the source if it is active or pre-active
      if (srcNeedsDeactivate && sfc != null && sfc.isInitialized())
      {
        int state = sfc.getCurrentStateId();
        // Only pre-active (1) or active (2) sources are deactivated. An initialized source in any
        // other state is left as it is.
        if ((state == 1) ||
            (state == 2))
        {
          if (Utility.FrameworkLogger.isLoggable(Level.FINE))
          {
            Trace.log(Utility.FrameworkLogger, Level.FINE,
                      NativeToEmbeddedRequestHandler.class, "switchFeature",
                      "Feature " + sfc.getId() + " is now being deactivated.");
          }
          sfc.deactivate();
        }
      }

      if (dstNeedsActivate)
      {
        ((EmbeddedFeatureContext)dfc).setAuthenticationResetNeeded(false);
        // Initialization comes before pre-activation, and the feature is pre-activated before its
        // content feature.
        if (!dfc.isInitialized())
        {
          if (Utility.FrameworkLogger.isLoggable(Level.FINE))
          {
            Trace.log(Utility.FrameworkLogger, Level.FINE,
                      NativeToEmbeddedRequestHandler.class, "switchFeature",
                      "Feature " + dfc.getId() + " is now being initialized.");
          }
          dfc.initialize();
        }
        if (dcfc != dfc && !dcfc.isInitialized())
        {
          if (Utility.FrameworkLogger.isLoggable(Level.FINE))
          {
            Trace.log(Utility.FrameworkLogger, Level.FINE,
                      NativeToEmbeddedRequestHandler.class, "switchFeature",
                      "Feature " + dcfc.getId() + " is now being initialized.");
          }
          dcfc.initialize();
        }

        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
        {
          Trace.log(Utility.FrameworkLogger, Level.FINE,
                    NativeToEmbeddedRequestHandler.class, "switchFeature",
                    "Feature " + dfc.getId() + " is now being pre-activated.");
        }
        dfc.preActivateFeature();

        if (dcfc != dfc)
        {
          dcfc.preActivateFeature();
        }
        // Only the content context is activated; a distinct outer feature is only pre-activated
        // here.
        dcfc.activate();
      }
    }
    else
    {
      // the destination is not available: stay on the source if possible
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
      {
        Trace.logWarning(Utility.FrameworkLogger, EmbeddedToNativeRequest.class,
                         "switchFeature", "oracle.adfmf.resource.CDCInfoBundle",
                         "ADF-MF-40150", new Object[] { fid });
      }

      // null tells callers that no switch happened. gotoFeature then makes no container call, and
      // resetFeature falls back to a plain reset.
      if (sfc == null)
      {
        return null;
      }
      else if (sfc != null && !sfc.isAvailable())
      {
        // the unavailable source can no longer be the current feature
        if (sfc.getId().equals(fcm.getCurrentFeatureContextId()))
        {
          // Clearing the current id makes the next switch start from "_Control_Channel_" instead
          // of this unavailable feature.
          fcm.setCurrentFeatureContextId(null);
        }
        return null;
      }
      else
      {
        // The destination is unavailable but the source is not, so the switch resolves to the
        // source itself, with its own content feature.
        return getFeatureIdForSwitch(src, src);
      }
    }
    return ret;
  }

  public static void setShortcutItems(List<ApplicationShortcutItem> shortcutItems)
  {
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "setApplicationShortcuts",
                                                  new Object[] { shortcutItems });
  }

  public static List<ApplicationShortcutItem> getShortcutItems()
  {
    Object obj =
      AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "getApplicationShortcuts",
                                                    null);

    List<ApplicationShortcutItem> ret = new ArrayList<ApplicationShortcutItem>();
    // A reply that is not a JSONArray gives an empty list, never null.
    if (obj instanceof JSONArray)
    {
      JSONArray array = (JSONArray)obj;
      int j = array.length();
      for (int i = 0; i < j; i++)
      {
        try
        {
          // Entries that are not JSON objects throw JSONException here and are logged and skipped.
          // Entries that fail conversion are logged and skipped below, so one bad entry does not
          // drop the rest.
          Object obj2 = array.getJSONObject(i);
          if (obj2 instanceof JSONObject)
          {
            try
            {
              ApplicationShortcutItem item =
                (ApplicationShortcutItem)JSONBeanSerializationHelper.fromJSON(ApplicationShortcutItem.class,
                                                                              obj2);
              ret.add(item);
            }
            catch (Exception e)
            {
              if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
              {
                Trace.logWarning(Utility.FrameworkLogger,
                                 EmbeddedToNativeRequest.class,
                                 "getShortcutItems",
                                 "oracle.adfmf.resource.CDCInfoBundle",
                                 "ADF-MF-40193", new Object[] { e.toString() });
              }
            }
          }
        }
        catch (JSONException e)
        {
          if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
          {
            Trace.logWarning(Utility.FrameworkLogger,
                             EmbeddedToNativeRequest.class,
                             "getShortcutItems",
                             "oracle.adfmf.resource.CDCInfoBundle",
                             "ADF-MF-40193", new Object[] { e.toString() });
          }
        }
      }
    }
    return ret;
  }

  /**
   * Pending callbacks keyed by a random UUID that is sent to the container with the request.
   * Accesses here lock the map itself.
   */
  static final Map<String, Consumer<SiriIntegration.SiriAuthorizationStatus>> _siriAuthorizations =
      new HashMap<String, Consumer<SiriIntegration.SiriAuthorizationStatus>>();
  static final Map<String, Consumer<SiriIntegration.SiriEditShortcutStatus>> _siriEditShortcuts =
      new HashMap<String, Consumer<SiriIntegration.SiriEditShortcutStatus>>();

  public static Object beginBackgroundTask(String taskDescription, Consumer<Object> expirationHandler)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                NativeToEmbeddedRequestHandler.class, "beginBackgroundTask",
                "Beginning background task '{0}'.",
                new Object[] { taskDescription });
    }
    Object obj =
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "beginBackgroundTask",
                                                    new Object[] { taskDescription });
    // A null id from the container means no task was started. Nothing is registered and null is
    // returned.
    if (obj != null)
    {
      synchronized (_backgroundTasks)
      {
        BackgroundTask bt = new BackgroundTask();
        bt.taskDescription = taskDescription;
        bt.expirationHandler = expirationHandler;
        // The container's id is the map key, so endBackgroundTask must be given that same object.
        _backgroundTasks.put(obj, bt);
      }
    }
    return obj;
  }

  public static void endBackgroundTask(Object backgroundTaskId)
  {
    // null ids are ignored, matching the null that beginBackgroundTask returns when no task
    // started.
    if (backgroundTaskId == null)
    {
      return;
    }
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE,
                NativeToEmbeddedRequestHandler.class, "endBackgroundTask",
                "Ending background task '{0}'.",
                new Object[] { backgroundTaskId });
    }
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "endBackgroundTask",
                                                  new Object[] { backgroundTaskId });
    synchronized (_backgroundTasks)
    {
      // The entry is removed only after the container call returns. If that call throws, the entry
      // stays.
      _backgroundTasks.remove(backgroundTaskId);
    }
  }

  public static void requestSiriAuthorization(Consumer<SiriIntegration.SiriAuthorizationStatus> callback)
  {
    String identifier = UUID.randomUUID().toString();
    synchronized (_siriAuthorizations)
    {
      // The callback is stored before the container is asked, so its entry already exists when the
      // container replies.
      _siriAuthorizations.put(identifier, callback);
    }
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "requestSiriAuthorization",
                                                  new Object[]
                                                  {
                                                    AdfmfJavaUtilities.getFeatureId(),
                                                    identifier
                                                  });
  }

  public static List<SiriShortcut> getSiriShortcuts()
  {
    List<SiriShortcut> shortcuts = new ArrayList<SiriShortcut>();
    Object ret =
      AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "getSiriShortcuts",
                                                    new Object[]{});
    // A reply that is not a JSONArray gives an empty list, and unreadable entries are dropped
    // without logging.
    if (ret instanceof JSONArray)
    {
      JSONArray array = (JSONArray)ret;
      int j = array.length();
      for (int i = 0; i < j; i++)
      {
        try
        {
          SiriShortcut shortcut =
            (SiriShortcut)JSONBeanSerializationHelper.fromJSON(SiriShortcut.class,
                                                               array.get(i));
          shortcuts.add(shortcut);
        }
        catch (Exception e)
        {
          // entries that cannot be read are skipped
        }
      }
    }
    return shortcuts;
  }

  public static void setSiriShortcutSuggestions(List<SiriShortcut> siriShortcuts)
  {
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "setSiriShortcuts",
                                                  new Object[] { siriShortcuts });
  }

  public static void addToSiri(SiriShortcut shortcut)
  {
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "addToSiri",
                                                  new Object[] { shortcut });
  }

  public static void editWithSiri(String systemIdentifier, Consumer<SiriIntegration.SiriEditShortcutStatus> callback)
  {
    String identifier = UUID.randomUUID().toString();
    Object ret =
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "editWithSiri",
                                                    new Object[]
                                                    {
                                                      AdfmfJavaUtilities.getFeatureId(),
                                                      identifier,
                                                      systemIdentifier
                                                    });
    // With no callback nothing is stored; the container call has already been made.
    if (callback == null)
    {
      return;
    }
    // Only a String reply counts as an accepted request, and the callback then waits in
    // _siriEditShortcuts under the UUID.
    if (ret != null && ret instanceof String)
    {
      synchronized (_siriEditShortcuts)
      {
        _siriEditShortcuts.put(identifier, callback);
      }
    }
    else
    {
      // Otherwise the callback receives INVALID_SYSTEM_IDENTIFIER on a pool thread tagged with the
      // current feature id, so it never runs inside editWithSiri.
      ThreadUtil.getInstance().getCachedThreadPool().submit(new FeatureRunnable(AdfmfJavaUtilities.getFeatureId(),
                                                                                new Runnable()
        {
          public void run()
          {
            callback.accept(SiriIntegration.SiriEditShortcutStatus.INVALID_SYSTEM_IDENTIFIER);
          }
        }));
    }
  }

  public static void donateShortcut(SiriShortcut shortcut)
  {
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "donateShortcut",
                                                  new Object[] { AdfmfJavaUtilities.getFeatureId(), shortcut });
  }

  public static void deleteShortcut(String systemIdentifier)
  {
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "deleteShortcut",
                                                  new Object[] { systemIdentifier });
  }

  public static void deleteAllShortcuts()
  {
    AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                  "deleteAllShortcuts",
                                                  new Object[]{});
  }

  /**
   * Holds what beginBackgroundTask registered for one task.
   */
  static final class BackgroundTask
  {
    String taskDescription;
    Consumer<Object> expirationHandler;
  }

  /**
   * Registered background tasks keyed by the container's task id. Accesses here lock the map
   * itself.
   */
  static final Map<Object, BackgroundTask> _backgroundTasks =
    new HashMap<Object, BackgroundTask>();

  /**
   * Retrieves FeatureId for switching, with the content feature id for the
   * given feature.
   * @param last last feature
   * @param fid given feature
   * @return FeatureId wrapper
   */
  private static FeatureId getFeatureIdForSwitch(String last, String fid)
  {
    String contentFid = AuthenticationPlatformUtility.getContentFidForSwitch(fid);

    return new FeatureId(fid, contentFid);
  }

  private static class SwitchFeatureState
  {
    private static final int DEFAULT_FEATURE_RECURSE_COUNT = 100;
    private static final int DEFAULT_FEATURE_RECURSE_TIMINIG = 60000;

    private static int maxFeatureRecurseTimingWindow = 0;
    private static int maxFeatureRecurseCount = 0;
    private static String lastActiveFeature;
    private static String lastGotoFeature;
    private static int lastGotoFeatureCount = 0;
    private static long lastGotoFeatureFirstOccurence;

    /**
     * Reads the limits once, on first use of this class. An empty, non-numeric or zero setting
     * falls back to the default, and a negative setting is kept as given.
     */
    static
    {
      String strMaxFeatureRecurseCount =
        (String)AdfmfJavaUtilities.getELValue("#{applicationScope.configuration.maxFeatureRecurseCount}");
      if (!Utility.isEmpty(strMaxFeatureRecurseCount))
      {
        try
        {
          maxFeatureRecurseCount = Integer.parseInt(strMaxFeatureRecurseCount);
        }
        catch (NumberFormatException e)
        {
        }
      }

      // With a negative count, the second identical switch within the window already throws.
      if (maxFeatureRecurseCount == 0)
      {
        maxFeatureRecurseCount = DEFAULT_FEATURE_RECURSE_COUNT;
      }

      String strMaxFeatureRecurseTimingWindow =
        (String)AdfmfJavaUtilities.getELValue("#{applicationScope.configuration.maxFeatureRecurseTimingWindow}");
      if (!Utility.isEmpty(strMaxFeatureRecurseTimingWindow))
      {
        try
        {
          maxFeatureRecurseTimingWindow =
              Integer.parseInt(strMaxFeatureRecurseTimingWindow);
        }
        catch (NumberFormatException e)
        {
        }

      }

      // A negative window is always exceeded, so every repeat starts over and the count limit
      // never applies.
      if (maxFeatureRecurseTimingWindow == 0)
      {
        maxFeatureRecurseTimingWindow = DEFAULT_FEATURE_RECURSE_TIMINIG;
      }
    }

    /**
     * Counts repeated switches from the same current feature to the same destination. The window
     * starts at the first occurrence and later ones do not extend it. With the defaults of 100 and
     * 60000 ms, the first call sets the count to 0 and each later identical call within 60 s adds
     * one. The 103rd identical call finds the count at 101 and throws ADF-MF-11178. Any other pair
     * of features, or a call after the window, starts over.
     */
    public static void updateState(String currentFeature, String gotoFeature)
    {
      if (!Utility.isEmpty(lastActiveFeature) &&
          !Utility.isEmpty(lastGotoFeature) &&
          lastActiveFeature.equals(currentFeature) &&
          lastGotoFeature.equals(gotoFeature))
      {
        // inside timing window?
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastGotoFeatureFirstOccurence) >
            maxFeatureRecurseTimingWindow)
        {
          // outside timing window, reset count
          initializeState(currentFeature, gotoFeature);
        }
        else if (lastGotoFeatureCount > maxFeatureRecurseCount)
        {
          // inside timing window, check max count
          throw new AdfException("ERROR",
                                 "oracle.adfmf.resource.CDCErrorBundle",
                                 "ADF-MF-11178", new Object[] { gotoFeature });
        }
        else
        {
          // inside timing window, not max count
          lastGotoFeatureCount++;
        }
      }
      else
      {
        // new goto feature
        initializeState(currentFeature, gotoFeature);
      }
    }

    private static void initializeState(String currentFeature,
                                        String gotoFeature)
    {
      lastActiveFeature = currentFeature;
      lastGotoFeature = gotoFeature;
      lastGotoFeatureCount = 0;
      lastGotoFeatureFirstOccurence = System.currentTimeMillis();
    }
  }

  /**
   * Pairs a feature id with the content feature id to show for it. The one-argument form makes the
   * feature its own content.
   */
  private static class FeatureId
  {

    final String fid;
    final String contentFid;

    public FeatureId(String fid)
    {
      this(fid, fid);
    }

    public FeatureId(String fid, String contentFid)
    {
      this.fid = fid;
      this.contentFid = contentFid;
    }

    public String getFid()
    {
      return fid;
    }

    public String getContentFid()
    {
      return contentFid;
    }

  }

  /**
   * Counts the feature switches in progress, including ones started from inside another switch, so
   * that only the outermost call talks to the container. Every beforeFeatureSwitch must be paired
   * with exactly one afterFeatureSwitch, which is why callers make the second call from a finally
   * block.
   */
  private static class NestedFeatureSwitch
  {

    private static volatile long gotoOrResetFeatureReferenceCount = 0;
    private static volatile List<FeatureId> gotoOrResetFeatureList =
      new ArrayList<FeatureId>();

    private static synchronized void beforeFeatureSwitch()
    {
      // The list is cleared only when no switch is pending, so destinations recorded by nested
      // calls survive until the outermost call reads them.
      if (gotoOrResetFeatureReferenceCount == 0)
      {
        gotoOrResetFeatureList.clear();
      }
      gotoOrResetFeatureReferenceCount++;
    }

    /**
     * Keeps track of the given feature and decrements the number of pending
     * feature switches.
     * @return the number of pending feature switches
     */
    private static synchronized long afterFeatureSwitch(FeatureId dst)
    {
      if (dst != null)
      {
        // A switch that resolved to nothing leaves dst null and is not recorded, but the count
        // still drops.
        gotoOrResetFeatureList.add(dst);
      }

      gotoOrResetFeatureReferenceCount--;
      return gotoOrResetFeatureReferenceCount;
    }

    private static synchronized FeatureId getLastFeatureSwitchedTo()
    {
      FeatureId fid = null;

      if (!gotoOrResetFeatureList.isEmpty())
      {
        // The inner switch of a nested pair finishes first, so it is recorded first and index 0
        // holds the innermost destination. Example: gotoFeature("A") leads to gotoFeature("B")
        // during the switch. B is added while the count is 1, A when it reaches 0, and B is
        // returned. The list is cleared here, so a second read returns null.
        fid = gotoOrResetFeatureList.get(0);
        gotoOrResetFeatureList.clear();
      }

      return fid;
    }
  }

  /**
   * Container API class for interacting with IDM Security APIs that require access to the native layer.
   */
  public static final class IdmSecurity
  {

    /**
     * Initializes an IDM security login operation in the container, given the credential store key.
     * @param credentialStoreKey
     * @param properties Map containing key-value pairs of login information to be used for login
     */
    public static void login(String credentialStoreKey,
                             Map<String, String> properties)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "login", "key={0}", new Object[] { credentialStoreKey });
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "idm_login",
                                                    new Object[]
                                                    { credentialStoreKey,
                                                      properties });
    }

    /**
     * Logs out from container for IDM security for the given credential store key
     * @param credentialStoreKey
     */
    public static void logout(String credentialStoreKey)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "logout", "key={0}", new Object[] { credentialStoreKey });
      // remove any cached entry for credentialstore
      SecurityUtil.getCredentialStoreCache().remove(credentialStoreKey);
      // The cache entry is removed before the container call, so it is gone even if the call
      // fails, and the next getCredentialStore for this key asks the container again.
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "idm_logout",
                                                    new Object[]
                                                    { credentialStoreKey });
    }

    /**
     * Returns an unmodifiable copy of key-value pairs used for logging in into the container for the given credential store
     * @param credentialStoreKey
     * @return Map containing a copy of the login properties, if login properties can be found for the given credential store key, otherwise null is returned
     */
    public static Map<String, String>
      getLoginProperties(String credentialStoreKey)
    {
      Map<String, String> loginProperties = null;
      if (Utility.isNotEmpty(credentialStoreKey))
      {
        Object ret =
          AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                        "idm_getLoginProperties",
                                                        new Object[]
                                                        { credentialStoreKey });
        // A reply that is not a Map gives null, and so does an empty key, which is never sent to
        // the container.
        if (ret instanceof Map)
        {
          loginProperties = (Map<String, String>)ret;
          // Read-only view of the container's map.
          loginProperties = Collections.unmodifiableMap(loginProperties);
        }
      }
      return loginProperties;
    }

    /**
     * Returns container connection properties given a cache key
     * @param cacheKey
     * @return
     */
    public static Map<String, String>
      getConnectionProperties(String cacheKey)
    {
      Map<String, String> properties = null;
      // An empty cacheKey gives null without a container call.
      if (Utility.isNotEmpty(cacheKey))
      {
        Object ret =
          AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                        "idm_getConnectionProperties",
                                                        new Object[]
                                                        { cacheKey });
        if (ret instanceof Map)
        {
          properties = (Map<String, String>)ret;
          properties = Collections.unmodifiableMap(properties);
        }
      }

      return properties;
    }

    /**
     * Creates container connection properties for a cache key
     * @param cacheKey The key for which properties are being created
     * @param configProp Configuration properties
     * @return
     */
    public static Map<String, String> createConnection(String cacheKey,
                                                       Map<String, String> configProp)
    {
      Map<String, String> properties = null;

      // An empty cacheKey gives null without a container call, and a reply that is not a Map also
      // gives null.
      if (Utility.isNotEmpty(cacheKey))
      {
        Object ret =
          AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                        "idm_createConnection",
                                                        new Object[]
                                                        { cacheKey,
                                                          configProp
                                                        });

        if (ret instanceof Map)
        {
          properties = (Map<String, String>)ret;
          properties = Collections.unmodifiableMap(properties);
        }
      }

      return properties;
    }

    /**
     * Adds container connection properties for a cache key
     * @param cacheKey The key for which properties have to be added
     * @param configProp Configuration properties
     * @return
     */
    public static Map<String, String>
      addConnectionProperties(String cacheKey, Map<String, String> configProp)
    {
      Map<String, String> properties = null;

      // An empty cacheKey gives null without a container call, and a reply that is not a Map also
      // gives null.
      if (Utility.isNotEmpty(cacheKey))
      {
        Object ret =
          AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                        "idm_addConnectionProperties",
                                                        new Object[]
                                                        { cacheKey,
                                                          configProp
                                                        });
        if (ret instanceof Map)
        {
          properties = (Map<String, String>)ret;
          properties = Collections.unmodifiableMap(properties);
        }
      }

      return properties;
    }

    /**
     * Removes container connection properties for a cache key
     * @param cacheKey
     */
    public static void removeConnection(String cacheKey)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "removeConnection", "cacheKey = {0}",
                  new Object[] { cacheKey });
      }

      // Empty keys are logged and then ignored.
      if (Utility.isNotEmpty(cacheKey))
      {
        AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "idm_removeConnectionProperties",
                                                      new Object[]
                                                      { cacheKey });
      }
    }


    /**
     * Sets credential information for a given credential store key. The
     * credential information is passed to the container serialized as JSON.
     * @param credentialStoreKey
     * @param credInfo Credential information object
     */
    public static void setCredentialInformation(String credentialStoreKey,
                                                Map<String, Object> credInfo)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "setCredentialInformation",
                  "credentialStoreKey = {0}",
                  new Object[] { credentialStoreKey });
      }
      try
      {
        // credInfo is sent as a JSON string rather than as a Map, and serialization failures
        // become AdfException.
        AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "idm_setCredentialInformation",
                                                      new Object[]
                                                      { credentialStoreKey,
                                                        JSONBeanSerializationHelper.toJSON(credInfo).toString()
                                                      });
      }
      catch (Exception e)
      {
        throw new AdfException(e,
                               "ERROR");
      }
    }

    /**
     * Returns credential information stored in the credential store for a given credential store key. The parameter keys identifies what information should be returned from the credential store. For the "__credentials__" entry, the user name and the decrypted password are returned under their own map keys; every other entry is returned as a map of its fields converted to Strings.
     * @param credentialStoreKey
     * @param keys array of map keys containing the credential information we want to retrieve from the credential store for a given credential store key
     * @return the credential information found, or an empty HashMap if there is none
     */
    public static Map<String, Object> getCredentialInformation(String credentialStoreKey,
                                                               String[] keys)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "getCredentialInformation",
                  "Called with credentialStoreKey = {0}, keys = {1}",
                  new Object[] { credentialStoreKey, keys });
      }

      Map<String, Object> credInfo = new HashMap<String, Object>();
      Map<String, Object> m = null;

      m =
          (Map<String, Object>)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                             "idm_getCredentialInformation",
                                                                             new Object[]
                                                                             { credentialStoreKey,
                                                                               keys
                                                                             });

      // A null reply gives an empty map, never null.
      if (m != null && m.keySet() != null)
      {
        // iterate through m
        Iterator<String> it = m.keySet().iterator();
        String key = null;

        // Iteration stops at the first null key.
        while (it.hasNext() && ((key = it.next()) != null))
        {
          Map<String, String> item = null;
          try
          {
            // Each value is parsed from its toString form as JSON. One unparsable value fails the
            // whole call, and nothing collected so far is returned.
            JSONObject o = new JSONObject(m.get(key).toString());
            item =
                (Map<String, String>)JSONBeanSerializationHelper.fromJSON(java.util.HashMap.class,
                                                                          o);
          }
          catch (Exception e)
          {
            throw new AdfException(e,
                                   "ERROR");
          }

          // "__credentials__" itself does not appear in the result; its two fields are added under
          // their own keys.
          if (key.equals("__credentials__"))
          {
            credInfo.put("javax.xml.ws.security.auth.username",
                         item.get("javax.xml.ws.security.auth.username"));
            // The password is returned decrypted, while the user name is copied as stored.
            credInfo.put("javax.xml.ws.security.auth.password",
                         AdfmfJavaUtilitiesInternal.secureDecryptStringBase64(item.get("javax.xml.ws.security.auth.password")));
          }
          else
          {
            // convert each field of the item to its String value
            Iterator<String> itemSubFieldIterator = item.keySet().iterator();
            String itemSubFieldKey = null;
            Map<String, String> stringFieldCookie =
              new HashMap<String, String>();
            while (itemSubFieldIterator.hasNext() &&
                   (itemSubFieldKey = itemSubFieldIterator.next()) != null)
            {
              Object fieldValue = item.get(itemSubFieldKey);
              if (fieldValue instanceof String)
              {
                stringFieldCookie.put(itemSubFieldKey,
                                      (String)fieldValue);
              }
              else
              {
                // Non-String values take their String.format form, so 3600 becomes "3600" and null
                // becomes "null".
                stringFieldCookie.put(itemSubFieldKey,
                                      String.format("%s",
                                                    fieldValue));
              }
            }
            // Keys other than "__credentials__" keep their own name in the result.
            credInfo.put(key,
                         stringFieldCookie);
          }
        }
      }

      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "getCredentialInformation",
                  "Returning data for credentialStoreKey = {0}, keys = {1}",
                  new Object[] { credentialStoreKey, keys });
      }
      return credInfo;
    }

    /**
     * Returns request parameters (cookies) that need to be passed to the given url.
     * @param credentialStoreKey
     * @param url
     * @param includeHeaders
     * @return The request parameters, with any headers as a Map of Strings; an empty HashMap if there are none.
     */
    public static Map<String, Object> getRequestParams(String credentialStoreKey,
                                                       String url,
                                                       boolean includeHeaders)
    {
      Map<String, Object> result = null;

      // get request params from native
      if (Utility.isNotEmpty(credentialStoreKey) && Utility.isNotEmpty(url))
      {
        result =
          (Map<String, Object>)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                             "idm_getRequestParams",
                                                                             new Object[]
                                                                             { credentialStoreKey,
                                                                               url,
                                                                               includeHeaders
                                                                             });

        if (result != null)
        {
          if (result.containsKey("headers"))
          {
            Object headers = result.get("headers");
            // Only a JSONObject is converted. Any other "headers" value is passed through as it
            // is.
            if (headers instanceof JSONObject)
            {
              Map<String, String> headersMap = new HashMap<String, String>();

              JSONObject json = (JSONObject)headers;
              Iterator keys = json.keys();
              while (keys.hasNext())
              {
                String key = (String)keys.next();
                String value = null;
                try
                {
                  value = (String)json.get(key);
                  headersMap.put(key, value);
                }
                catch (JSONException e)
                {
                  // A header whose value cannot be read is logged and left out, and the other
                  // headers are kept.
                  if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
                  {
                    Trace.logWarning(Utility.FrameworkLogger,
                                     EmbeddedToNativeRequest.class,
                                     "getRequestParams",
                                     e.getClass().getName());
                    Trace.log(Utility.FrameworkLogger, Level.FINE,
                              EmbeddedToNativeRequest.class, "getRequestParams",
                              e.getLocalizedMessage());
                  }
                }
              }

              // now replace the headers with headersMap to provide the correct
              // object type (Map<String,String>) for public api
              result.put("headers", headersMap);
            }
          }
        }
      }

      // Callers always get a map, never null.
      if (result == null)
      {
        result = new HashMap<String, Object>();
      }
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "getRequestParams",
                  "credentialStoreKey = {0}, url = {1}",
                  new Object[] { credentialStoreKey, url });
      }

      return result;
    }

    /**
     * Returns true if there is an authenticated session relative to the given credential store key that has not expired; false otherwise.
     * @param credentialStoreKey
     * @return True if there is an authenticated session relative to the given credential store key that has not expired; false otherwise.
     */
    public static boolean isValid(String credentialStoreKey)
    {
      boolean isValid = false;

      if (Utility.isNotEmpty(credentialStoreKey))
      {
        Object ret =
          AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                        "idm_isValid",
                                                        new Object[]
                                                        { credentialStoreKey });
        // A non-Boolean reply, or an empty key, reads as false.
        if (ret instanceof Boolean)
        {
          isValid = (Boolean)ret;
        }
      }
      return isValid;
    }

    /**
     * Invalidates the security context relative to the given credential store key, meaning that if the native container has a way to invalidate this information then it should do so.
     * @param credentialStoreKey
     */
    public static void invalidateSecurityContextCache(String credentialStoreKey)
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "idm_invalidateSecurityContextCache",
                                                    new Object[]
                                                    { credentialStoreKey });
    }

    /**
     * Returns a value of "true" or "false" that a user is authenticated or not relative to the given credential store key, where checkServer determines if the server should be asked for the authentication status of the user instead of relying on a locally-cached session.
     * @param credentialStoreKey
     * @param checkServer
     */
    public static String isAuthenticated(String credentialStoreKey,
                                       boolean checkServer)
    {
      // Only null short-circuits to "false". An empty key is still sent to the container, and its
      // reply is returned as sent.
      if (credentialStoreKey == null)
        return "false";
      return (String)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                 "idm_isAuthenticated",
                                                                 new Object[]
                                                                 { credentialStoreKey,
                                                                   checkServer
                                                                 });
    }

    /**
     * Requests the container to log in silently and synchronously. A non-empty
     * auth mode returned by the container is saved as the actual auth mode for
     * the credential store key.
     *
     * @param credentialStoreKey the credential store key to log in for.
     */
    public static void loginSilentlySynchronous(String credentialStoreKey)
    {
      Object ret =
        AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                      "idm_loginSilentlySynchronous",
                                                      new Object[]
                                                      { credentialStoreKey });
      if (ret instanceof String)
      {
        String authMode = (String)ret;
        // An empty or non-String reply leaves the recorded auth mode unchanged.
        if (Utility.isNotEmpty(authMode))
        {
          // save the auth mode for this credentialstorekey
          AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialStoreKey).setActualAuthMode(authMode);
        }
      }
    }

    /**
     * Stores the results of the payload from an ACS challenge sequence to the credential store.
     * @param credentialStoreKey
     * @param acsResults
     */
    public static void storeAcsResponseToCredentialStore(String credentialStoreKey,
                                                         String acsResults)
    {
      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "idm_storeAcsResponseToCredentialStore",
                                                    new Object[]
                                                    { credentialStoreKey,
                                                      acsResults });
    }

    /**
     * Returns the actual auth mode determined after calling loginSilently
     * @param credentialStoreKey
     * @return
     */
    public static String getActualAuthMode(String credentialStoreKey)
    {
      // Empty keys give null without a container call.
      if (Utility.isNotEmpty(credentialStoreKey))
      {
        return (String)AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                                     "idm_getActualAuthMode",
                                                                     new Object[]
                                                                     { credentialStoreKey });
      }

      return null;
    }

    /**
     * Requests the container to show a dialog asking to update the security
     * configuration.
     */
    public static void showUpdateSecurityConfigDialog(String cacheKey,
                                                      String message)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger, Level.FINE, IdmSecurity.class,
                  "showUpdateSecurityConfigDialog",
                  "cacheKey={0}; message={1}",
                  new Object[] { cacheKey, message });
      }

      AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                    "idm_showUpdateSecurityConfigDialog",
                                                    new Object[]
                                                    { cacheKey, message });
    }
    public static boolean isDeviceRooted()
    {
      boolean isDeviceRooted = false;

      // For any other OS family value the container is not asked and false is returned. A
      // non-Boolean reply also gives false.
      if(Utility.getOSFamily() == 1)
      {
        Object ret =
          AdfmfContainerUtilities.invokeContainerMethod("oracle.adfmf.request.EmbeddedToNativeRequestHandler",
                                                        "idm_isDeviceRooted",
                                                        new Object[]
                                                        {});
        if (ret instanceof Boolean)
        {
          isDeviceRooted = (Boolean)ret;
        }
      }
      return isDeviceRooted;
    }
  }
}
