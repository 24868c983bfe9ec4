/*
 * Read-only contract describing one feature: its identity and position, display assets,
 * directories, credential settings, access and visibility flags, content, and a map of extra
 * string properties. It declares only getters, so values are set through an implementing class.
 */
package oracle.adfmf.framework;

import java.util.Map;

import oracle.adfmf.container.FeatureContent;

public interface FeatureInformation
{
    public String getCredentialType();
    public boolean isAvailable();
    public String getCredentialStoreKey();
    public String getFarDirectory();
    public String getFarRootDirectory();
    public String getIcon();
    public String getId();
    public String getImage();
    public int getIndex();
    public String getListenerClass();
    public int getLoginFeatureType();
    public String getName();
    public String getPublicHtmlDir();
    public boolean isShowOnNavigationBar();
    public boolean isShowOnSpringBoard();
    public boolean isNativeAccess();
    public boolean isDeviceAccess();
    public FeatureContent getFeatureContent();
    public String getVendor();
    public String getVersion();
    public boolean isFrameworkFeature();
    public Map<String,String> getProperties();
}
