/*
 * Action handlers on the approval-type page that route the user into the approvals feature. A
 * search change clears any shown message, marks the source page as PENDING_BY_TYPE and switches to
 * the all-pending list before resetting and opening the feature. The plain navigation handler only
 * sets the source page and keeps whatever list key and title are already stored.
 */
package oracle.apps.fnd.mobile.approvalstype;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.amx.event.ValueChangeEvent;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.apps.fnd.mobile.approvals.bean.ApprovalsBean;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class ApprovalsTypeBean {
    
    
    
        /**
         * Any exception, such as a missing bundle key, is logged and navigation is abandoned,
         * leaving whichever values were already set in place.
         */
        public void searchFromTypePage(ValueChangeEvent valueChangeEvent) {
            try{
                MessageHelper messageHelper = new MessageHelper();
                messageHelper.reset();
                AppsUtil.setELString("#{applicationScope.pageFrom}", "PENDING_BY_TYPE");
                AppsUtil.setELString("#{applicationScope.ApprovalTypeInternalName}", "OPEN_NOTIFICATIONS_KEY");
                AppsUtil.setELString("#{applicationScope.ApprovalTypeName}", ApprovalsUtil.getLocaleValue("ALL_PENDING_APPROVALS"));
                AdfmfContainerUtilities.resetFeature("oracle.apps.fnd.mobile.approvals.Approvals", false);
                AdfmfContainerUtilities.gotoFeature("oracle.apps.fnd.mobile.approvals.Approvals");
            }catch (Exception e){
                AppLogger.logError(ApprovalsBean.class, "searchFromTypePage", AppsUtil.message(e));
            }
        }
    
    
    /**
     * Only clears the stored search text; no navigation or refresh follows.
     */
    public void clear(ActionEvent ae){
        ApprovalsUtil.setELString("#{applicationScope.searchString}", "");

    }
    
    
    /**
     * Unlike the search handler, this one does not catch exceptions.
     */
    public void goToApprovals(ActionEvent actionEvent) {
        AppsUtil.setELString("#{applicationScope.pageFrom}", "PENDING_BY_TYPE");
            AdfmfContainerUtilities.resetFeature("oracle.apps.fnd.mobile.approvals.Approvals",
                                                 false);
            AdfmfContainerUtilities.gotoFeature("oracle.apps.fnd.mobile.approvals.Approvals");

    }
}
