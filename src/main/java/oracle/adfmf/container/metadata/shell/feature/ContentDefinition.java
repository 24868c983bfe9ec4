/*
 * Reads the content child elements of a feature. The content type is decided by which child
 * element is present, checked in the order amx, localHTML, remoteURL. getLocation works out the
 * type again on each call and reads the attribute that matches it. The include and parameter lists
 * are built fresh on every call.
 */
package oracle.adfmf.container.metadata.shell.feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The content element of a feature: one of amx@file (a page, or a task flow "file.xml#id"),
 * localHTML@url or remoteURL@connection, plus includes/include@file, parameter@name,@value and
 * the showNavigationButtons attribute.
 */
public class ContentDefinition extends XmlAnyDefinition {

    public static final int LOCAL_HTML = 0;
    public static final int REMOTE_URL = 1;
    public static final int AMX_VIEW = 3;
    public static final int AMX_TASK_FLOW = 4;

    public ContentDefinition(XmlAnyDefinition any) {
        super(any);
    }

    /**
     * @return the content type, or -1 if the content names none.
     */
    public int getViewGroupType() {
        XmlAnyDefinition amx = getChildDefinition("amx");
        if (amx != null) {
            String file = amx.getAttributeStringValue("file");
            // A file ending in ".amx" is a page, such as "home.amx"; anything else, including
            // "flow.xml#flow" or a missing file, is a task flow.
            return (file != null && file.endsWith(".amx")) ? AMX_VIEW : AMX_TASK_FLOW;
        }
        // Checked only when there is no amx child, so amx wins when both are present.
        if (getChildDefinition("localHTML") != null) {
            return LOCAL_HTML;
        }
        if (getChildDefinition("remoteURL") != null) {
            return REMOTE_URL;
        }
        return -1;
    }

    /**
     * @return the page, task flow or URL; for remote content the connection name.
     */
    public String getLocation() {
        switch (getViewGroupType()) {
        case AMX_VIEW:
        case AMX_TASK_FLOW:
            // For a task flow this is the whole file attribute, fragment included.
            return getChildDefinition("amx").getAttributeStringValue("file");
        case LOCAL_HTML:
            return getChildDefinition("localHTML").getAttributeStringValue("url");
        case REMOTE_URL:
            return getChildDefinition("remoteURL").getAttributeStringValue("connection");
        default:
            return null;
        }
    }

    public List<String> getIncludesFiles() {
        List<String> files = new ArrayList<String>();
        XmlAnyDefinition includes = getChildDefinition("includes");
        if (includes != null) {
            // Each include adds its file attribute, which may be null; the result is empty, never
            // null, when there is no includes element.
            for (Object o : includes.getChildDefinitions("include")) {
                files.add(((XmlAnyDefinition)o).getAttributeStringValue("file"));
            }
        }
        return files;
    }

    public Map<String, String> getParameters() {
        Map<String, String> params = new HashMap<String, String>();
        for (Object o : getChildDefinitions("parameter")) {
            XmlAnyDefinition p = (XmlAnyDefinition)o;
            // A parameter name that appears twice keeps the value of the later element.
            params.put(p.getAttributeStringValue("name"), p.getAttributeStringValue("value"));
        }
        return params;
    }

    public boolean isShowNavigationButtons() {
        return getAttributeBooleanValue("showNavigationButtons", false);
    }
}
