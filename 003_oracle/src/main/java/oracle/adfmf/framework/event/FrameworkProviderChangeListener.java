package oracle.adfmf.framework.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.util.MafClass;

/**
 * Listener implementation used by the data change manager for provider change notifications from
 * bindable beans. Generates a PropertyChangeEvent from ProviderChangeEvent to make use of
 * framework built-in binding to attribute names to properties.
 *
 */
public final class FrameworkProviderChangeListener implements ProviderChangeListener {

	private String beanName = null;
    /**
     * Creates a listener for the given bean.
     * @param beanName the EL name of the bean
     */
    public FrameworkProviderChangeListener(String beanName) {
        this.beanName = beanName;
    }

    /**
     * Handles provider callbacks and generates an equivalent property callback for use by the data change
     * manager
     * @param evt the ProviderChangeEvent
     */
    public void providerChange(ProviderChangeEvent evt) {

        DataChangeManager dcm = ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getDataChangeManager();
        // Converting to a property event lets the data change manager treat a provider change like
        // any other property change.
        PropertyChangeEvent propertyEvent = generatePropertyChangeEvent(beanName, evt);
        dcm.enqueueContextEvent(AdfmfJavaUtilities.getActiveContextId(), propertyEvent);
    }
    
    /**
     * Utility method which generates a PropertyChangeEvent from the remapping of a ProviderChangeEvent
     * @param beanName the EL name of the bean which fired the ProviderChangeEvent
     * @param providerEvent the ProviderChangeEvent which triggered the property binding re-mapping
     * @return PropertyChangeEvent which can be used as an indicator that a property has changed
     */
    public static PropertyChangeEvent generatePropertyChangeEvent(String beanName, 
                                                                  ProviderChangeEvent providerEvent) {
        // Example: bean "myBean" and provider key "item1" give source "#{myBean}", name
        // "myBean.item1" and value read from "#{myBean.item1}".
        Object source = AdfmfJavaUtilities.getELValue("#{"+beanName+"}");
        String name = beanName + "." + providerEvent.getProviderKey();
        Object providerValue = AdfmfJavaUtilities.getELValue("#{"+name+"}");
        // The old value is always null; only the current value read through EL is carried.
        PropertyChangeEvent result = new PropertyChangeEvent(source,name,null,providerValue);
        return result;
    }

    /**
     * Utility method to register a listener to an object. The object is assumed
     * to implement a method named addProviderChangeListener. If
     * the method doesn't exist, nothing is done.
     * @param obj object to which listener should be added
     * @param scopeName the scope name to use for property change
     * @throws AdfException if invoking the named method fails
     */
    public final static void addFrameworkProviderChangeListener(Object obj, String scopeName) {
        Class[] argTypes = { ProviderChangeListener.class };
        MafClass mafClass = MafClass.getInstance(obj.getClass());
        // Matches only a method taking exactly ProviderChangeListener; a missing method returns
        // null rather than throwing.
        Method addListener = mafClass.getMethodIfExists("addProviderChangeListener", argTypes);

        // If the method isn't present, silently ignore.
        if (addListener == null)
            return;

        try {
            ProviderChangeListener pcl = new FrameworkProviderChangeListener(scopeName);
            addListener.invoke(obj, (Object)pcl);
        } catch (InvocationTargetException ex) {
            // Unwraps the reflection wrapper so that the AdfException holds the exception thrown
            // by addProviderChangeListener itself.
            throw new AdfException(ex.getTargetException());
        } catch (Exception ex) {
            // Other reflection failures, such as access errors, are wrapped as they are.
            throw new AdfException(ex);
        }
    }
}
