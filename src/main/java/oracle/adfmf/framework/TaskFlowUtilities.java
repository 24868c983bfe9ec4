package oracle.adfmf.framework;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Page-flow scope handling for task flow calls and returns in the current feature.
 */
public class TaskFlowUtilities {
    private TaskFlowUtilities() {
    }

    /**
     * A task flow call: optionally gives the called flow a new page-flow scope and a new view scope.
     */
    public static void handleTaskFlowCall(boolean pushPageFlowScope, boolean resetViewScope) {
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        if (pushPageFlowScope)
            efc.pushPageFlowScope();
        if (resetViewScope)
            efc.resetViewScope();
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, TaskFlowUtilities.class, "handleTaskFlowCall",
                      "Task flow call in feature {0}", new Object[] { efc.getId() });
    }

    /**
     * A task flow return: optionally drops the returning flow's page-flow scope and the view scope.
     */
    public static void handleTaskFlowReturn(boolean popPageFlowScope, boolean resetViewScope) {
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        if (popPageFlowScope) {
            PageFlowScope pfs = efc.popPageFlowScope();
            if (pfs != null)
                pfs.clear();
        }
        if (resetViewScope)
            efc.resetViewScope();
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, TaskFlowUtilities.class, "handleTaskFlowReturn",
                      "Task flow return in feature {0}", new Object[] { efc.getId() });
    }
}
