package oracle.maf.api.feature;

import oracle.adfmf.feature.LifeCycleListener;

/**
 * Feature lifecycle listener with additional callbacks that are
 * notified around a feature update restart.
 */

public interface FeatureLifeCycleListener extends LifeCycleListener {
    /**
     * beforeRestart — notifies listeners that the application will be restarted.
     */
    default void beforeRestart() {
    }

    /**
     * afterRestart — notifies listeners that the restart has taken place.
     */
    default void afterRestart() {
    }
}
