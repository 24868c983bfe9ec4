package oracle.adfmf.container;

/**
 * Feature content that is an AMX page.
 */
public class AmxViewFeatureContent extends FeatureContent {
}
