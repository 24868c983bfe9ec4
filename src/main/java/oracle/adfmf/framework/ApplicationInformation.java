package oracle.adfmf.framework;

import java.util.List;

/**
 * Read-only view of the application descriptor; setters live in ApplicationInformationImpl.
 */
public interface ApplicationInformation {
    String getId();

    String getName();

    String getVersion();

    String getListenerClass();

    String getDefaultFeature();

    List getFeatures();

    String[] getAllFeatureIds();

    String[] getAllFeatureNames();

    boolean isLegacyBack();

    String getFullscreenLayout();

    String getAmxTagHandling();
}
