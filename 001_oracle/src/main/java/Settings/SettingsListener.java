/*
 * Fills the page-flow value selectedResp with a responsibility display name each time the feature
 * activates. The name comes from the bean the resp picker currently points at or, when the picker
 * holds no responsibilities, from the current user's stored RESP_DISPLAY_NAME preference.
 */
package Settings;

import java.util.List;

import javax.el.ValueExpression;

import oracle.adfmf.feature.LifeCycleListener;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.apps.fnd.mobile.common.beans.ResponsibilityBean;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.resppicker.RespPicker;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.common.utils.PrefUtil;

public class SettingsListener implements LifeCycleListener{
    public SettingsListener() {
        super();
    }


    @Override
    public void activate() {
        ValueExpression ve =
            AdfmfJavaUtilities.getValueExpression("#{pageFlowScope.selectedResp}",
                                                  String.class);
        List respList = RespPicker.getRespList();
        // An empty list means no responsibility is loaded, so the stored preference is used
        // instead; any exception on that path leaves selectedResp as it was.
        if (respList.size() == 0) {
            try {
                String username = AppsUtil.getCurrentUserName();
                String respDisplayName =
                    PrefUtil.getPreferenceValue("RESP_DISPLAY_NAME",
                                                username,
                                                "CC_LOGIN",
                                                DAOConstants.ENGLISH_LANGUAGE_CODE);
                ve.setValue(AdfmfJavaUtilities.getELContext(),
                            respDisplayName);
            } catch (Exception e) {
            
            }
        } else {
            // RespPicker.getIndex must lie within the list, since List.get throws otherwise; each
            // element is cast to ResponsibilityBean.
            ve.setValue(AdfmfJavaUtilities.getELContext(),
                        ((ResponsibilityBean)respList.get(RespPicker.getIndex())).getDisplayName());
        }

    }

    @Override
    public void deactivate() {
    }
}
