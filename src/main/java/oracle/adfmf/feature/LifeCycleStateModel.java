package oracle.adfmf.feature;

import oracle.adfmf.util.BasicStateModel;

/**
 * Feature lifecycle: 0 initialized, 1 pre-activated, 2 activated, 3 deactivated, 4 released,
 * 5 before restart, 6 after restart. A transition into state i calls FEATURE_LIFECYCLE_METHODS[i]
 * on every registered listener that has it.
 */
public class LifeCycleStateModel extends BasicStateModel {
    public static final String[] FEATURE_LIFECYCLE_STATE_NAMES =
    { "INITIALIZED", "PRE_ACTIVATED", "ACTIVATED", "DEACTIVATED", "RELEASED", "BEFORE_RESTART",
      "AFTER_RESTART" };

    public static final String[] FEATURE_LIFECYCLE_METHODS =
    { "init", "preActivate", "activate", "deactivate", "cleanup", "beforeRestart", "afterRestart" };

    public LifeCycleStateModel() {
        super(FEATURE_LIFECYCLE_STATE_NAMES, FEATURE_LIFECYCLE_METHODS);
    }

    @Override
    protected boolean validTransition(int nextState) {
        return nextState >= 0 && nextState < FEATURE_LIFECYCLE_STATE_NAMES.length;
    }
}
