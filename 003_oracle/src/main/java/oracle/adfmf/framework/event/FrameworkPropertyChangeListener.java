package oracle.adfmf.framework.event;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.Utility;

/**
 * Listener implementation used by the data change manager for property change notifications from bindable bean
 * objects.
 *
 */
public final class FrameworkPropertyChangeListener implements PropertyChangeListener {

	private String scopeName = null;

    /**
     * Constructor scope is the name of the scope to which events should be broadcast
     * @param scopeName
     */
    public FrameworkPropertyChangeListener(String scopeName) {
    	super();
    	this.scopeName = scopeName;
    }

    /**
     * Handles property change callbacks. Delivers to data change manager for broadcast to any interested
     * parties.
     * @param evt
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Assumes the current feature context is an EmbeddedFeatureContext; any other type fails
        // the cast.
        DataChangeManager dcm = ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getDataChangeManager();
        String pn = evt.getPropertyName();
        // Qualifies the name with the scope. For example, scope "pageFlowScope" and property
        // "name" give "pageFlowScope.name". A null or empty scope leaves the name unchanged.
        if(Utility.isNotEmpty(scopeName)){
            pn = scopeName + "." + evt.getPropertyName();
        }
        // Builds a new event so that it carries the qualified name, copying source, values and
        // timestamp. It is queued for the active context rather than delivered immediately.
        dcm.enqueueContextEvent(AdfmfJavaUtilities.getActiveContextId(),
                                new PropertyChangeEvent(evt.getSource(),
                                                        pn,
                                                        evt.getOldValue(),
                                                        evt.getNewValue(),
                                                        evt.getTimestamp()));
    }

    /**
     * Utility method to add a framework property change listener to an object.
     * @param obj object to which the listener should be added
     * @param scopeName the scope name to use for property change
     */
    public final static void addFrameworkPropertyChangeListener(Object obj, String scopeName) {

        // Add property bindings change.
        PropertyChangeListener pcl = new FrameworkPropertyChangeListener(scopeName);
        EmbeddedUtility.addDataChangeListener(obj, pcl);
    }
}
