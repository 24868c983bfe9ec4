/*
 * Static entry points for loading an AMX page, reporting the current view, delivering events and
 * running validation for the current feature. loadPage tears down the feature's existing view,
 * removes any requested client-state maps, resets the model context and builds a new view with its
 * client-state map. It then serializes the page's root node and each newly registered tag into
 * JSON. Event and validation calls look the node up by ID in the feature's current view and turn
 * any failure into an AdfException. Client-state maps live in the page flow scope under one key,
 * by integer identifier, and a listener registered at class load destroys the view on cleanup.
 */
package oracle.maf.impl.amx;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.feature.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.PageFlowScope;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.contract.adf.application.ReconcileResponse;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.taghandler.TagHandler;

public class Dispatch {
    static {
        // Registers the cleanup listener once, when the class is initialized; a failure is logged
        // and not thrown, so the class still loads without a feature context.
        try {
            EmbeddedFeatureContext.getInstance().addLifecycleListener(ViewCleanupListener.class.getName());
        } catch (Throwable t) {
            Trace.log(Utility.AMXLogger, Dispatch.class, "static initializer", t);
        }
    }

    private Dispatch() {}

    public static JSONObject loadPage(String viewId,
                                      String lang,
                                      String dir,
                                      boolean newViewScope,
                                      Integer clientStateIdentifier,
                                      int[] clientStatesToRemove) throws AdfException {
        if (Utility.AMXLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.AMXLogger, Level.FINE, Dispatch.class, "loadPage",
                      "Request to load an new AMX Page. View ID: {0}, lang: {1}, dir: {2}, newViewScope: {3}, clientStateIdentified: {4}, clientStatesToRemove count: {5}",
                      new Object[]{viewId, lang, dir, newViewScope, clientStateIdentifier,
                                   clientStatesToRemove == null ? "null" : clientStatesToRemove.length});
        }

        // The view and the page factory are keyed on the resolved path, while the raw view ID goes
        // to the model context.
        String relativeViewId = AmxUtils.resolvePathToPublicHtmlDirectory(viewId);
        String featureId = EmbeddedFeatureContext.getCurrentFeatureId();

        // The view has to exist before serialization, because serializeTags registers each tag on
        // it.
        ViewImpl view = _handleView(viewId, lang, dir, newViewScope, clientStateIdentifier,
                                    clientStatesToRemove, relativeViewId, featureId);

        JSONObject returnValue = new JSONObject();
        TagImpl rootTag = PageFactory.getAmxPage(relativeViewId);
        // A missing page definition raises ADF-MF-15032 with the resolved path; by then the old
        // view has already been torn down and the new one created.
        if (rootTag == null) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15032",
                                   new Object[]{relativeViewId});
        }
        
        NodeImpl node = (NodeImpl)NodeFactory.getInstance().createNode(null, null, rootTag, null, featureId, null);

        try {
            JSONArray tags = new JSONArray();
            AmxUtils.serializeTags(tags, view, node);
            returnValue.put("tags", tags);
            returnValue.put("node", node.toJSON());
        } catch (Exception e) {
            throw _getOrCreateAdfException(e);
        } finally {
            // The change tracker is set in finally, so the new view gets one whether serialization
            // succeeded or not.
            view.__setNodeChangesTracker(new NodeChangesTracker(
                    EmbeddedFeatureContext.getInstance().getContextId(), featureId));
        }

        return returnValue;
    }

    public static String getCurrentViewId(String featureId) {
        ViewImpl view = ViewImpl.getInstance(featureId);
        // Gives null when the feature has no current view.
        return view == null ? null : view.getViewId();
    }

    @ReconcileResponse
    public static String processAmxEvent(String nodeId,
                                         String attributeName,
                                         Object newAttributeValue,
                                         String eventName,
                                         AMXEvent event) {
        if (Utility.AMXLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.AMXLogger, Level.FINE, Dispatch.class, "processAmxEvent",
                      "nodeId: {0}, attribute: {1}, value: {2}, eventName: {3}, event: {4}",
                      new Object[]{nodeId, attributeName, newAttributeValue, eventName, event});
        }

        try {
            String action = null;
            String featureId = EmbeddedFeatureContext.getCurrentFeatureId();
            Node node = ViewImpl.getInstance(featureId).getNodeById(nodeId);
            // An unknown node ID returns a null action without calling any tag handler.
            if (node != null) {
                TagHandler tagHandler = node.getTagHandler();
    
                action = tagHandler.handleAmxEvent(node, attributeName, newAttributeValue, eventName, event);
            }

            return action;
        } catch (Exception ex) {
            throw _getOrCreateAdfException(ex);
        }
    }

    @ReconcileResponse
    public static boolean validate(String nodeId) {
        if (Utility.AMXLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.AMXLogger, Level.FINE, Dispatch.class, "validate", "nodeId: {0}",
                      new Object[]{nodeId});
        }

        try {
            String featureId = EmbeddedFeatureContext.getCurrentFeatureId();
            Node node = ViewImpl.getInstance(featureId).getNodeById(nodeId);
            // A node that can no longer be found counts as valid.
            if (node == null) {
                return true;
            }

            return oracle.maf.impl.amx.Validation.validate(node);
        } catch (Exception ex) {
            throw _getOrCreateAdfException(ex);
        }
    }

    private static void _removeClientStateMaps(int[] idsToRemove) {
        PageFlowScope scope = EmbeddedFeatureContext.getInstance().peekPageFlowScope();

        // With no page flow scope, or no stored maps, there is nothing to remove; unknown IDs are
        // ignored by the map.
        if (scope != null) {
            @SuppressWarnings("unchecked")
            Map<Integer, Map<String, Object>> map =
                (Map)scope.get(_CLIENT_STATE_KEY);

            if (map != null) {
                for (int id : idsToRemove) {
                    map.remove(id);
                }
            }
        }
    }

    private static Map<String, Object> _getClientStateMap(Integer clientStateIdentifier) {
        // Without an identifier (or a page flow scope to keep it in) the state map is fresh and
        // never stored, so it does not survive to a later page load.
        PageFlowScope scope = EmbeddedFeatureContext.getInstance().peekPageFlowScope();
        if (clientStateIdentifier == null || scope == null) {
            return new HashMap<>();
        }

        @SuppressWarnings("unchecked")
        Map<Integer, Map<String, Object>> map =
            (Map)scope.get(_CLIENT_STATE_KEY);

        // The shared map is created and stored on first use, so later page loads with the same
        // identifier get the same state map back; for example, two loads with identifier 3 share
        // one map.
        if (map == null) {
            map = new HashMap<>();
            scope.put(_CLIENT_STATE_KEY, map);
        }

        Map<String, Object> clientState = map.get(clientStateIdentifier);
        if (clientState == null) {
            clientState = new HashMap<>();
            map.put(clientStateIdentifier, clientState);
        }

        return clientState;
    }

    private static AdfException _getOrCreateAdfException(Throwable t) {
        // An AdfException found inside the throwable is reused, so its message and bundle are
        // kept; otherwise the throwable is wrapped, using the Exception constructor when it
        // applies.
        AdfException ex = Utility.findAdfException(t);

        if (ex == null) {
            if (t instanceof Exception) {
                ex = new AdfException((Exception)t, "ERROR");
            } else {
                ex = new AdfException(t, "ERROR");
            }
        }
        return ex;
    }

    private static ViewImpl _handleView(String viewId, String lang, String dir, boolean newViewScope, Integer clientStateIdentifier, int[] clientStatesToRemove, String relativeViewId, String featureId) {
        ViewImpl view;
        // The stale view is torn down before the model switches to the new view ID and before the
        // replacement view is built.
        ViewImpl currentView = ViewImpl.getInstance(featureId);

        // 1. Destroy the stale view if it exists:
        _destroyView(currentView);

        // 2. Manage client state storages:
        if (clientStatesToRemove != null && clientStatesToRemove.length > 0) {
            _removeClientStateMaps(clientStatesToRemove);
        }

        // 3. Set the current context (view scope handling):
        new Model().setCurrentContext(viewId, true, true, newViewScope);

        // 4. Create a new view to load the new page:
        view =
                new ViewImpl(relativeViewId, lang, dir, featureId,
                             _getClientStateMap(clientStateIdentifier));

        return view;
    }

    private static void _destroyView(ViewImpl view) {
        if (view != null) {
            view.tearDown();
        }
    }

    /**
     * Page-flow-scope key for the map from client-state identifier to state map; the class-name
     * prefix keeps it apart from other entries in the scope.
     */
    private static final String _CLIENT_STATE_KEY =
        Dispatch.class.getName() + ".amxClientState";

    /**
     * Framework lifecycle hook in which only cleanup does anything: it tears down the current
     * feature's view so that the view does not outlive the feature.
     */
    public static final class ViewCleanupListener implements AdfmfFrameworkLifeCycleListener {

        public void init() {}

        public void cleanup() {
            String featureId = EmbeddedFeatureContext.getCurrentFeatureId();
            ViewImpl view = ViewImpl.getInstance(featureId);

            _destroyView(view);
        }

        public void activate() {}

        public void deactivate() {}
    }
}
