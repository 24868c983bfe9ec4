/*
 * Keeps a panel splitter node showing one panelItem child, the one whose id matches the
 * selectedItem attribute, next to the stamped navigator facet. When the node's children are first
 * built, createChildren stamps the navigator, creates the chosen panelItem and writes its id back
 * to selectedItem. When selectedItem later changes on a rendered node, attributesAffected removes
 * the current panelItem node and creates the newly chosen one. _getSelectedTag picks the tag and
 * falls back to the first panelItem, and _updateSelectedItemIfNeeded keeps the attribute in step
 * with that pick.
 */
package oracle.maf.impl.amx.taghandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.taghandler.UITagHandler;

public class PanelSplitterTagHandler extends UITagHandler {
    public PanelSplitterTagHandler() {
        super();
    }
    
    @Override
    public void attributesAffected(Node node, Map<String, Object> map, List<ProviderChangeEvent> providerChangeEvents) {
        super.attributesAffected(node, map, providerChangeEvents);
        
        // Handle changes to selectedItem attribute
        if (node.isRendered() &&
            hasAttributeChanged(node, "selectedItem", map)) {
        
            // This is the prior value from the change map; when it is null, no node is swapped and
            // the attribute is not rewritten in this call.
            Object oldValue = map.get("selectedItem");
            Object selectedItem = node.getAttribute("selectedItem");
            
            if (oldValue != null) {
                // Find selected panelItem and add to stamped component
                Tag selected = _getSelectedTag(node);
                // selected is null only when the tag has no panelItem children, so the existing
                // child node is kept.
                if (selected != null) {
                    // Remove old node
                    Node child =
                        node.getChildren(null, null, "panelItem").findFirst().orElse(null);
                    if (child != null) {
                        node.removeChildOrFacet(child);
                    }
                    
                    // Create new child
                    NodeFactory.getInstance().createNode(node,
                                                         null,
                                                         selected,
                                                         null,
                                                         node.getFeatureId(),
                                                         null);
                }
                // Runs even when selected is null, but then does nothing.
                _updateSelectedItemIfNeeded(node, selectedItem, selected);
            }
        }
    }
    
    @Override
    protected void createChildren(Node node) {
        // The tag is chosen before the children are stamped, so the same selectedItem value drives
        // both the created node and the write-back below.
        Tag selected = _getSelectedTag(node);
        
        // Create stamped component
        createStampedChildren(node,
                              null,
                              false,
                              Collections.singleton("navigator"),
                              null,
                              null);
        // With no panelItem children, only the stamped navigator is created and selectedItem is
        // left as it is.
        if (selected != null) {
            // Create selected panelItem
            NodeFactory.getInstance().createNode(node,
                                                 null,
                                                 selected,
                                                 null,
                                                 node.getFeatureId(),
                                                 null);
                                                 
            // Update selected attribute
            Object selectedItem = node.getAttribute("selectedItem");
            _updateSelectedItemIfNeeded(node, selectedItem, selected);
        }
    }
    
    /**
     * selectedItem must hold a String or null, since it is cast. Example: with panelItem ids p1
     * and p2, "p2" yields p2, "p3" matches none so the fallback yields p1, and null lets the
     * filter accept p1 directly; a tag with no panelItem children yields null.
     */
    private Tag _getSelectedTag(Node node) {
        String selected = (String) node.getAttribute("selectedItem");
        Optional<Tag> tagResult =
            node.getTag()
                .findChildren("http://xmlns.oracle.com/adf/mf/amx", "panelItem")
                .filter(childTag -> (selected == null || selected.equals(childTag.getAttribute("id"))))
                .findFirst();
        if (!tagResult.isPresent()) {
            tagResult = node.getTag().findChildren("http://xmlns.oracle.com/adf/mf/amx", "panelItem").findFirst();
        }

        return tagResult.orElse(null);
    }

    private void _updateSelectedItemIfNeeded(Node node,
                                             Object selectedItem,
                                             Tag selected) {
        // The id is written only when it differs from the current value, so a matching selection
        // causes no attribute set; a null tag leaves the attribute untouched.
        if (selected != null) {
            String selectedId = selected.getAttribute("id");
            if (!Objects.equals(selectedId, selectedItem)) {
                node.setAttribute("selectedItem", selectedId);
            }
        }
    }
}
