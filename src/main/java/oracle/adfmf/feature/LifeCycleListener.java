package oracle.adfmf.feature;

/**
 * Feature lifecycle listener named by the listener-class attribute of a feature.
 */
public interface LifeCycleListener {
    void activate();

    void deactivate();
}
