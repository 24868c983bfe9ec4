package oracle.adfmf.framework;

/**
 * #{pageFlowScope}: one per task flow call on a feature's page-flow stack.
 */
public class PageFlowScope extends ManagedBeanAwareScope {
    private static final long serialVersionUID = 1L;

    public PageFlowScope() {
        super("pageFlowScope");
    }
}
