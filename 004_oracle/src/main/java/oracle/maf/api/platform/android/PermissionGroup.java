package oracle.maf.api.platform.android;

import oracle.adfmf.util.Utility;

/**
 * Enums for the Android permission groups.
 */
public enum PermissionGroup {  
  Calendar("Calendar"),
  Camera("Camera"),
  Contacts("Contacts"),
  Location("Location"),
  Microphone("Microphone"),
  Phone("Phone"),
  Sensors("Sensors"),
  SMS("SMS"),
  Storage("Storage");
  
  private PermissionGroup(String value) {
      this._value = value;
  } 

  /**
   * Gets the PermissionGroup enum for the specified permission group name.
   * The name is matched ignoring case.
   * 
   * @param permissionGroup The permission group name.
   *  
   * @return The PermissionGroup enum, or null if the name is empty or unknown.
   */
  public static PermissionGroup get(String permissionGroup) {
    // Empty names return null without scanning, the same result as an unknown name.
    if(Utility.isEmpty(permissionGroup)){
      return null;
    }

    PermissionGroup[] group = values();
    for (PermissionGroup value : group) {
      // Matching is on the stored value, which equals each constant's name, so "sms" and "SMS"
      // both give SMS.
      if (permissionGroup.equalsIgnoreCase(value._value)) {
        return value;
      }
    }

    return null;
  }
  
  /**
   * Gets the name of the permission group.
   * 
   * @return The permission group name.
   */
  public String getValue() {
    return _value;
  }

 private final String _value;
}
