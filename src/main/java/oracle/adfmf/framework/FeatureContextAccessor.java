package oracle.adfmf.framework;

/**
 * What a request handler may see of the context it runs in.
 */
public interface FeatureContextAccessor {
    AdfChannel getAdfChannel();

    String getName();

    boolean isAvailable();
}
