package oracle.maf.api.amx;

/**
 * Runs work items on the processing loop of a view.
 */
public interface TaskExecutor {

    /**
     * Queues a runnable that runs the next time the changes of the view are processed.
     */
    void queueRunnable(Runnable runnable);
}
