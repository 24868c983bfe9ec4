package oracle.adfmf.application;

import oracle.adfmf.util.BasicStateModel;
import oracle.adfmf.util.StateModelCreationListener;

/**
 * Application lifecycle: 0 initialized, 1 started, 2 active, 3 inactive, 4 uninitialized, 5 stopped.
 * A transition into state i calls APPLICATION_LIFECYCLE_METHODS[i] on every registered listener.
 */
public class LifeCycleStateModel extends BasicStateModel {
    public static final String[] APPLICATION_LIFECYCLE_STATE_NAMES =
    { "INITIALIZED", "STARTED", "ACTIVE", "INACTIVE", "UNINITIALIZED", "STOPPED" };

    public static final String[] APPLICATION_LIFECYCLE_METHODS =
    { "init", "start", "activate", "deactivate", "stop", "cleanup" };

    public LifeCycleStateModel(StateModelCreationListener creationListener) {
        super(APPLICATION_LIFECYCLE_STATE_NAMES, APPLICATION_LIFECYCLE_METHODS, creationListener);
    }

    @Override
    protected boolean validTransition(int nextState) {
        return nextState >= 0 && nextState < APPLICATION_LIFECYCLE_STATE_NAMES.length;
    }
}
