/*
 * Handles a navigation drag behavior tag; its only override runs the tag's action method for an
 * ActionEvent and returns the outcome as a string, leaving everything else to the generic handler.
 */
package oracle.maf.impl.amx.taghandler;

import java.util.Objects;

import javax.el.MethodExpression;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.metadata.ActionDefinition;
import oracle.maf.api.amx.metadata.TagDefinition;
import oracle.maf.api.amx.taghandler.GenericTagHandler;

public class NavigationDragBehaviorTagHandler extends GenericTagHandler {

    /**
     * Only an ActionEvent runs the tag's action method, with no arguments; its result is returned
     * as a string (null when it is null). Any other event, or no action, returns null.
     */
    @Override
    public String handleAmxEvent(final Node node, 
                                 final String attributeName, 
                                 final Object newAttributeValue, 
                                 final String eventName, 
                                 final AMXEvent event) {
        // The tag definition and EL context are fetched for every event, including those that end
        // up returning null.
        final TagDefinition tagDef = node.getTag().getTagDefinition();
        final MafElContext elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        if (event instanceof ActionEvent) {
            final ActionDefinition actionDef =
                tagDef.getActionDefinition();
            if (actionDef != null) {
                // The method expression is looked up under the attribute name given by the action
                // definition, not a fixed name.
                final MethodExpression action =
                    node.getMethodExpression(actionDef.getAttributeName());
                if (action != null) {

                    try {
                        // An empty argument array means the bound method must take no parameters;
                        // a String outcome comes back unchanged.
                        final Object result = action.invoke(elContext, 
                                                            new Object[0]);
                        return Objects.toString(result, null);
                    } catch (Throwable ex) {
                        throw ex;
                    }
                }
            }
        }
        return null;
    }
    
}
