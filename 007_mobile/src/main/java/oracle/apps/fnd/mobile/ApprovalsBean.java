/*
 * Sends the user to the approvals feature, first recording which approval list to show unless a
 * push message has already chosen one. An empty application-scope PUSH_FEATURE means a normal
 * launch, so the current feature's id and name become the list key and title. Otherwise the values
 * that the push listener stored stay in place. The target feature is then reset and opened.
 */
package oracle.apps.fnd.mobile;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class ApprovalsBean {

    public String goToApprovalsFeature() {

        String pushFeature =
            AppsUtil.getELString("#{applicationScope.PUSH_FEATURE}");
        AppLogger.logError(ApprovalsBean.class,
                           "goToApprovalsFeature",
                           "pushFeature => " + pushFeature);
        if (Utility.isEmpty(pushFeature)) {
             try {
                 AppsUtil.setELString("#{applicationScope.ApprovalTypeInternalName}", AdfmfJavaUtilities.getFeatureId());
                 AppsUtil.setELString("#{applicationScope.ApprovalTypeName}", (AdfmfContainerUtilities.getFeatureById(AdfmfJavaUtilities.getFeatureId()).getName()));

             } catch (Exception e) {
                 // A failure here only skips setting the list key and title; navigation below
                 // still happens.
                 AppLogger.logError(ApprovalsBean.class, "goToApprovalsFeature 1", AppsUtil.message(e));
             }
        }
        
        AppsUtil.setELString("#{applicationScope.pageFrom}", "");
        AdfmfContainerUtilities.resetFeature("oracle.apps.fnd.mobile.approvals.Approvals",
                                             false);
        AdfmfContainerUtilities.gotoFeature("oracle.apps.fnd.mobile.approvals.Approvals");
        return "any";

    }
}
