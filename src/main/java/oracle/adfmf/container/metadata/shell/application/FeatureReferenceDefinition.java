package oracle.adfmf.container.metadata.shell.application;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A featureReference element of adfmf-application.xml: refId, nativeAccess, showOnNavigationBar,
 * showOnSpringboard, and its position among the references.
 */
public class FeatureReferenceDefinition extends XmlAnyDefinition {

    /**
     * @param any The featureReference element.
     * @param index The channel index the feature gets.
     */
    public FeatureReferenceDefinition(XmlAnyDefinition any, int index) {
        super(any);
        _index = index;
    }

    public String getRefId() {
        return getAttributeStringValue("refId");
    }

    public int getIndex() {
        return _index;
    }

    public boolean hasNativeAccess() {
        return getAttributeBooleanValue("nativeAccess", false);
    }

    public boolean isShowOnNavigationBar() {
        return getAttributeBooleanValue("showOnNavigationBar", true);
    }

    public boolean isShowOnSpringBoard() {
        return getAttributeBooleanValue("showOnSpringboard", true);
    }

    private final int _index;
}
