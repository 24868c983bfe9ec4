package oracle.apps.fnd.mobile.common.utils;

import oracle.adf.model.datacontrols.device.DeviceManagerFactory;

/**
 * Questions about the device the app runs on.
 */
public class DeviceUtil {

    public static boolean isAndroid() {
        return "Android".equalsIgnoreCase(DeviceManagerFactory.getDeviceManager().getOs());
    }
}
