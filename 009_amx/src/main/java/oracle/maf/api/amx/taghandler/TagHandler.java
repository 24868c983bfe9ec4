package oracle.maf.api.amx.taghandler;

import java.util.List;
import java.util.Map;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.UtilityFactory;

/**
 * An abstract TagHandler class that all TagHandler's must extend.
 *
 * See {@link UITagHandler}.
 */
public abstract class TagHandler {
    public TagHandler() {
        super();
    }

    /**
     * Whether the node is rendered must be dependent on the "rendered" attribute - included or not.
     */
    public abstract boolean isRenderedAttributeSupported(Node node);

    /**
     * If the node (and its context including the attributes EL) is valid, this method is called to do the initialization.
     * For UI nodes, the "rendered" attribute must be initialized first and
     * the node is initialized only if the attribute is true.
     */
    public abstract void initializeNode(Node node);

    /**
     * called to allow the tag handler to not serialize a node. a node
     * is not serialized if ALL tag handlers of the bases of a given node return false.
     */
    public boolean shouldSerializeNode(Node node) {
        // Because a node is dropped only when all handlers of its bases return false, a single
        // true keeps it.
        return true;
    }

    /**
     * Called to allow the tag handler to mark whether an attribute should be serialized.
     * Defaults to true
     *
     * It should be overwritten to false if the attribute must not be serialized.
     */
    public boolean shouldSerializeAttribute(Node node, String attributeName) {
        // Overrides should combine their result with super, as StampingUITagHandler does, so that
        // exclusions made by base handlers are kept.
        return true;
    }

    /**
     * Called to allow the tag handler to change the value serialized for an attribute.
     * Defaults to node.getAttribute(attribute).
     */
    public Object getAttributeValueToSerialize(Node node, String attribute) {
        // Overrides may return a different object, for example a summary map in place of a
        // collection.
        return node.getAttribute(attribute);
    }


    /**
     * Called to allow a tag handler to match provider change events back to a node.
     *
     * A tag handler should NOT do the processing of the change events here. However this method does give an opportunity
     * to affect attributes based on events. The tag handler should mark any attribute changes here as requiring a re-render.
     *
     * @see #handleAmxEvent(Node, String, Object, String, AMXEvent)
     */
    public void attributesAffected(Node node, Map<String, Object> attributes, List<ProviderChangeEvent> providerChanges) {
    }

    /**
     * Whether this node supports provider change events. This can be used to hint to processor to send change events
     * automatically to the node.
     *
     * Defaults to false.
     */
    public boolean supportsProviderChangeEvents(Node node) {
        return false;
    }

    /**
     * Called to let the node handle an amx event. This can be used to hint to a node handler of an event that was fired client
     * side to be handled by a UI component.
     */
    public String handleAmxEvent(Node node, String attributeName, Object newAttributeValue, String eventName,
                                 AMXEvent event) {
        return null;
    }

    /**
     * Called to let the node handle an amx event.
     */
    public void handleAmxEvent(Node node, String eventName, AMXEvent event) {
    }


    /**
     * Called when a node is removed, letting you do any cleanup that needs to happen
     * for the node being removed.
     */
    public void nodeRemoved(Node node) {
    }

    /**
     * Returns an iterable object containing the keys of the node that represent the stamps of the node. Most
     * tag handlers can just return the node keys directly. Some more complicated tag handlers may need to do
     * additional logic to determine which keys, and how if any, they are sorted.
     *
     * @return iterable object containing the keys of the stamped children
     */
    public Iterable<Object> getOrderedStampKeys(Node node) {
        // The default is the node's own child key order; override this when stamps must be ordered
        // differently.
        return node.getChildrenKeys();
    }

    /**
     * Called on a node to perform any validation logic.
     */
    public void validate(Node node) throws AdfException {
    }

    /**
     * Queues a runnable on the task executor of the given feature.
     */
    protected void queueRunnable(String featureId, Runnable runnable) {
        // The executor is looked up by the given feature id on every call, so the runnable goes to
        // that feature's executor.
        UtilityFactory.getInstance().getTaskExecutor(featureId).queueRunnable(runnable);
    }

}
