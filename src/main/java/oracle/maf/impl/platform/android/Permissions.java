/*
 * Implements the Android runtime permission calls by passing each check, request and rationale
 * question straight to EmbeddedToNativeRequest. The only state held here is the callback handler.
 * requestPermissions returns nothing itself, so code that needs the outcome must register a
 * handler before it makes the request.
 */
package oracle.maf.impl.platform.android;

import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.maf.api.platform.android.PermissionGroup;
import oracle.maf.api.platform.android.PermissionsCallback;

/**
 * Runtime permissions: each question and request goes to the container; its answer to a request
 * comes back through the callback handler set here.
 */
public class Permissions extends oracle.maf.api.platform.android.Permissions {

    public Permissions() {
    }

    @Override
    public boolean hasPermissions(PermissionGroup permission) {
        // This checks the permission group itself, while hasDeclaredPermissions below asks a
        // separate question of the same request layer.
        return EmbeddedToNativeRequest.hasPermissions(permission);
    }

    @Override
    public boolean hasDeclaredPermissions(PermissionGroup permission) {
        return EmbeddedToNativeRequest.hasDeclaredPermissions(permission);
    }

    @Override
    public void requestPermissions(PermissionGroup permission) {
        // The method returns as soon as the request is handed on, and the container's answer is
        // not waited for here.
        EmbeddedToNativeRequest.requestPermissions(permission);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(PermissionGroup permission) {
        return EmbeddedToNativeRequest.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public void setPermissionsCallbackHandler(PermissionsCallback permissionsCallbackHandler) {
        _callback = permissionsCallbackHandler;
    }

    @Override
    public PermissionsCallback getPermissionsCallbackHandler() {
        return _callback;
    }

    /**
     * The field is volatile, so a handler set on one thread is seen by a thread that later reads
     * it to deliver a result.
     */
    private volatile PermissionsCallback _callback;
}
