package oracle.apps.fnd.mobile.common.springboard;

/**
 * Springboard state: the index of the feature shown as selected.
 */
public class SpringBoardBean {
    private static String featureIdx = "0";

    public static void setFeatureIdx(String idx) {
        featureIdx = idx;
    }
}
