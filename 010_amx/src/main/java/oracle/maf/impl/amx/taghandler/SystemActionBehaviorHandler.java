package oracle.maf.impl.amx.taghandler;

import java.util.Objects;

import javax.el.MethodExpression;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.metadata.ActionDefinition;
import oracle.maf.api.amx.metadata.EventDefinition;
import oracle.maf.api.amx.metadata.TagDefinition;
import oracle.maf.api.amx.taghandler.GenericTagHandler;

/**
 * Handler for amx:systemActionBehavior
 */
public class SystemActionBehaviorHandler extends GenericTagHandler {
    public SystemActionBehaviorHandler() {
        super();
    }

    /**
     * Handle the amx:systemActionBehavior definition:
     * 
     * - The listeners of all event definitions in the tag metadata matching the
     *   event name are invoked with the event
     * - For an ActionEvent, the method expression of the attribute named by the
     *   TagDefinition's ActionDefinition is invoked
     * - The returned outcome is returned
     */
    public String handleAmxEvent(Node node, String attributeName,
                                 Object newAttributeValue,
                                 String eventName, AMXEvent event) {
        TagDefinition tagDef =
            node.getTag().getTagDefinition();
        MafElContext context =
            EmbeddedFeatureContextManager.getInstance().getMafELContext();

        // Invoke the listeners defined for this event
        for (EventDefinition eventDef : tagDef.getEvents()) {
            if (eventName.equals(eventDef.getEventName())) {
                MethodExpression method =
                    node.getMethodExpression(eventDef.getAttributeName());
                if (method != null) {
                    // TODO:  Handle more than a single parameter
                    Class<?>[] paramTypes = eventDef.getParameterTypes();
                    // A listener is skipped without error unless it takes exactly one parameter
                    // and that parameter's type accepts this event.
                    if (paramTypes.length == 1 && paramTypes[0].isInstance(event)) {
                        method.invoke(context, new Object[] { event });
                    }
                }
            }
        }

        // If an ActionEvent, invoke the action method expression and return the outcome.
        if (event instanceof ActionEvent) {
            ActionDefinition actionDef = tagDef.getActionDefinition();
            if (actionDef != null) {
                MethodExpression action =
                    node.getMethodExpression(actionDef.getAttributeName());
                if (action != null) {
                    Object result = action.invoke(context, new Object[] { });
                    // A null result gives no outcome (null), not the string "null".
                    return Objects.toString(result, null);
                }
            }
        }
            
        // Reached for non-action events, a tag with no action definition, or an unbound action
        // attribute.
        return null;
    } /* handleAmxEvent */
}
