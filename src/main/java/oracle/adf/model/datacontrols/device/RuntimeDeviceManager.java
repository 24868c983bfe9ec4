package oracle.adf.model.datacontrols.device;

import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;

/**
 * The device manager of the running application. Device facts come from the container's
 * Environment; e-mail and SMS are handed to the container's device handler. Screen changes the
 * container reports are passed on to this manager's listeners.
 */
public class RuntimeDeviceManager extends DeviceManager implements PropertyChangeListener {

    static final String HANDLER_CLASS = "oracle.adf.model.datacontrols.device.DeviceManagerHandler";

    RuntimeDeviceManager() {
    }

    @Override
    public String getOs() {
        Environment env = EmbeddedFeatureContextManager.getInstance().getEnvironment();
        return (env == null || env.getDevice() == null) ? null : env.getDevice().getOs();
    }

    @Override
    public void sendEmail(String to, String cc, String subject, String body, String bcc, String attachments,
                          String mimeTypes) {
        AdfmfContainerUtilities.invokeContainerMethod(HANDLER_CLASS, "sendEmail",
                                                      new Object[] { to, cc, subject, body, bcc, attachments,
                                                                     mimeTypes });
    }

    @Override
    public void sendSMS(String to, String body) {
        AdfmfContainerUtilities.invokeContainerMethod(HANDLER_CLASS, "sendSMS", new Object[] { to, body });
    }

    /**
     * Passes a device property change (screen width, height, available width and height) on to
     * this manager's listeners.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        _propertyChangeSupport.firePropertyChange(evt);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
}
