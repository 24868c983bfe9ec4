/*
 * Environment holds the application-wide environment state as an observable bean: the current
 * device, storage locations, user, preferences, dynamic properties, launch URL, local notification
 * payload, application shortcut item and base application version. Each setter except
 * setBaseApplicationVersion saves the old value, stores the new one, then fires a change event
 * named after the property to listeners added through addPropertyChangeListener. Hardware has no
 * field of its own; it is read from and written to the current Device, so a Device must be set
 * before hardware can be read or stored. toString and getDeviceProperties both go through
 * JSONBeanSerializationHelper to turn the bean or its device into JSON.
 */
package oracle.adfmf.container.environment;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.StorageLocations;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.platform.ios.ApplicationShortcutItem;

public class Environment
{
    public Environment()
    {
    }

    public Device getDevice()
    {
        return device;
    }

    public HashMap getDynamicProperties()
    {
        return dynamicProperties;
    }

    /**
     * Reads through to the current Device instead of a field, so a Device must have been set
     * first; the hardware seen here changes whenever setDevice swaps in another Device.
     */
    public Hardware getHardware()
    {
        return this.device.getHardware();
    }

    public StorageLocations getStorage()
    {
        return storage;
    }

    public HashMap getPreferences()
    {
        return preferences;
    }

    public User getUser()
    {
        return user;
    }

    public void setDevice(Device device)
    {
        // The old value is captured before the field is overwritten so the event can carry both
        // old and new values; the other firing setters below use the same capture, assign, fire
        // order.
        Device oldValue = this.device;
        this.device = device;
        _propertyChangeSupport.firePropertyChange("device", oldValue, device);
    }

    public void setDynamicProperties(HashMap dynamicProperties)
    {
        HashMap oldValue = this.dynamicProperties;
        this.dynamicProperties = dynamicProperties;
        _propertyChangeSupport.firePropertyChange("dynamicProperties", oldValue,
                                                  dynamicProperties);
    }

    public void setHardware(Hardware hardware)
    {
        // Without a device there is nowhere to keep the hardware, so the value is dropped, no
        // event fires, and the case is only traced at FINEST.
        if (this.device == null)
        {
            // The isLoggable check keeps the argument array from being built when FINEST tracing
            // is off.
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            {
                Trace.log(Utility.FrameworkLogger, Level.FINEST, this.getClass(), "setDevice", "The device field is null, not setting hardware {0}", new Object[]{ hardware });
            }
            
            return;
        }
        // The old value comes from the Device, since that is where hardware is stored.
        Hardware oldValue = this.device.getHardware();
        this.device.setHardware(hardware);
        // Listeners on this Environment hear about the change under the name hardware, even though
        // the state itself now lives on the Device.
        _propertyChangeSupport.firePropertyChange("hardware", oldValue, hardware);
    }

    public void setPreferences(HashMap preferences)
    {
        HashMap oldValue = this.preferences;
        this.preferences = preferences;
        _propertyChangeSupport.firePropertyChange("preferences", oldValue,
                                                  preferences);
    }

    public void setStorage(StorageLocations storage)
    {
        StorageLocations oldValue = this.storage;
        this.storage = storage;
        _propertyChangeSupport.firePropertyChange("storage", oldValue, storage);
    }

    public void setUser(User user)
    {
        User oldValue = this.user;
        this.user = user;
        _propertyChangeSupport.firePropertyChange("user", oldValue, user);
    }

    public String toString()
    {
        try
        {
            // Serializes the whole bean, including its nested device and user, into JSON text.
            return JSONBeanSerializationHelper.toJSON(this).toString();
        }
        catch (Exception e)
        {
            // If serialization throws, the default identity string from Object is returned, so
            // toString itself never fails because of JSON errors.
            return super.toString();
        }
    }

    /**
     * Retrieves the device properties that are part of the Environment object.
     * The device properties are formatted as they would be returned by the native 
     * Oracle MAF contract.  This is used by those component bindings that directly
     * use the Oracle MAF environment information.  Includes just the "device" and "hardware"
     * objects, but retains the packaging that the native implementations package with
     * the object into a ".type" attribute, so that Javascript components can manage the 
     * instance of the device and hardware objects that they work with.
     * @throws Exception Implemented to expose JSON serialization exceptions
     * @return device properties
     */
    public Map<String, Object> getDeviceProperties() throws Exception
    {
        JSONObject device = (JSONObject) JSONBeanSerializationHelper.toJSON(getDevice());
        // Taken before hardware is removed from device below, so the hardware object stays
        // available to be returned as its own entry.
        JSONObject hardware = device.getJSONObject("hardware");
        // Screen is nested inside hardware, so typing it here means the returned hardware entry
        // carries a typed screen.
        JSONObject screen = hardware.getJSONObject("screen");
        
        // remove device specific data from device:
        device.remove("hardware");
        // After these removals the device entry holds only the remaining device-level fields, with
        // hardware now a separate entry and no uuid.
        device.remove("uuid");
        
        // add type information for anything queried via the api without native contract:
        device.put(".type", "oracle.adfmf.framework.contract.adf.DeviceProperties");
        hardware.put(".type", "oracle.adfmf.framework.contract.adf.DeviceHardware");
        screen.put(".type", "oracle.adfmf.framework.contract.adf.DeviceScreen");
        
        // Sized for exactly the two entries added below.
        Map<String, Object> retval = new HashMap<String, Object>(2);
        retval.put("device", device);
        retval.put("hardware", hardware);
        return (retval);
    }
    
    /** 
     * Retrieve the base application version associated with the application
     */
    public String getBaseApplicationVersion()
    {
        return baseAppVersion;
    }
    
    /** 
     * Set the base application version associated with the application
     */
    public void setBaseApplicationVersion(String baseAppVersion)
    {
        // A null version is never stored; it falls back to the default "1.0". Unlike the other
        // setters, this one fires no change event.
        if (baseAppVersion != null)
        {
            this.baseAppVersion = baseAppVersion;
        }
        else
        {
            this.baseAppVersion = Environment.DEFAULT_BASE_VERSION;
        }
    }
    
    public String getApplicationLaunchURL()
    {
        return applicationLaunchURL;
    }

    public void setApplicationLaunchURL(String applicationLaunchURL)
    {
        String oldValue = this.applicationLaunchURL;
        this.applicationLaunchURL = applicationLaunchURL;
        _propertyChangeSupport.firePropertyChange("applicationLaunchURL", oldValue,
                                                  applicationLaunchURL);
    }
    
    public void setLocalNotificationPayload(HashMap<String, Object> localNotificationPayload)
    {
        HashMap<String, Object> oldValue = this.localNotificationPayload;
        this.localNotificationPayload = localNotificationPayload;
        _propertyChangeSupport.firePropertyChange("localNotificationPayload", oldValue,
                                                  localNotificationPayload);
    }

    public HashMap<String, Object> getLocalNotificationPayload()
    {
        return localNotificationPayload;
    }
    
    /**
     * Final, so subclasses cannot skip the change event that goes with this property.
     */
    public final void setApplicationShortcutItem(ApplicationShortcutItem shortcutItem)
    {
        ApplicationShortcutItem oldValue = this._applicationShortcutItem;
        this._applicationShortcutItem = shortcutItem;
        _propertyChangeSupport.firePropertyChange("applicationShortcutItem", oldValue,
                                                  this._applicationShortcutItem);
    }
    
    public final ApplicationShortcutItem getApplicationShortcutItem()
    {
        return this._applicationShortcutItem;
    }

    //
    // ABSTRACT OBSERVABLE IMPLEMENTATION
    //
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // The same listeners receive events for every property fired by this object, told apart by
        // the property name.
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    
    /**
     * Also the owner of the hardware state; replacing it replaces the hardware that getHardware
     * returns.
     */
    private Device device;
    private HashMap dynamicProperties;
    private StorageLocations storage;
    private HashMap preferences;
    private User user;
    
    /** 
     * Stores the Application specific application release or base version
     */
    private String baseAppVersion = DEFAULT_BASE_VERSION;
    
    private String applicationLaunchURL;

    private HashMap<String, Object> localNotificationPayload;
    
    private ApplicationShortcutItem _applicationShortcutItem;

    /**
     * Created per instance with this object as the event source, so listeners of one Environment
     * never see another's events.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

    private static final String DEFAULT_BASE_VERSION = "1.0";
}
