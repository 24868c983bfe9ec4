package oracle.adfmf.framework.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.feature.LifeCycleStateModel;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;

/**
 *
 * Contains methods that can be used to interact with the sliding windows.
 */
public class AdfmfSlidingWindowUtilities {
  /**
   * Static methods only; the class is never instantiated.
   */
  private AdfmfSlidingWindowUtilities() {
    super();
  }

  /**
   * Calls target the current feature only when its context is missing or its state equals
   * lifecycle state name 2 or 3. Any other state redirects to "_HIDDEN_BACKGROUND_FEATURE_".
   */
  private static String getFeatureIdToUse() {
    String fid = AdfmfJavaUtilities.getFeatureId();
    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
    FeatureContext fc = fcm.getFeatureContext(fid);
    if (fc != null && 
        !LifeCycleStateModel.FEATURE_LIFECYCLE_STATE_NAMES[2].equals(fc.getCurrentState()) &&
        !LifeCycleStateModel.FEATURE_LIFECYCLE_STATE_NAMES[3].equals(fc.getCurrentState())) {
      fid = "_HIDDEN_BACKGROUND_FEATURE_";
    }

    return fid;
  }

  /**
   * Creates a sliding window for the given feature.
   * @return the id of the created sliding window
   */
  public static String create(String featureId) { 
    // The first argument is always the hidden background feature. The second is the feature chosen
    // by getFeatureIdToUse.
    return  (String)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                             getFeatureIdToUse(),
                                                                             "adf.mf.internal.api.slidingwindow.create",
                                                                             new Object[] {featureId},
                                                                             String.class);
  }


  /**
   * Destroys the sliding window with the windowId specified.
   */
  public static boolean destroy(String windowId) {
    String s = (String)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                                              getFeatureIdToUse(),
                                                                                              "adf.mf.internal.api.slidingwindow.destroy",            
                                                                                              new Object[] {windowId},
                                                                                              String.class);
    // Only the exact string "true" counts as success. Null or any other reply gives false.
    return (s != null && s.equals("true"));
  }


  /**
   * Shows the sliding window with the windowId specified.
   */
  public static boolean show(String windowId, AdfmfSlidingWindowOptions options) {
    String s =  (String)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                           getFeatureIdToUse(),
                                                                           "adf.mf.internal.api.slidingwindow.show",
                                                                           new Object[] {windowId, options.getOptionsMap() },
                                                                           String.class);    
    return (s != null && s.equals("true"));
  }


  /**
   * Hides the sliding window with the windowId specified.
   */
  public static boolean hide(String windowId) {
    String s = (String)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                            getFeatureIdToUse(),
                                                                            "adf.mf.internal.api.slidingwindow.hide",
                                                                            new Object[] {windowId },
                                                                            String.class);
    return (s != null && s.equals("true"));
  }


  /**
   * Returns a map of information about the sliding window with the id specified.
   * 
   * @param windowId the id of the sliding window
   * @return a map of the window's information entries
   */
  public static Map getWindowInfo(String windowId) {
    // A null reply, or one without names, yields an empty map.
    JSONObject json =  (JSONObject)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                             getFeatureIdToUse(),
                                                                             "adf.mf.internal.api.slidingwindow.getWindowInfo",            
                                                                             new Object[] {windowId},
                                                                            JSONObject.class);
    HashMap ret = new HashMap();
    if (json == null || json.names() == null) {
      return ret;
    }
    for (int i = 0; i < json.names().length(); i++ ) {
      try {
        // names() is evaluated again on each pass; each value is copied as-is, without conversion.
        ret.put(json.names().getString(i), json.get(json.names().getString(i)));
      } catch (JSONException e) {
        // ignore, shouldn't happen
      }
    }
    return ret;
  }


  /**
   * Returns the id of the topmost sliding window.
   * @return the id of the topmost sliding window
   */
  public static String getTopWindowId() {
    // Returns the container's reply unchanged, which may be null.
    String s = (String)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                             getFeatureIdToUse(),
                                                                             "adf.mf.internal.api.slidingwindow.getTopWindowId",            
                                                                             new Object[0],
                                                                             String.class);    
    return s;
  }
  
  /**
   * Returns the ids of the sliding windows. If none are returned, returns an empty array.
   * @return the sliding window ids
   */
  public static String[] getWindowIds() {
    JSONArray array = (JSONArray)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                                        getFeatureIdToUse(),
                                                                                        "adf.mf.internal.api.slidingwindow.getWindowIds",            
                                                                                        new Object[0],
                                                                                        JSONArray.class);
    ArrayList al = new ArrayList();
    // A null reply yields an empty array rather than null.
    if (array != null) {
        for (int i = 0; i < array.length(); i++) {
            try {
                // Elements that cannot be read as strings are dropped, so the array may be shorter
                // than the reply.
                al.add(array.getString(i));
            } catch (Throwable t) {                
            }
        }
    }
    return (String[])al.toArray(new String[al.size()]) ;
  }

  /**
   * Gets the id of the current sliding window.
   * @return the current sliding window id, if any; null otherwise.
   */
  public static String getCurrentWindowId() {
    String s = (String)AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                             getFeatureIdToUse(),
                                                                             "adf.mf.internal.api.slidingwindow.getCurrentWindowId",            
                                                                             new Object[0],
                                                                             String.class);    
    return s;
  }


}
