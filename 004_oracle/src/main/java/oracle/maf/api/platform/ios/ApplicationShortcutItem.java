package oracle.maf.api.platform.ios;

import java.util.HashMap;

import oracle.adfmf.framework.api.PostJSONDeserializable;
import oracle.adfmf.framework.api.PostJSONSerializable;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;

/**
 * Represents an iOS application shortcut item.
 * A shortcut item has a type and a localized title, and optionally a localized subtitle,
 * an icon and user info.
 * <p>
 * The icon is serialized to JSON by its enum name; when no icon is set, NONE is used.
 */
public final class ApplicationShortcutItem implements PostJSONSerializable, PostJSONDeserializable {
  
  /**
   * Default constructor.
   */
  public ApplicationShortcutItem() {
  }

  /**
   * Constructs an instance.
   * @param type The application-defined string that specifies the identifier of the type of the action. (required)
   * @param localizedTitle The localized title of the action (concise; 1 line). (required)
   */
  public ApplicationShortcutItem(String type, String localizedTitle) {
    this._type = type;
    this._localizedTitle = localizedTitle;
  }

  /**
   * Sets the application-defined string that specifies the identifier of the type for the shortcut.
   * @param type the type of the shortcut item.
   */
  public void setType( String type ) {
    this._type = type;
  }

  /**
   * Gets the application-defined string that specifies the identifier of the type for the shortcut.
   * @return the type of the shortcut item.
   */
  public final String getType() {
    return _type;
  }

  /**
   * Sets the localized title of the action.
   * @param localizedTitle the localized title of the shortcut item.
   */
  public void setLocalizedTitle(String localizedTitle) {
    this._localizedTitle = localizedTitle ;
  }

  /**
   * Gets the localized title of the action.
   * @return the localized title of the shortcut item.
   */
  public final String getLocalizedTitle() {
    return _localizedTitle;
  }

  /**
   * Sets the localized subtitle of the action.
   * @param localizedSubtitle the localized subtitle of the shortcut item.
   */
  public final void setLocalizedSubtitle(String localizedSubtitle) {
    this._localizedSubtitle = localizedSubtitle;
  }

  /**
   * Gets the localized subtitle of the action.
   * @return the localized subtitle of the shortcut item.
   */
  public final String getLocalizedSubtitle() {
    return _localizedSubtitle;
  }

  /**
   * Sets the icon to use in the shortcut item.
   * @param icon the enum value for icon.
   */
  public void setIcon(Icon icon) {
    this._icon = icon;
  }

  /**
   * Gets the icon to use in the shortcut item.
   * @return the icon, NONE by default, or null if it was set to null.
   */
  public Icon getIcon() {
    return _icon;
  }

  /**
   * Sets user info to maintain with the shortcut item.
   * @param userInfo the map of user info to include with the shortcut.
   */
  public final void setUserInfo(HashMap<String, Object> userInfo) {
    // The map reference is stored as given, not copied, so later changes by the caller show
    // through this item.
    this._userInfo = userInfo;
  }

  /**
   * Gets user info to maintain with the shortcut item.
   * @return the user info included with the shortcut or null if no user info was included with the shortcut.
   */
  public final HashMap<String, Object> getUserInfo() {
    return _userInfo;
  }

  /**
   * Writes the icon under "icon" as its enum name, e.g. COMPOSE becomes "COMPOSE"; a null icon is
   * written as "NONE".
   */
  @Override
  public JSONObject modifyJSON(JSONObject jsonObj) {
    
    // If put throws, the exception is dropped and the object is returned without the icon key.
    try {
      jsonObj.put("icon", this._icon != null ? this._icon.toString() : Icon.NONE.toString());
    }
    catch (JSONException e) {
    }

    return jsonObj;
  }

  /**
   * Reads the icon back by name with Icon.valueOf, which is case-sensitive, so renaming or
   * removing a constant makes stored JSON with the old name unreadable.
   */
  @Override
  public Object modifyObject(final JSONObject jsonObj) throws Exception 
  {
    // optString gives "" for a missing icon, which leaves the icon unset
    final String iconName = jsonObj.optString("icon");
    if( iconName.length() > 0 ) {
      // An unmatched name throws IllegalArgumentException, which leaves _icon unchanged and
      // propagates to the caller.
      _icon = Icon.valueOf(iconName);
    }

    // Returns this same instance, updated in place.
    return this;
  }

  /**
   * Enum for application shortcut icons.
   */
  public enum Icon {
    /**
     * No icon.
     */
    NONE,
    /**
     * A compose type shortcut icon.
     */
    COMPOSE,
    /**
     * A play type shortcut icon.
     */
    PLAY,
    /**
     * A pause type shortcut icon.
     */
    PAUSE,
    /**
     * A add type shortcut icon.
     */
    ADD, 
    /**
     * A location type shortcut icon.
     */
    LOCATION, 
    /**
     * A search type shortcut icon.
     */
    SEARCH, 
    /**
     * A shared type shortcut icon.
     */
    SHARE, 
    /**
     * A prohibit type shortcut icon.
     */
    PROHIBIT, 
    /**
     * A contact type shortcut icon.
     */
    CONTACT, 
    /**
     * A home type shortcut icon.
     */
    HOME, 
    /**
     * A mark location type shortcut icon.
     */
    MARKLOCATION, 
    /**
     * A favorite type shortcut icon.
     */
    FAVORITE, 
    /**
     * A love type shortcut icon.
     */
    LOVE, 
    /**
     * A cloud type shortcut icon.
     */
    CLOUD, 
    /**
     * A invitation type shortcut icon.
     */
    INVITATION, 
    /**
     * A confirmation type shortcut icon.
     */
    CONFIRMATION,
    /**
     * A mail type shortcut icon.
     */
    MAIL,
    /**
     * A message type shortcut icon.
     */
    MESSAGE,
    /**
     * A date type shortcut icon.
     */
    DATE,
    /**
     * A time type shortcut icon.
     */
    TIME,
    /**
     * A capture photo type shortcut icon.
     */
    CAPTUREPHOTO,
    /**
     * A capture video type shortcut icon.
     */
    CAPTUREVIDEO,
    /**
     * A task type shortcut icon.
     */
    TASK,
    /**
     * A task completed type shortcut icon.
     */
    TASKCOMPLETED,
    /**
     * A alarm type shortcut icon.
     */
    ALARM,
    /**
     * A bookmark type shortcut icon.
     */
    BOOKMARK,
    /**
     * A shuffle type shortcut icon.
     */
    SHUFFLE,
    /**
     * A audio type shortcut icon.
     */
    AUDIO,
    /**
     * A update type shortcut icon.
     */
    UPDATE,
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ApplicationShortcutItem[");
    sb.append("type=").append(this._type);
    sb.append(",localizedTitle=").append(this._localizedTitle);
    // Type and title are always printed, as "null" when unset; subtitle, icon and user info are
    // left out when null.
    if (this._localizedSubtitle != null)
      sb.append(",localizedSubtitle=").append(this._localizedSubtitle);
    
    // The default NONE is printed; only an icon explicitly set to null is omitted.
    if( this._icon != null ) {
      sb.append(",icon=").append(this._icon.toString());
    }

    if( this._userInfo != null ) {
      sb.append(",userInfo=").append(this._userInfo.toString());
    }

    sb.append("]");
    return sb.toString();
  }

  private String _type;
  private String _localizedTitle;
  private String _localizedSubtitle;
  /**
   * Defaults to NONE, so a new item returns NONE from getIcon and serializes "icon" as "NONE" even
   * when no icon is set.
   */
  private Icon _icon = Icon.NONE;
  private HashMap<String, Object> _userInfo ;
}
