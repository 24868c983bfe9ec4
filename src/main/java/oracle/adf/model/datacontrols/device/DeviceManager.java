package oracle.adf.model.datacontrols.device;

/**
 * The device services an application uses: the device's operating system, e-mail and SMS.
 */
public abstract class DeviceManager {

    /**
     * @return the operating system of the device, e.g. "iOS" or "Android".
     */
    public abstract String getOs();

    /**
     * Opens the device's e-mail editor, filled in with the given values (comma-separated lists
     * for the addresses, attachments and their MIME types).
     */
    public abstract void sendEmail(String to, String cc, String subject, String body, String bcc,
                                   String attachments, String mimeTypes);

    /**
     * Opens the device's SMS editor with the given recipients and text.
     */
    public abstract void sendSMS(String to, String body);
}
