/*
 * Loads the user's responsibilities from a backend REST endpoint and prepares the picker's state
 * from them. The constructor stores the lower-cased current user name and a database connection in
 * static fields that every instance shares. getResponsibility then posts a JSON body built from
 * the login role properties, turns each responsibility in the response's "data" array whose id is
 * not "0" into a ResponsibilityBean, and passes the list to RespPicker. What happens next depends
 * on the count and on whether the settings flow opened the page: a single responsibility is
 * selected automatically, several raise a warning flag, and in the settings flow messages are
 * reset. An empty result goes to showError, which sets page flags to show an error and offer
 * sign-out.
 */
package oracle.apps.fnd.mobile.common.resppicker;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.apps.fnd.mobile.common.beans.ResponsibilityAppScopeBean;
import oracle.apps.fnd.mobile.common.beans.ResponsibilityBean;
import oracle.apps.fnd.mobile.common.db.DBConnectionFactory;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.common.utils.PreferenceStore;
import oracle.apps.fnd.mobile.common.utils.PropertiesReader;
import oracle.apps.fnd.mobile.common.utils.PropertiesUtil;
import oracle.apps.fnd.mobile.common.utils.RespUtils;
import oracle.apps.fnd.mobile.common.utils.RestUtil;

public class Responsibility 
{
    /**
     * Evaluated once, when the class loads, so later property changes do not affect it; it uses
     * the init feature when that feature is in use and the default app feature otherwise.
     */
    public static final String DEFAULT_FEATURE_ID = 
                                            PropertiesUtil.isInitFeatureUsed() ? 
                                           PropertiesUtil.getDefaultInitFeature() : 
                                                  PropertiesUtil.getDefaultAppFeature();
    /**
     * Static, so each new instance overwrites the value seen by all instances; getResponsibility
     * passes it to RespUtils.initializeContext.
     */
    private static String username = "";
    private static Connection conn = null;
    private static Class cl = Responsibility.class;
    
        public Responsibility() 
        {
            super();
            // Running init in the constructor means username and conn are set before
            // getResponsibility can be called on the instance.
            init();
        }

        private void init()
        {
            //Initialize user name and database conn
            username = AppsUtil.getCurrentUserName();
            // A null user name is kept as null; Locale.US makes lower-casing independent of the
            // device locale.
            if(username != null) 
                username = username.toLowerCase(Locale.US);
            try
            {
                conn = DBConnectionFactory.getConnection();
                conn.setAutoCommit(false);
            }
            catch (Exception e)
            {
                // Failures are only logged; if getConnection throws, the static conn keeps
                // whatever value it had before.
                AppLogger.logException(this.getClass(),"Responsibility()",e);
            }
        }
        
        public void getResponsibility()
        {
            final String methodName = "getResponsibility()" ;
            AppLogger.logInfo(cl, methodName , "invoked");
            String settingsFlowID = PropertiesUtil.getSettingsFeatureId();
            // equalsIgnoreCase is called on the settings id, so a null pageFrom means "not
            // settings flow".
            boolean isSettingsFlow=settingsFlowID.equalsIgnoreCase(AppsUtil.getELString("#{applicationScope.pageFrom}"));
            AppLogger.logInfo(cl, methodName , "is settings flow :: "+isSettingsFlow);
            boolean initializeResp=PropertiesUtil.isInitializeResp();
            AppLogger.logInfo(this.getClass(),"getResponsibility","initialize Resp value is "+initializeResp);            
            AppLogger.logInfo(cl, methodName , "Initiating Rest conn");
            RestUtil rest = new RestUtil();
            rest.setConnection("EBSRestConn");
            rest.setRequestURL("/OA_HTML/RF.jsp?function_id=mAcs");
            /* Request Body for backend Servlet - composed from properties file*/
            JSONObject json = new JSONObject();
            String response = "";
            AppLogger.logInfo(cl, methodName , "composing json");
          
          Map <String, String> propsMap = PropertiesReader.getPropsMap();
          String appName = propsMap.get("oracle.ebs.login.roleappname");
          String mode = propsMap.get("oracle.ebs.login.rolemode");
          String roleCode = propsMap.get("oracle.ebs.login.rolecode");

          
          try 
          {
            json.put("appName", appName);
            json.put("mode", mode);
            json.put("roleCode", roleCode);
          } 
          catch (JSONException e) 
          {
            // A JSON error is only printed, and the request is still sent with whichever keys were
            // added.
            e.printStackTrace();
          }
          rest.setRequestXML(json.toString());
          List displayName = RespPicker.getRespList();
          // Empties the list RespPicker returns before the request; a new list is installed only
          // later, through setRespList.
          displayName.clear();
          List<ResponsibilityBean> respList = null;  
          try 
          {
            HashMap<String, String> customHeaders = new HashMap<String, String>();
            customHeaders.put("Content-Type", "application/json");
            customHeaders.put("Accept", "application/json");
            AppLogger.logInfo(cl, methodName , "request sent");
            // Exceptions from the request or from parsing skip straight to the final catch, which
            // only logs them.
            response = rest.processRequestWithCustomHeaders(customHeaders);
            ValueExpression ve = null;
             
              respList = new ArrayList<ResponsibilityBean>();
              JSONObject respObj = new JSONObject(response);
              AppLogger.logInfo(cl, methodName , "recevied response parsing");
              JSONArray respArray = respObj.getJSONArray("data");
              
              int length = respArray.length();
              // An empty "data" array shows the error and returns before setRespList is called.
              if (length == 0) 
              {
                AppLogger.logInfo(cl, methodName , "Showing error - no resp found");
                showError();
                return;
              }
                
              String respId = "";
              String securityGroupId = "";
              String respApplId = "";
              String respDispName = "";
              ResponsibilityBean rb = null;
                
              
                String selectedResp = "";
                String selectedSecGroupId = "";
                
                // The stored selection is read only in the settings flow, so that entry can be
                // marked as chosen; both preferences are read with a null user.
                if (isSettingsFlow) 
                {
                  AppLogger.logInfo(cl, methodName ,"setting flow setting selected resp");
                  selectedResp = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_ID");
                  selectedSecGroupId = PreferenceStore.getPreference(null, "CC_LOGIN", "RESP_SEC_GROUP_ID");
                }
              AppLogger.logInfo(cl, methodName , "populating resp bean");
                for (int i=0;i < length;i++) 
                {
                    JSONObject arrayObj = (JSONObject)respArray.get(i);
                    respId = arrayObj.get("responsibility_id").toString();
          
                    // Entries with id "0" are dropped. For example, data with ids 0, 50 and 51
                    // gives two beans, at indexes 0 and 1.
                    if (!respId.equals("0")) 
                    {
                      respApplId = arrayObj.get("responsibility_application_id").toString();
                      securityGroupId = arrayObj.get("security_group_key").toString();
                      
                      rb = new ResponsibilityBean();
                        
                      respDispName = arrayObj.get("display_name").toString();
                      rb.setDisplayName(respDispName);
                      rb.setResponsibilityId(respId);
                      rb.setApplicationId(respApplId);
                      rb.setSecurityGroupId(securityGroupId);
                        
                      // A match needs both the responsibility id and the security group key to
                      // equal the stored values.
                      if (isSettingsFlow && respId.equals(selectedResp) && securityGroupId.equals(selectedSecGroupId)) 
                      {
                        // The index is taken before add, so it is the bean's position in the
                        // filtered list; in the example above, a match on id 51 sets oldIndex to
                        // 1.
                        RespPicker.oldIndex = respList.size();
                        rb.setShowImg("true");
                      }
                      else
                      {
                        rb.setShowImg("false");
                      }
                        
                      respList.add(rb);
                    }
                }
                
                RespPicker.setRespList(respList);
                
                int respCount=respList.size();
                // If every entry had id "0", the empty list has already been passed to RespPicker
                // before the error is shown.
                if( respCount ==  0)
                {
                    showError();
                    return;
                }
              boolean isOrgPickerUsed = PropertiesUtil.isInitFeatureUsed();
              AppLogger.logInfo(this.getClass(),"getResponsibility","Org Picker is "+(isOrgPickerUsed?"":"not")+"used");
              // renderDone is only ever set to "true" here; it is never set to "false" in this
              // method.
              if(isSettingsFlow && isOrgPickerUsed)
              {
                    AppsUtil.setELString("#{pageFlowScope.renderDone}", "true");
              }
              
                // Outside the settings flow, a single responsibility is applied without asking the
                // user to pick.
                if(respCount == 1 && (!isSettingsFlow))
                {
                    ResponsibilityBean responsibility = respList.get(0);
                    // With initializeResp the context is built through RespUtils using the cached
                    // username; otherwise the bean is stored in ResponsibilityAppScopeBean.
                    if (initializeResp)
                    {
                        String responsibilityId = responsibility.getResponsibilityId();
                        String applicaitonId = responsibility.getApplicationId();
                        String secGroupId = responsibility.getSecurityGroupId();
                        String respDisplayName = responsibility.getDisplayName();
                        Map<String, String> responsibilityPrefsMap = new HashMap<String,String>();
                        responsibilityPrefsMap.put("RESP_ID",responsibilityId);
                        responsibilityPrefsMap.put("RESP_APP_ID",applicaitonId);
                        responsibilityPrefsMap.put("RESP_SEC_GROUP_ID",secGroupId);
                        responsibilityPrefsMap.put("RESP_DISPLAY_NAME",respDisplayName);
                        RespUtils.initializeContext(username, responsibilityId, applicaitonId, null, secGroupId, respDisplayName);
                    }
                    else //If server side is not used, update global application to contain the selected Responsibility properties
                    {
                        ResponsibilityAppScopeBean.setCurrentResponsibilityBean(responsibility);
                    }
                    
                    // Exactly one bean was created, so rb is the same object as responsibility,
                    // and this marks the sole entry as selected.
                    rb.setShowImg("true");
                }
            else
            if (isSettingsFlow==false)
            {
                // With several responsibilities outside the settings flow, the page is told to
                // show a warning.
                AppsUtil.setELString("#{pageFlowScope.showWarning}", "true");
            }
            else
            {
                // Reached in the settings flow for any non-zero count.
                MessageHelper messageHelper = new MessageHelper();
                messageHelper.reset();
            }
            AppLogger.logInfo(cl, methodName , "request process completed");
            // Flush data change events so the page picks up the updated values
            AdfmfJavaUtilities.flushDataChangeEvent();
          } catch (Exception e) {
          // Only logged, so the picker may keep a partly filled or cleared list after a failure.
          AppLogger.logException(this.getClass(),"getResponsibility()",e);
          }
        }

        /**
         * Sets pageFlowScope showError and signout to "true" and showPicker to "false", then
         * flushes data change events so the bound page shows the error state instead of the
         * picker.
         */
        private void showError()
        {
            ELContext context = AdfmfJavaUtilities.getELContext();
            ValueExpression ve = AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.showError}", String.class);     
            ValueExpression signout = AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.signout}", String.class);     
            ValueExpression showRespPicker = AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.showPicker}", String.class);
            ve.setValue(context, "true");      
            signout.setValue(context, "true");
            showRespPicker.setValue(context,"false");
            AdfmfJavaUtilities.flushDataChangeEvent(); 
        }
}
