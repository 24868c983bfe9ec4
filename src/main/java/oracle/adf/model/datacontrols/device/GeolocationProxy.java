package oracle.adf.model.datacontrols.device;

import java.util.Map;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;

/**
 * Asks the container for the device's position.
 */
public class GeolocationProxy {

    public GeolocationProxy() {
    }

    /**
     * @return the last position the container knows, without a new fix, or null if it has none.
     */
    public Location getCachedPosition() {
        Object reply = AdfmfContainerUtilities.invokeContainerMethod(RuntimeDeviceManager.HANDLER_CLASS,
                                                                     "getCachedPosition", new Object[0]);
        if (!(reply instanceof Map)) {
            return null;
        }
        Map position = (Map)reply;
        return new Location(((Number)position.get("latitude")).doubleValue(),
                            ((Number)position.get("longitude")).doubleValue());
    }
}
