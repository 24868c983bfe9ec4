package oracle.apps.fnd.mobile.common.resppicker;

import java.util.ArrayList;
import java.util.List;

import oracle.apps.fnd.mobile.common.beans.ResponsibilityBean;

/**
 * State of the responsibility picker: the fetched list, the checked row (oldIndex) and the row
 * picked last (selectedIndex); -1 means none.
 */
public class RespPicker {
    private static List<ResponsibilityBean> respList = new ArrayList<ResponsibilityBean>();
    public static int oldIndex = -1;
    public static int selectedIndex = -1;

    public static List<ResponsibilityBean> getRespList() {
        return respList;
    }

    public static void setRespList(List<ResponsibilityBean> list) {
        respList = list;
    }

    /**
     * The picked row, else the checked row, else the first one.
     */
    public static int getIndex() {
        if (selectedIndex != -1) {
            return selectedIndex;
        }
        return oldIndex != -1 ? oldIndex : 0;
    }
}
