/*
 * Works out whether the responsibility picker page should be reset, based on which flow opened it.
 * Outside the settings flow, a user who already has a responsibility stored under CC_LOGIN is sent
 * to the default app feature and the method returns "N"; a user with none stored gets "Y". In the
 * settings flow the method always returns "Y", stores the reset flag in application scope, and
 * sets pageFlowScope.renderDone to match whether the init feature is used. It returns null when no
 * current user name is available.
 */
package oracle.apps.fnd.mobile.common.resppicker;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.common.utils.PreferenceStore;
import oracle.apps.fnd.mobile.common.utils.PropertiesUtil;
import oracle.apps.fnd.mobile.common.utils.RespUtils;

public class RespInitBean {
    public RespInitBean() {
        super();
    }
    
    public String goToRespPicker()
    {
        // Stays "N" when navigation to the default feature is attempted, even if that attempt
        // throws; only the no-stored-responsibility case and the settings case change it to "Y".
        String respPickerPageResetFlag = "N"; 
        String flowID = AppsUtil.getELString("#{applicationScope.pageFrom}");
        AppLogger.logInfo(this.getClass(),"goToRespPicker","#{applicationScope.pageFrom} is  "+flowID);
        String settingsFlowID = PropertiesUtil.getSettingsFeatureId();
        
        // equalsIgnoreCase is called on settingsFlowID, so a null pageFrom counts as the
        // non-settings flow instead of throwing.
        if(!settingsFlowID.equalsIgnoreCase(flowID))
        {
            String userName = AppsUtil.getCurrentUserName();
            AppLogger.logInfo(this.getClass(),"goToRespPicker","username is  "+userName);
            if (userName == null || userName.isEmpty())
            {
                AppLogger.logError(this.getClass(),"goToRespPicker", "username is either null or empty");
                AppLogger.logError(this.getClass(),"goToRespPicker", "username = " + userName);
                // Returning null rather than "Y" or "N" keeps the case of no resolvable user
                // separate from both flag values.
                return null; 
            }
            
            String respId = PreferenceStore.getPreference(userName, "CC_LOGIN", "RESP_ID");
            AppLogger.logError(this.getClass(),"goToRespPicker","chosen responsibility is "+respId);
            
            if( null == respId || respId.isEmpty())
            {
                respPickerPageResetFlag = "Y"; 
            }
            else
            {
                try
                {
                    // Re-initialization runs before gotoFeature, so it finishes before the default
                    // feature is opened.
                    if(PropertiesUtil.isInitializeResp())
                    {
                        RespUtils.reInitializeContext();
                    }
                    String defaultFeatureId=PropertiesUtil.getDefaultAppFeature();
                    AppLogger.logError(this.getClass(),"goToRespPicker","navigating to default feature "+defaultFeatureId+" as the user already has a responsibility ");
            //        the below code will navigate you to the default app feature
                    AdfmfContainerUtilities.gotoFeature(defaultFeatureId);
                }catch(Exception e)
                {
                    // Any failure in re-initialization or navigation is only logged, and the
                    // method still returns "N".
                    AppLogger.logException(this.getClass(),"goToRespPicker",e);
                    e.printStackTrace();
                }
            }
        }
        
        else
        {
            respPickerPageResetFlag = "Y";
            // The "Y" flag is both written to applicationScope.respPageReset, where other EL
            // expressions can read it, and returned.
            AppsUtil.setELString("#{applicationScope.respPageReset}", "Y");    
               
            AppLogger.logInfo(this.getClass(),"goToRespPicker"," value of #{applicationScope.respPageReset} is "+AppsUtil.getELString("#{applicationScope.respPageReset}"));
            
            boolean isOrgPickerUsed=PropertiesUtil.isInitFeatureUsed();
            AppLogger.logInfo(this.getClass(),"goToRespPicker","Org Picker is "+(isOrgPickerUsed?"":"not")+"used");

            AppLogger.logInfo(this.getClass(),"goToRespPicker","Flow is settings flow");
            
            // renderDone is stored as the string "true" or "false", not as a boolean.
            if(isOrgPickerUsed)
            {
                    AppsUtil.setELString("#{pageFlowScope.renderDone}", "true");
            }
            else
            {
                    AppsUtil.setELString("#{pageFlowScope.renderDone}", "false");
            }           
        } 
        return respPickerPageResetFlag;
    }
    
    
}
