package oracle.maf.api.amx.taghandler;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.el.MethodExpression;
import javax.el.MethodNotFoundException;
import javax.el.ValueExpression;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.metadata.ActionDefinition;
import oracle.maf.api.amx.metadata.AttributeDefinition;
import oracle.maf.api.amx.metadata.EventDefinition;
import oracle.maf.api.amx.metadata.TagDefinition;

/**
 * Base implementation of the <code>TagHandler</code> interface which provides implementations for some of the methods.
 * This class is intended to be used as the base class when implementing UI taghandlers.
 */
public class UITagHandler extends AbstractTagHandler {

    @Override
    protected void initializeAttributes(Node node) {
        super.initializeAttributes(node);
        // Runs after the base initialization, with false because this is a first pass and not a
        // change of the rendered attribute.
        initializeAttributes(node, false);

        // Update the validation tracker list
        TagDefinition tagDefinition = node.getTag().getTagDefinition();
        for (String attribute : tagDefinition.getAttributeNames()) {
            AttributeDefinition attrDef = tagDefinition.getAttribute(attribute);
            if (attrDef.isValidationSupported()) {
                ValueExpression vExpr = node.getAttributeExpression(attribute);
                if (vExpr != null) {
                    // Attributes that support validation and are bound to an expression are
                    // registered in the validation scope's unset list by their expression string.
                    EmbeddedFeatureContext.getInstance().getValidationScope()
                            .addToUnsetList(vExpr.getExpressionString());
                }
            }
        }
    }

    /**
     * Initialize the specified node's attributes.
     */
    protected void initializeAttributes(Node node, boolean renderedAttributeChanged) {
        // Do nothing
    }

    /**
     * Notifies the handling component that a set of attributes have been modified in the specified node.
     *
     * @param node the node whose attributes have been modified
     * @param attributes A set of the attribute names and values to be changed.
     */
    @Override
    public void attributesAffected(Node node, Map<String, Object> attributes,
                                   List<ProviderChangeEvent> providerChanges) {

        if (hasAttributeChanged(node, "rendered", attributes)) {

            // The rendered attribute must be handled specially because both
            // the handlers' isRendered methods and the node's children depend
            // on it.

            // Definition of the handler's tag
            TagDefinition tagDef = getTagDefinition(node.getTag());

            // Set of all the attribute names on this handler's tag minus
            // the id and rendered attributes.
            Set<String> nonIdAndRenderedAttributes = new HashSet<>();

            MafElContext elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();
            // Re-evaluate rendered first, because the isRendered check below depends on its new
            // value.
            node.initializeAttribute(elContext, "rendered");

            // id is kept as is and rendered has just been evaluated, so only the remaining
            // attributes are refreshed or dropped.
            for (String attr : tagDef.getAttributeNames()) {
                if (!attr.equals("id") && !attr.equals("rendered")) {
                    nonIdAndRenderedAttributes.add(attr);
                }
            }

            if (node.isRendered()) {
                node.initializeAttributes(elContext, nonIdAndRenderedAttributes);
                // Passes true so subclasses know the rendered attribute flipped; it runs after the
                // attributes are evaluated but before the children exist.
                initializeAttributes(node, true);
                createChildren(node);
            } else {
                // Not rendered: drop the attribute values and the children.
                for (String attributeName : nonIdAndRenderedAttributes) {
                    node.removeAttributeValue(attributeName);
                }
                node.removeAllChildren();
                // Called after the values and children are gone, so subclasses see the emptied
                // node.
                initializeAttributes(node, true);
            }
        } else {
            // Changes that do not touch rendered go through the base handling.
            super.attributesAffected(node, attributes, providerChanges);
        }
    }

    /**
     * Returns whether the rendered attribute is supported by this taghandler.
     *
     * @param node a node handled by this taghandler
     */
    @Override
    public boolean isRenderedAttributeSupported(Node node) {
        return true;
    }

    /**
     * Handle an AMX event in this component.
     *
     * @param node the node
     * @param attributeName if not null, the attribute to be set to <code>newAttributeValue</code>
     * @param newAttributeValue the new value of the attribute
     * @param eventName the name of the event
     * @param event the AMX event
     * @return the outcome of the action, or <code>null</code>
     */
    @Override
    public String handleAmxEvent(Node node, String attributeName, Object newAttributeValue, String eventName,
                                 AMXEvent event) {

        TagDefinition tagDef = node.getTag().getTagDefinition();
        MafElContext elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();

        if (attributeName != null) {
            ValueExpression vExpr = node.getAttributeExpression(attributeName);
            node.setAttribute(attributeName, newAttributeValue);
            // The new value is only written back through the expression when it is writable; a
            // read-only binding keeps just the node's own value.
            if (vExpr != null && !vExpr.isReadOnly(elContext)) {
                node.setAttribute(attributeName, newAttributeValue);
                vExpr.setValue(elContext, newAttributeValue);
            }
        }

        // The event reaches every child before this node's own listeners and action run.
        node.getChildren(null).forEach(child -> child.getTagHandler().handleAmxEvent(child, eventName, event));

        for (EventDefinition eventDef : tagDef.getEvents()) {
            // Every event definition whose name matches is invoked, so more than one listener may
            // fire.
            if (eventName.equals(eventDef.getEventName())) {
                _invokeListenerMethod(elContext, node, eventDef, event);
            }
        }
        // The action runs only for an ActionEvent named "action".
        if ((Object) event instanceof ActionEvent && "action".equals(eventName)) {
            ActionDefinition actionDef = tagDef.getActionDefinition();
            if (actionDef != null) {
                MethodExpression action = node.getMethodExpression(actionDef.getAttributeName());
                if (action != null) {
                    try {
                        Object result = action.invoke(elContext, new Object[] { });
                        // A null result gives no outcome (null), not the string "null".
                        return Objects.toString(result, null);
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }
        }
        // null means no action outcome was produced.
        return null;
    }

    private void _invokeListenerMethod(MafElContext elContext, Node node, EventDefinition eventDef, AMXEvent event) {
        MethodExpression method = node.getMethodExpression(eventDef.getAttributeName());
        if (method != null) {
            Class<?>[] paramTypes = eventDef.getParameterTypes();
            // A listener runs only when its definition declares exactly one parameter that accepts
            // this event; otherwise it is skipped without error.
            if (paramTypes.length == 1 && paramTypes[0].isInstance(event)) {
                try {
                    try {
                        method.invoke(elContext, new Object[] { event });
                    } catch (MethodNotFoundException ex) {
                        // Retry the expression as a method without arguments
                        String expressionString = method.getExpressionString();
                        // With no expression text there is nothing to retry, so the original
                        // failure propagates.
                        if (Utility.isEmpty(expressionString))
                            throw ex;
                        MethodExpression noArgsMethod =
                            node.createMethodExpression(elContext, expressionString, null, new Class<?>[] {});
                        try {
                            noArgsMethod.invoke(elContext, new Object[] { });
                        } catch (MethodNotFoundException innerEx) {
                            // If the no-argument form is also missing, the original one-argument
                            // failure is rethrown instead of the retry's.
                            throw ex;
                        }
                    }
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
    }

}
