/*
 * Copies a value between two EL expressions when the listener's filtered AMX event fires. The from
 * expression is read and its value is written through the to expression, both in the embedded
 * feature's MAF EL context.
 */
package oracle.maf.impl.amx.taghandler;

import javax.el.ValueExpression;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.locks.GlobalLocks;
import oracle.maf.api.amx.Node;

/**
 * Handles "from" and "to" attributes in addition to "actionListener".
 */
public class SetPropertyListenerTagHandler extends BaseActionListenerHandler {
    public SetPropertyListenerTagHandler() {
        super();
    }

    @Override
    public void handleFilteredAmxEvent(Node node,
                                       String eventName,
                                       AMXEvent event) {
        ValueExpression from = node.getAttributeExpression("from");
        ValueExpression to =
            node.getAttributeExpression("to");

        MafElContext context =
        EmbeddedFeatureContextManager.getInstance().getMafELContext();
        
        // Nothing is copied unless both from and to are set.
        if ((from != null) && (to != null)) {
            // The read and the write happen under the named global lock. It is released in
            // finally, so an exception from either expression does not leave it held.
            GlobalLocks.getLock("ELandDCEGlobalLock");

            try {
                Object value = from.getValue(context);
                to.setValue(context, value);
            } finally {
                GlobalLocks.releaseLock("ELandDCEGlobalLock");
            }
        }
    }
}
