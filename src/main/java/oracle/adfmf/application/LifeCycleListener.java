package oracle.adfmf.application;

/**
 * Application lifecycle listener named by the listener-class attribute of adfmf-application.xml.
 */
public interface LifeCycleListener {
    void start();

    void stop();

    void activate();

    void deactivate();
}
