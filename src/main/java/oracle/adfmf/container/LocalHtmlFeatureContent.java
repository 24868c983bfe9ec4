package oracle.adfmf.container;

/**
 * Feature content that is a local HTML page.
 */
public class LocalHtmlFeatureContent extends FeatureContent {
}
