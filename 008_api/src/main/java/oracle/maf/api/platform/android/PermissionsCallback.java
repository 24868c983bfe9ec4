package oracle.maf.api.platform.android;

/**
 * Callback interface to handle Android Permissions responses.
 */
public interface PermissionsCallback {
    /**
     * Called with the user's response to a permission request.
     *
     * @param permission
     * @param choice     - true means granted, false denied
     */
    void onPermissionsResponse(PermissionGroup permission, boolean choice);
}
