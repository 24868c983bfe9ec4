package oracle.adf.model.datacontrols.device;

/**
 * Gives the device manager of the running application.
 */
public class DeviceManagerFactory {

    private DeviceManagerFactory() {
    }

    public static DeviceManager getDeviceManager() {
        return _sInstance;
    }

    private static final DeviceManager _sInstance = new RuntimeDeviceManager();
}
