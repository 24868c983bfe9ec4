package oracle.maf.impl.amx.taghandler;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.MessageUtils;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.taghandler.UITagHandler;

/**
 * Handler for listItem that derives the item's divider value from the ancestor listView's var and
 * dividerAttribute, and re-creates the item when that value changes.
 */
public class ListItemTagHandler extends UITagHandler {
    /** The attribute where the computed divider value of the listItem is stored */
    private static final String _DIVIDER_ATTRIBUTE_VALUE = "_dividerValue";
    /** The attribute where the full value of the expression assigned to the listItem's 
     * dividerAttribute is stored */
    private static final String _FULL_DIVIDER_ATTRIBUTE_VALUE = "_fullDividerValue";
    /** The attribute where we store whether the error message has been shown for an 
     * invalid dividerAttribute */
    private static final String _INVALID_DIVIDER_ATTR_ERROR_SHOWN = "_invalidDividerAttributeErrorShown";

    @Override
    public boolean shouldSerializeAttribute(Node node, 
                                            String attributeName) {
        // The full divider value stays on this side; only the computed _dividerValue is sent.
        return !_FULL_DIVIDER_ATTRIBUTE_VALUE.equals(attributeName) && 
            super.shouldSerializeAttribute(node, attributeName);
    }

    @Override
    protected void initializeAttributes(final Node node) {
        super.initializeAttributes(node);
        // A listItem with no listView ancestor gets no divider attributes at all.
        final Node listViewNode = _getListViewNode(node);

        if (listViewNode != null) {
            _setDividerAttributeValue(listViewNode, node);

        }

    }

    @Override
    public void attributesAffected(final Node node, 
                                   final Map<String, Object> attributes, 
                                   final List<ProviderChangeEvent> providerChanges) {
        super.attributesAffected(node, attributes, providerChanges);
        //Did we get markAttributeAsChanged(_FULL_DIVIDER_ATTRIBUTE_VALUE)?
        //In this case, we update the listItem to force the listView to re-stamp
        //with the correct divider value.
        if (attributes.containsKey(_FULL_DIVIDER_ATTRIBUTE_VALUE)) {
            String oldDividerValue = (String)node.getAttribute(_DIVIDER_ATTRIBUTE_VALUE);
            String fullValue = (String)node.getAttribute(_FULL_DIVIDER_ATTRIBUTE_VALUE);
            Node listViewNode = _getListViewNode(node);
            
            // Only the computed values are compared, so in firstLetter mode a change from "Apple"
            // to "Avocado" gives "A" both times and the item is kept as is.
            String newDividerValue = _getDividerValue(listViewNode, fullValue);
            //check if the generated divider has changed
            if (!Objects.equals(oldDividerValue, newDividerValue)) {
                //the divider value has changed. So force an update by deleting
                //and re-creating
                Node parent = node.getParent();
                // The parent is read before removal; the other arguments are read from the removed
                // node. The new node runs initializeAttributes and so picks up the new divider.
                node.remove();
                //re-create the node.
                NodeFactory.getInstance().createNode(parent, 
                                                     node.getRenderingParent(), 
                                                     node.getFacetName(), 
                                                     node.getTag(), 
                                                     node.getKey(), 
                                                     node.getFeatureId(), 
                                                     node.getElVariableMap());
            }
        }

    }

    /**
     * Builds "#{var.dividerAttribute}" from the listView; var "row" and dividerAttribute " name "
     * give "#{row.name}". When var is null or dividerAttribute is null or blank, any stale
     * _dividerValue is removed instead.
     */
    private void _setDividerAttributeValue(final Node listViewNode, final Node listItemNode) {
        // Get the current var
        final String var = (String)listViewNode.getAttribute("var");
        // Treat whitespace values as null
        String dividerAttribute = (String)listViewNode.getAttribute("dividerAttribute");
        if (dividerAttribute != null) {
            dividerAttribute = dividerAttribute.trim();
        }
        if ((var != null) && (dividerAttribute != null) && 
            (!dividerAttribute.isEmpty())) {
            final MafElContext elContext = 
                EmbeddedFeatureContextManager.getInstance().getMafELContext();
            final ValueExpression vExpr = 
                listItemNode.createValueExpression(elContext, 
                                                   String.format("#{%s.%s}", 
                                                                 var, 
                                                                 dividerAttribute));

            try {
                // Evaluating here is what raises PropertyNotFoundException when the row has no
                // such property, so _dividerValue is only set after a successful evaluation.
                listItemNode.initializeAttribute(elContext, _FULL_DIVIDER_ATTRIBUTE_VALUE, 
                                                 vExpr);
                listItemNode.setAttribute(_DIVIDER_ATTRIBUTE_VALUE, 
                                          _getDividerValue(listViewNode, 
                                                           listItemNode.getAttribute(_FULL_DIVIDER_ATTRIBUTE_VALUE)));
            } catch (PropertyNotFoundException ex) {
                //if we aren't in an invalid state, then post an error message
                if (!Boolean.TRUE.equals(listViewNode.getAttribute(_INVALID_DIVIDER_ATTR_ERROR_SHOWN))) {
                    // The flag lives on the listView, so the message is posted once per listView
                    // rather than once per item.
                    MessageUtils.sendMessage(MessageUtils.Severity.SEVERE, 
                                             Utility.getResourceString("oracle.adfmf.resource.AMXInfoBundle", 
                                                                       "ADF-MF-40051",
                                                                       new Object[] { dividerAttribute }));
                    listViewNode.setAttribute(_INVALID_DIVIDER_ATTR_ERROR_SHOWN, 
                                              Boolean.TRUE);
                    Trace.log(Utility.AMXLogger, Level.FINE, 
                              ListItemTagHandler.class, "_setDividerAttributeValue", 
                              ex);
                }
            }
        } else {
            listItemNode.removeAttributeValue(_DIVIDER_ATTRIBUTE_VALUE);
        }
    }

    /**
     * Computes the divider value of a listItem from its divider attribute value
     * @param listViewNode The listView ancestor node
     * @param dividerAttributeValue The attribute value of the current listItem's dividerAttribute field
     * @return The divider value
     */
    private String _getDividerValue(final Node listViewNode, 
                                    final Object dividerAttributeValue) {
        // Only firstLetter mode maps the value to a letter; in any other mode the divider is the
        // value's string form, and null stays null.
        if (dividerAttributeValue != null && 
            "firstLetter".equals(listViewNode.getAttribute("dividerMode"))) {
            // Uppercased to match the resource strings, which are uppercased when loaded.
            if (dividerAttributeValue.toString().isEmpty()) {
                return _OTHER_LETTER_CHAR;
            }
            char character = 
                Character.toUpperCase(dividerAttributeValue.toString().charAt(0));

            //if the first character is a defined divider option, return it
            if (_INDEX_STRING.indexOf(character) > -1) {
                return Character.toString(character);
            }

            // if not, take an accent letter into account
            // and find the letter that it maps to.
            int index = _ACCENT_MAP.indexOf(character);
            // A match at position 0 is not treated as found and falls through to the other letter.
            if (index > 0) {
                // walk back to the pipe that starts the entry the char is in;
                // the character right after that pipe is the letter used for
                // the divider
                while (_ACCENT_MAP.charAt(index) != '|' && _ACCENT_MAP.charAt(--index) != '|') {
                    // When the character itself directly follows the pipe, the loop ends on its
                    // first step and the character is returned unchanged.
                    character = _ACCENT_MAP.charAt(index);
                }

                return Character.toString(character);
            }
            //we don't know what it is, so just return the other letter
            return _OTHER_LETTER_CHAR;
        }
        return dividerAttributeValue == null ? null : 
               dividerAttributeValue.toString();
    }

    private Node _getListViewNode(final Node listItemNode) {
        //find the listView node ancestor
        Node listViewNode = 
            listItemNode.findAncestor("http://xmlns.oracle.com/adf/mf/amx", 
                                      "listView");
        return listViewNode;

    }
    
    /**
     * The resource strings are loaded and uppercased once, when the class initializes.
     */
    private static final String _INDEX_STRING =
        Utility.getResourceString("oracle.adfmf.resource.AMXInfoBundle","ADF-MF-40048").toUpperCase();

    //Other entry letter 
    private static final String _OTHER_LETTER_CHAR =
        Utility.getResourceString("oracle.adfmf.resource.AMXInfoBundle","ADF-MF-40050").toUpperCase();
    //pipe delimited map of accent characters to the letters they map to
    private static final String _ACCENT_MAP =
        Utility.getResourceString("oracle.adfmf.resource.AMXInfoBundle","ADF-MF-40049").toUpperCase();
}
