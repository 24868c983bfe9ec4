package oracle.maf.impl.containerization;

/**
 * Gives the one containerization platform of the application.
 */
public class ContainerizationPlatformFactory {

    private ContainerizationPlatformFactory() {
    }

    public static ContainerizationPlatform getContainerizationPlatform() {
        return _sInstance;
    }

    private static final ContainerizationPlatform _sInstance = new ContainerizationPlatform();
}
