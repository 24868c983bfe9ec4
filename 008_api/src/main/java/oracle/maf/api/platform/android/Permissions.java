/*
 * Wraps Android permission checks, requests, rationale queries and a response callback handler
 * behind one abstract instance. getInstance loads its implementation by class name on first use.
 */
package oracle.maf.api.platform.android;

/**
 * Utility class to manage Android Permissions.
 */
public abstract class Permissions {

    private static volatile Permissions _sInstance;
    private static final String IMPL_CLASS = "oracle.maf.impl.platform.android.Permissions";

    public abstract boolean hasPermissions(PermissionGroup permission);

    public abstract boolean hasDeclaredPermissions(PermissionGroup permission);

    public abstract void requestPermissions(PermissionGroup permission);

    public abstract boolean shouldShowRequestPermissionRationale(PermissionGroup permission);

    public abstract void setPermissionsCallbackHandler(PermissionsCallback permissionsCallbackHandler);

    public abstract PermissionsCallback getPermissionsCallbackHandler();

    public static Permissions getInstance() {
        if (_sInstance == null) {
            synchronized (Permissions.class) {
                if (_sInstance == null) {
                    try {
                        Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(IMPL_CLASS);
                        Class<? extends Permissions> implClass = clazz.asSubclass(Permissions.class);
                        // newInstance needs an accessible no-argument constructor. A loaded class
                        // that is not a Permissions subclass makes asSubclass throw
                        // ClassCastException, which the catch below does not wrap.
                        _sInstance = implClass.newInstance();
                    } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                        // Load failures are rethrown unchecked and leave _sInstance null, so each
                        // later call tries the load again.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return _sInstance;
    }

}
