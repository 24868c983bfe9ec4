/*
 * Hardware holds a device's capability flags, network status and screen as an observable bean:
 * each setter stores the value and fires a change event named after the property to listeners
 * added through addPropertyChangeListener. Setting the network status also recomputes a static
 * online flag shared by every Hardware instance and read through isOnline, so whichever instance
 * last received a status decides what isOnline reports.
 */
package oracle.adfmf.container.environment;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;

public class Hardware
{
    public Hardware()
    {
    }
    
    //
    // Accessors
    //
    public String getNetworkStatus()
    {
        return networkStatus;
    }

    public Screen getScreen()
    {
        return screen;
    }

    public boolean getHasAccelerometer()
    {
        return hasAccelerometer;
    }

    public boolean getHasCamera()
    {
        return hasCamera;
    }

    public boolean getHasCompass()
    {
        return hasCompass;
    }

    public boolean getHasContacts()
    {
        return hasContacts;
    }

    public boolean getHasFileAccess()
    {
        return hasFileAccess;
    }

    public boolean getHasGeolocation()
    {
        return hasGeolocation;
    }

    public boolean getHasLocalStorage()
    {
        return hasLocalStorage;
    }

    public boolean getHasMediaPlayer()
    {
        return hasMediaPlayer;
    }

    public boolean getHasMediaRecorder()
    {
        return hasMediaRecorder;
    }

    public boolean getHasTouchScreen()
    {
        return hasTouchScreen;
    }
    
    public void setHasAccelerometer(boolean hasAccelerometer)
    {
        // Each capability setter saves the previous flag first so the event carries old and new
        // values; listeners must tell the properties apart by the event's name string.
        boolean oldValue = this.hasAccelerometer;
        this.hasAccelerometer = hasAccelerometer;
        propertyChangeSupport.firePropertyChange("hasAccelerometer", oldValue,
                                                  hasAccelerometer);
    }

    public void setHasCamera(boolean hasCamera)
    {
        boolean oldValue = this.hasCamera;
        this.hasCamera = hasCamera;
        propertyChangeSupport.firePropertyChange("hasCamera", oldValue,
                                                  hasCamera);
    }

    public void setHasCompass(boolean hasCompass)
    {
        boolean oldValue = this.hasCompass;
        this.hasCompass = hasCompass;
        propertyChangeSupport.firePropertyChange("hasCompass", oldValue,
                                                  hasCompass);
    }

    public void setHasContacts(boolean hasContacts)
    {
        boolean oldValue = this.hasContacts;
        this.hasContacts = hasContacts;
        propertyChangeSupport.firePropertyChange("hasContacts", oldValue,
                                                  hasContacts);
    }

    public void setHasFileAccess(boolean hasFileAccess)
    {
        boolean oldValue = this.hasFileAccess;
        this.hasFileAccess = hasFileAccess;
        propertyChangeSupport.firePropertyChange("hasFileAccess", oldValue,
                                                  hasFileAccess);
    }

    public void setHasGeolocation(boolean hasGeolocation)
    {
        boolean oldValue = this.hasGeolocation;
        this.hasGeolocation = hasGeolocation;
        propertyChangeSupport.firePropertyChange("hasGeolocation", oldValue,
                                                  hasGeolocation);
    }

    public void setHasLocalStorage(boolean hasLocalStorage)
    {
        boolean oldValue = this.hasLocalStorage;
        this.hasLocalStorage = hasLocalStorage;
        propertyChangeSupport.firePropertyChange("hasLocalStorage", oldValue,
                                                  hasLocalStorage);
    }

    public void setHasMediaPlayer(boolean hasMediaPlayer)
    {
        boolean oldValue = this.hasMediaPlayer;
        this.hasMediaPlayer = hasMediaPlayer;
        propertyChangeSupport.firePropertyChange("hasMediaPlayer", oldValue,
                                                  hasMediaPlayer);
    }

    public void setHasMediaRecorder(boolean hasMediaRecorder)
    {
        boolean oldValue = this.hasMediaRecorder;
        this.hasMediaRecorder = hasMediaRecorder;
        propertyChangeSupport.firePropertyChange("hasMediaRecorder", oldValue,
                                                  hasMediaRecorder);
    }

    public void setHasTouchScreen(boolean hasTouchScreen)
    {
        boolean oldValue = this.hasTouchScreen;
        this.hasTouchScreen = hasTouchScreen;
        propertyChangeSupport.firePropertyChange("hasTouchScreen", oldValue,
                                                  hasTouchScreen);
    }

    public void setNetworkStatus(String networkStatus)
    {
        // The old status is kept for the change event before the field is replaced.
        String oldValue = this.networkStatus;
        this.networkStatus = networkStatus;
        // Only the exact text NotReachable, in any letter case, marks the device offline; for
        // example "notreachable" gives false, while "ReachableViaWiFi" or a null status gives
        // true, since equalsIgnoreCase returns false for null.
        if ("NotReachable".equalsIgnoreCase(networkStatus))
        {
            isOnline = false;
        }else
        {
            isOnline = true;
        }
        
        // The static flag is updated before the event fires, so a listener that calls
        // Hardware.isOnline() while handling it already sees the new state.
        propertyChangeSupport.firePropertyChange("networkStatus", oldValue,
                                                  networkStatus);
    }

    public void setScreen(Screen screen)
    {
        // The Screen is replaced as a whole object; listeners registered on the old Screen stay
        // with that object and are not moved to the new one.
        Screen oldValue = this.screen;
        this.screen = screen;
        propertyChangeSupport.firePropertyChange("screen", oldValue,
                                                  screen);
    }

    //
    // OBSERVABLE IMPLEMENTATION
    //
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // Only listeners added here hear this object's events; listeners on the Screen or on an
        // Environment are separate.
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);   
    }

    /**
     * Static, so it reflects the last setNetworkStatus call made on any Hardware instance rather
     * than on a particular one.
     */
    public static boolean isOnline()
    {
        return isOnline;
    }
    
    private String networkStatus;
    private Screen screen;

    private boolean hasAccelerometer;
    private boolean hasCamera;
    private boolean hasCompass;
    private boolean hasContacts;
    private boolean hasFileAccess;
    private boolean hasGeolocation;
    private boolean hasLocalStorage;
    private boolean hasMediaPlayer;
    private boolean hasMediaRecorder;
    private boolean hasTouchScreen;

    /**
     * Per-instance listener support with this object as the event source.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Shared by all instances and volatile so a status written on one thread is visible to readers
     * on others; it stays false until setNetworkStatus is first called.
     */
    private static volatile boolean isOnline = false;
}
