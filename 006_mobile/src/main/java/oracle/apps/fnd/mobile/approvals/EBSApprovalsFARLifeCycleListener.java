/*
 * Lifecycle listener that, after the base login startup runs, seeds application scope so that the
 * approvals list opens on pending items: it sets the internal key OPEN_NOTIFICATIONS_KEY, read by
 * ApprovalsDC.currentListKey, and the title "Pending Approvals", read by getListName. The other
 * hooks do nothing; it registers no push listener, reports notification style 0 and returns a null
 * authorization id.
 */
package oracle.apps.fnd.mobile.approvals;

import javax.el.ValueExpression;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.apps.fnd.mobile.common.login.CCLoginLifeCycleListenerImpl;
import oracle.apps.fnd.mobile.common.notifications.PushEventListener;

public class EBSApprovalsFARLifeCycleListener extends CCLoginLifeCycleListenerImpl {
    public EBSApprovalsFARLifeCycleListener() {
        super();
    }

    @Override
    public void start() {
        super.start();

        ValueExpression ve =
            AdfmfJavaUtilities.getValueExpression("#{applicationScope.ApprovalTypeInternalName}", String.class);
        ve.setValue(AdfmfJavaUtilities.getELContext(), "OPEN_NOTIFICATIONS_KEY");

        ValueExpression _ve =
            AdfmfJavaUtilities.getValueExpression("#{applicationScope.ApprovalTypeName}", String.class);
        _ve.setValue(AdfmfJavaUtilities.getELContext(), "Pending Approvals");

    }

    public void stop() {
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public PushEventListener registerPushListener() {
        return null;
    }

    public long getNotificationStyle() {
        return 0L;
    }

    public String getSourceAuthorizationId() {
        return null;
    }
}
