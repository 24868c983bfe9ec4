/*
 * Lifecycle hooks for the approvals feature, built on the shared login lifecycle. Start defers to
 * the parent, logout removes the local attachments folder, and push messages are routed to the
 * approvals push listener. Stop and deactivate do nothing, and activate only logs.
 */
package oracle.apps.fnd.mobile.approvals;

import oracle.apps.fnd.mobile.common.login.CCLoginLifeCycleListenerImpl;
import oracle.apps.fnd.mobile.common.notifications.PushEventListener;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class ApprovalsLifeCycleListener extends CCLoginLifeCycleListenerImpl {
    
    @Override
    public void start() {
        super.start();
    }
    
    public void stop() {
        
    }
    
    public void activate() {
         AppLogger.logInfo(ApprovalsLifeCycleListener.class, "activate", "call.... ");
     
    }

    public void deactivate() {
        
    }
    
    protected void appLogout(){
        //delete any temp attachments after logout.
        AppsUtil.deleteFolder("attachments");
    }

  public PushEventListener registerPushListener() {
    return new ApprovalsPushMsgLsnr();
  }

}
