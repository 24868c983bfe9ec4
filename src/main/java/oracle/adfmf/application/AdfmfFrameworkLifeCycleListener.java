package oracle.adfmf.application;

/**
 * Framework-level application lifecycle listener; it also hears the init and cleanup states.
 * Extra listeners are found through META-INF/services.
 */
public interface AdfmfFrameworkLifeCycleListener extends LifeCycleListener {
    void init();

    void cleanup();
}
