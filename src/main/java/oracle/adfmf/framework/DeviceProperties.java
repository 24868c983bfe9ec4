package oracle.adfmf.framework;

import oracle.adfmf.container.environment.Device;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.environment.Hardware;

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
        Device d = _device();
        return d == null ? null : d.getModel();
    }

    public String getOs() {
        Device d = _device();
        return d == null ? null : d.getOs();
    }

    public String getVersion() {
        Device d = _device();
        return d == null ? null : d.getVersion();
    }

    public String getUuid() {
        Device d = _device();
        return d == null ? null : d.getUuid();
    }

    /** The Environment's device, read directly: no EL lock is taken (REST calls read the uuid). */
    private static Device _device() {
        Environment env = EmbeddedFeatureContextManager.getInstance().getEnvironment();
        return env == null ? null : env.getDevice();
    }
}
