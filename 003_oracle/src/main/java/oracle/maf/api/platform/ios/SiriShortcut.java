/*
 * Mutable bean describing one Siri shortcut, which SiriIntegration hands to the native layer. The
 * activity type is fixed at construction from the application id and has no setter. Every other
 * field is set through a plain setter and read back unchanged.
 */
package oracle.maf.api.platform.ios;

import java.util.Map;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;

public class SiriShortcut {
    /**
     * Reads the application information at construction, so it must be available whenever a
     * shortcut is created; for example, an id of "app.id" gives the activity type
     * "app.id.shortcut".
     */
    public SiriShortcut() {
        _activityType = AdfmfContainerUtilities.getApplicationInformation().getId() + ".shortcut";
    }
    
    public String getActivityType() {
        return _activityType;
    }

    public void setPersistentIdentifier(String persistentIdentifier) {
        _persistentIdentifier = persistentIdentifier;
    }

    public String getPersistentIdentifier() {
        return _persistentIdentifier;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    public void setSuggestedInvocationPhrase(String suggestedInvocationPhrase) {
        _suggestedInvocationPhrase = suggestedInvocationPhrase;
    }

    public String getSuggestedInvocationPhrase() {
        return _suggestedInvocationPhrase;
    }

    public void setEligibleForSearch(boolean isEligibleForSearch) {
        _isEligibleForSearch = isEligibleForSearch;
    }

    public boolean isEligibleForSearch() {
        return _isEligibleForSearch;
    }

    public void setEligibleForPrediction(boolean isEligibleForPrediction) {
        this.isEligibleForPrediction = isEligibleForPrediction;
    }

    public boolean isEligibleForPrediction() {
        return isEligibleForPrediction;
    }
    
    /**
     * The map reference is stored as given, so later changes to the caller's map show through
     * getUserInfo.
     */
    public void setUserInfo(Map<String, Object> userInfo) {
        _userInfo = userInfo;
    }
    
    public Map<String,Object> getUserInfo() {
        return _userInfo;
    }

    private String _activityType;
    private String _persistentIdentifier;
    private String _title;
    private String _suggestedInvocationPhrase;
    /**
     * Both eligibility flags start as true, so a new shortcut is eligible for search and
     * prediction until a setter clears them.
     */
    private boolean _isEligibleForSearch = true;
    private boolean isEligibleForPrediction = true;
    private String _systemIdentifier;
    private Map<String,Object> _userInfo;

    public void setSystemIdentifier(String systemIdentifier) {
        this._systemIdentifier = systemIdentifier;
    }

    public String getSystemIdentifier() {
        return _systemIdentifier;
    }
}
