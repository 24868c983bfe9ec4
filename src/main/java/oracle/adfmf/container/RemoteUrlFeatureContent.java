package oracle.adfmf.container;

/**
 * Feature content that is a remote URL.
 */
public class RemoteUrlFeatureContent extends FeatureContent {
}
