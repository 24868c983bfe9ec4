/*
 * Collects change events for one batch and renders them as JSON. Property changes sit in a
 * LinkedHashMap keyed by property name, and provider changes sit in a list. DataChangeManager
 * merges its per-context instances into one with addAll and turns the merged batch into JSON
 * through toJSON. The getters return copies, so callers cannot change the batch through them.
 */
package oracle.adfmf.framework.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONObject;

/**
 * The changes queued for the web view: property changes by name (the latest value of a name
 * wins) and provider changes in the order they happened.
 */
public class DataChangeEvent {
    public DataChangeEvent() {
    }

    /**
     * Adds a PropertyChangeEvent or a ProviderChangeEvent; other objects are ignored.
     */
    public void add(Object event) {
        if (event instanceof PropertyChangeEvent) {
            PropertyChangeEvent pce = (PropertyChangeEvent) event;
            // Removing first moves the name to the end, since put on an existing key keeps its old
            // position. So changes to a, b, then a again give the order b, a, with a holding its
            // second value.
            propertyChanges.remove(pce.getPropertyName());
            propertyChanges.put(pce.getPropertyName(), pce);
        } else if (event instanceof ProviderChangeEvent) {
            // Provider changes are never merged, so repeated changes to the same row are all kept.
            providerChanges.add((ProviderChangeEvent) event);
        }
    }

    public void addAll(DataChangeEvent other) {
        // Property changes go through add, so same-name entries collapse with the latest winning;
        // provider changes are appended in the other batch's order.
        for (PropertyChangeEvent pce : other.getPropertyChanges())
            add(pce);
        providerChanges.addAll(other.providerChanges);
    }

    public Iterable<PropertyChangeEvent> getPropertyChanges() {
        // Copies, so adding to the batch while iterating the result does no harm.
        return new ArrayList<PropertyChangeEvent>(propertyChanges.values());
    }

    public Iterable<ProviderChangeEvent> getProviderChanges() {
        return new ArrayList<ProviderChangeEvent>(providerChanges);
    }

    public boolean isEmpty() {
        return propertyChanges.isEmpty() && providerChanges.isEmpty();
    }

    /**
     * {"variableChanges": {name: value}, "providerChanges": {providerKey: [{operation, key, value}]}}
     */
    public JSONObject toJSON() throws Exception {
        JSONObject variables = new JSONObject();
        for (PropertyChangeEvent pce : propertyChanges.values())
            variables.put(pce.getPropertyName(), _json(pce.getNewValue()));
        JSONObject providers = new JSONObject();
        for (ProviderChangeEvent pce : providerChanges) {
            JSONObject change = new JSONObject();
            change.put("operation", pce.getOperation());
            change.put("key", _json(pce.getCurrentRowKey()));
            change.put("value", _json(pce.getNewValue()));
            // Changes are grouped per provider key in arrival order; two changes for "emp" and one
            // for "dept" give {"emp":[c1,c2],"dept":[c3]}.
            JSONArray list = providers.has(pce.getProviderKey()) ?
                             (JSONArray) providers.get(pce.getProviderKey()) : new JSONArray();
            list.put(change);
            providers.put(pce.getProviderKey(), list);
        }
        JSONObject dce = new JSONObject();
        dce.put("variableChanges", variables);
        dce.put("providerChanges", providers);
        return dce;
    }

    /**
     * Both a null value and a value that serializes to null become JSONObject.NULL.
     */
    private static Object _json(Object value) throws Exception {
        Object json = value == null ? null : JSONBeanSerializationHelper.toJSON(value);
        return json == null ? JSONObject.NULL : json;
    }

    private final Map<String, PropertyChangeEvent> propertyChanges = new LinkedHashMap<String, PropertyChangeEvent>();
    private final List<ProviderChangeEvent> providerChanges = new ArrayList<ProviderChangeEvent>();
}
