package oracle.adfmf.container.metadata.shell.feature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.container.metadata.shell.feature.constraint.ConstraintDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A feature element of a FAR's META-INF/maf-feature.xml: attributes id, name, icon, image,
 * listener-class, vendor, version, credentials, securityEnabled; children content, constraints
 * and property@name,@value.
 */
public class FeatureDefinition extends XmlAnyDefinition {

    public FeatureDefinition(XmlAnyDefinition any) {
        super(any);
    }

    public String getId() {
        return getAttributeStringValue("id");
    }

    public String getName() {
        return getAttributeStringValue("name");
    }

    public String getIcon() {
        return getAttributeStringValue("icon");
    }

    public String getImage() {
        return getAttributeStringValue("image");
    }

    public String getListenerClass() {
        return getAttributeStringValue("listener-class");
    }

    public String getVendor() {
        return getAttributeStringValue("vendor");
    }

    public String getVersion() {
        return getAttributeStringValue("version");
    }

    /**
     * @return "true" when the feature needs a signed-in user.
     */
    public String getSecurityEnablement() {
        return getAttributeStringValue("securityEnabled");
    }

    /**
     * @return the first content element, or null.
     */
    public ContentDefinition findContentDefinition() {
        XmlAnyDefinition content = getChildDefinition("content");
        return content == null ? null : new ContentDefinition(content);
    }

    public List<ConstraintDefinition> getConstraints() {
        return ConstraintDefinition.getConstraints(this);
    }

    public Map<String, String> getProperties() {
        Map<String, String> props = new HashMap<String, String>();
        for (Object o : getChildDefinitions("property")) {
            XmlAnyDefinition p = (XmlAnyDefinition)o;
            props.put(p.getAttributeStringValue("name"), p.getAttributeStringValue("value"));
        }
        return props;
    }

    /**
     * @return the name of the FAR folder the feature was read from.
     */
    public String getFARDir() {
        return _farDir;
    }

    public void setFARDir(String farDir) {
        _farDir = farDir;
    }

    /**
     * @return the absolute path of the FAR folder.
     */
    public String getFARRoot() {
        return Utility.getStorageLocations().getFarDirectory() + "/" + _farDir;
    }

    /**
     * @return the public_html folder, relative to the application root.
     */
    public String getPublicHtmlDir() {
        return "FARs/" + _farDir + "/" + getPublicHtmlDirRelativeToFAR();
    }

    public String getPublicHtmlDirRelativeToFAR() {
        return "public_html";
    }

    private String _farDir;
}
