package oracle.maf.impl.amx;

import oracle.adfmf.framework.exception.AdfException;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeVisitContext;
import oracle.maf.api.amx.VisitResult;

/**
 * Validates a node and its rendered descendants through their tag handlers.
 */
public class Validation {

    private Validation() {
    }

    /**
     * @return true when every rendered node of the subtree is valid
     * @throws AdfException the failure of the first invalid node (e.g. a required value missing)
     */
    public static boolean validate(Node node) throws AdfException {
        node.visit(NodeVisitContext.visitAll(), (context, target) -> {
            if (!target.isRendered()) {
                return VisitResult.REJECT;
            }
            target.validate();
            return VisitResult.ACCEPT;
        });
        return true;
    }
}
