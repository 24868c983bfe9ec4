package oracle.adfmf.container;

import java.util.List;
import java.util.Map;

/**
 * What a feature shows: its location (page, task flow, local or remote URL), the files it
 * includes, its parameters and whether navigation buttons are shown.
 */
public abstract class FeatureContent {

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getIncludesFiles() {
        return includesFiles;
    }

    public void setIncludesFiles(List<String> includesFiles) {
        this.includesFiles = includesFiles;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public boolean isShowNavigationButtons() {
        return showNavigationButtons;
    }

    public void setShowNavigationButtons(boolean showNavigationButtons) {
        this.showNavigationButtons = showNavigationButtons;
    }

    protected String location;
    protected List<String> includesFiles;
    protected Map<String, String> parameters;
    protected boolean showNavigationButtons;
}
