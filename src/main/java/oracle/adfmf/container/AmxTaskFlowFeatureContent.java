package oracle.adfmf.container;

/**
 * Feature content that is an AMX task flow.
 */
public class AmxTaskFlowFeatureContent extends FeatureContent {
}
