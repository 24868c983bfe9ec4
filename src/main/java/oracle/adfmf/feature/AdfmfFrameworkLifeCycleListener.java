package oracle.adfmf.feature;

/**
 * Framework-level feature listener; it also hears the initialize and release states.
 */
public interface AdfmfFrameworkLifeCycleListener extends LifeCycleListener {
    void init();

    void cleanup();
}
