package oracle.adfmf.framework;

import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.environment.Hardware;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;

/**
 * #{deviceScope}: the device the application runs on, read from the Environment the container
 * supplied (hardware, screen, network status, device model and system).
 */
public class DeviceProperties {
    public DeviceProperties() {
    }

    public Hardware getHardware() {
        Environment env = EmbeddedFeatureContextManager.getInstance().getEnvironment();
        return env == null ? null : env.getHardware();
    }

    public String getModel() {
        return _device("model");
    }

    public String getOs() {
        return _device("os");
    }

    public String getVersion() {
        return _device("version");
    }

    public String getUuid() {
        return _device("uuid");
    }

    private static String _device(String property) {
        try {
            Object v = AdfmfJavaUtilities.getELValue("#{environmentScope.device." + property + "}");
            return v == null ? null : v.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
