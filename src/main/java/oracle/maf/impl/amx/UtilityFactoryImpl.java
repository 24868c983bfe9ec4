package oracle.maf.impl.amx;

import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.TaskExecutor;
import oracle.maf.api.amx.UtilityFactory;
import oracle.maf.api.amx.View;
import oracle.maf.api.amx.metadata.TagLibraryFactory;
import oracle.maf.impl.amx.metadata.TagLibraryFactoryImpl;

/**
 * The provider of the AMX objects of a feature, found through ServiceLoader
 * (META-INF/services/oracle.maf.api.amx.UtilityFactory).
 */
public class UtilityFactoryImpl extends UtilityFactory {

    public UtilityFactoryImpl() {
    }

    @Override
    public View getView(String featureId) {
        return ViewImpl.getInstance(featureId);
    }

    @Override
    public NodeFactory getNodeFactory() {
        return _nodeFactory;
    }

    @Override
    public TagLibraryFactory getTagLibraryFactory() {
        return _tagLibraryFactory;
    }

    /**
     * Runnables queued for a feature run on the change tracker of its current view.
     */
    @Override
    public TaskExecutor getTaskExecutor(String featureId) {
        return ViewImpl.getNodeChangesTracker(featureId);
    }

    private final NodeFactory _nodeFactory = new NodeFactoryImpl();
    private final TagLibraryFactory _tagLibraryFactory = new TagLibraryFactoryImpl();
}
