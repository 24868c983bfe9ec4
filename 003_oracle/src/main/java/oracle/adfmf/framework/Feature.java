package oracle.adfmf.framework;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.AdfmfConfigDefinition;

public class Feature extends Scope {
    @SuppressWarnings("compatibility:8661817507610059111")
    private static final long serialVersionUID = 1L;
    private static final String dataControlContextDepth = "dataControlContextDepth";
    private static final String maximumDataControlContextDept = "maximumDataControlContextDepth";

    /**
     * Depth starts at 0. The maximum is read from the configuration once, when the feature is
     * created.
     */
    public Feature() {
        super("feature");
        this.put(dataControlContextDepth,
                 new Integer(0), false);
        AdfmfConfigDefinition mafConfig = ContainerMetaDataManager.getAdfmfConfigDefinition();
        this.put(maximumDataControlContextDept,
                 new Integer(mafConfig.getMaximumDataControlContextDepth()), false);
    }
    
    /**
     * Calls with two arguments store nothing and return null. Only the three-argument put changes
     * values.
     */
    public Object put(Object key, Object value) {
        // the two-argument put is ignored; values are set through the three-argument put
        return null;
    }

    /**
     * This api is only to be used by the framework.
     * @param newValue
     */
    public void updateDataControlStackDepth(int newValue) {
        // Uses true as the third argument, unlike the constructor's false.
        this.put(dataControlContextDepth, new Integer(newValue), true);
    }
}
