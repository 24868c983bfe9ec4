package oracle.adfmf.framework;

import java.util.List;

/**
 * 
 * The Application Information provides important configuration information for
 * the mobile application.
 *
 */
public class ApplicationInformationImpl implements ApplicationInformation {

  /**
   * Instantiates a new Application Information.
   */
  public ApplicationInformationImpl() {
  }

  /**
   * @return a list of the ids of the Feature Definitions in the adfmf-application.xml file.
   */
  public String[] getAllFeatureIds() {
    // Returns the stored array itself, so a caller that writes into it changes what every later
    // caller sees. It is null until setAllFeatureIds is called.
    return ids;
  }

  /**
   * @return a list of the names of the Feature Definitions in the adfmf-application.xml file.
   */
  public String[] getAllFeatureNames() {
    // The names array is returned as stored and is shared the same way as the ids. It is null
    // until set, and nothing here keeps it the same length or order as the ids array.
    return names;
  }

  /**
   * @return the name of the default feature as configured in the DefaultFeature element
   * in the adfmf-application.xml file.
   */
  public String getDefaultFeature() {
    return defaultFeature;
  }

  /**
   * @return an ordered list of Feature Definitions based on the configuration in the adfmf-application.xml file.
   */
  public List getFeatures() {
    // The raw list is returned as stored, in the order the setter received it. It is null until
    // setFeatures runs.
    return features;
  }

  /**
   * @return the id of this application as configured from the id attribute in the ApplicationDefinition 
   * element in the adfmf-application.xml file.
   */
  public String getId() {
    return id;
  }

  /**
   * @return the listener class name.
   */
  public String getListenerClass() {
    return listenerClass;
  }

  /**
   * @return the SSL certificate extension for the server.
   */
  public String getServerSSLCertificateExtension() {
    return _serverSSLCertificateExtension;
  }

  /**
   * @return the SSL certificate extension for the client.
   */
  public String getClientSSLCertificateExtension() {
    return _clientSSLCertificateExtension;
  }
  
  /**
   * @return the Enterprise Mobility Management configurations for the application.
   */
  public List<EMMAppConfigProperty> getEMMAppConfigProperties() {
    // Null until setEMMAppConfigProperties is called, after which callers get the same list
    // instance the setter received.
    return _emmConfigProperties;
  }
  
  /**
   * Set the list of EMM configurations for the application.
   * @param emmConfigProperties - list of EMM configurations
   */
  public void setEMMAppConfigProperties(List<EMMAppConfigProperty> emmConfigProperties) {
    // Keeps the caller's list reference, so later changes to that list show through the getter.
    // Null is accepted.
    _emmConfigProperties = emmConfigProperties;
  }

  /**
   * @return The name of the application as configured from the Name element in the ApplicationDefinition 
   * element in the adfmf-application.xml.
   */
  public String getName() {
    return name;
  }

  /**
   * @return the name of the springboard feature if enabled by the configuration in the adfmf-application.xml file.
   */
  public String getSpringboardFeature() {
    return springboardFeature;
  }

  /**
   * @return the type of the springboard as configured from the Springboard attribute of the 
   * SpringboardType element in the adfmf-application.xml file.
   */
  public int getSpringboardType() {
    // Zero until set. No range is checked on either side.
    return springboardType;
  }

  /**
   * @return the springboard width as configured from the width attribute of the SpringboardType
   * element in the adfmf-application.xml file.
   */
  public int getSpringboardWidth() {
    // Zero until set, and any int, including a negative one, is stored unchanged.
    return springboardWidth;
  }

  /**
   * @return The vendor of the application as configured from the Vendor element of the ApplicationDefinition
   * element in the adfmf-application.xml. 
   */
  public String getVendor() {
    return vendor;
  }

  /**
   * @return The version of the application as configured from the Version element of the ApplicationDefinition 
   * element in the adfmf-application.xml. 
   */
  public String getVersion() {
    return version;
  }

  /**
   * @return true if the springboard will be displayed with animation.
   */
  public boolean isAnimateSpringboard() {
    return animateSpringboard;
  }

  /**
   * @return true if the navigation bar's show/hide navigation menu button is enabled.
   */
  public boolean isHideShowNavbarMenuEnabled() {
    return hideShowNavbarMenuEnabled;
  }

  /**
   * @return true if the navigation bar is displayed at startup.
   */
  public boolean isNavbarDisplayedAtStartup() {
    return navbarDisplayedAtStartup;
  }

  /**
   * @return true if the springboard will be shown at startup.
   */
  public boolean isShowSpringboardAtStartup() {
    return showSpringboardAtStartup;
  }

  /**
   * @return true if the application's springboard is enabled.
   */
  public boolean isSpringboardEnabled() {
    return springboardEnabled;
  }

  /**
   * @return true if the navigation bar's show/hide springboard button is enabled.
   */
  public boolean isToggleSpringboardEnabled() {
    return toggleSpringboardEnabled;
  }

  /**
   * @param ids a list of the ids of the Feature Definitions in the adfmf-application.xml file.
   */
  public void setAllFeatureIds(String[] ids) {
    this.ids = ids;
  }

  /**
   * @param names a list of the names of the Feature Definitions in the adfmf-application.xml file.
   */
  public void setAllFeatureNames(String[] names) {
    this.names = names;
  }

  /**
   * @param animateSpringboard whether the springboard will be displayed with animation.
   */
  public void setAnimateSpringboard(boolean animateSpringboard) {
    this.animateSpringboard = animateSpringboard;
  }

  /**
   * @param defaultFeature the name of the default feature as configured in the DefaultFeature element
   * in the adfmf-application.xml file.
   */
  public void setDefaultFeature(String defaultFeature) {
    this.defaultFeature = defaultFeature;
  }

  /**
   * @param features an ordered list of Feature Definitions based on the configuration 
   * in the adfmf-application.xml file.
   */
  public void setFeatures(List features) {
    this.features = features;
  }

  /**
   * @param hideShowNavbarMenuEnabled the hideShowNavbarMenuEnabled property of a NavigationBar.
   */
  public void setHideShowNavbarMenuEnabled(boolean hideShowNavbarMenuEnabled) {
    this.hideShowNavbarMenuEnabled = hideShowNavbarMenuEnabled;
  }

  /**
   * @param id the id of this application as configured from the id attribute in the 
   * ApplicationDefinition element in the adfmf-application.xml file.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Sets the listener class name.
   * @param listenerClass The listener class name.
   */
  public void setListenerClass(String listenerClass) {
    this.listenerClass = listenerClass;
  }

  /**
   * Sets the Server SSL certificate extension.
   * @param serverSSLCertificateExtension The Server SSL certificate extension.
   */
  public void setServerSSLCertificateExtension(String serverSSLCertificateExtension) {
    this._serverSSLCertificateExtension = serverSSLCertificateExtension;
  }

  /**
   * Sets the Client SSL certificate extension.
   * @param clientSSLCertificateExtension The Client SSL certificate extension.
   */
  public void setClientSSLCertificateExtension(String clientSSLCertificateExtension) {
    this._clientSSLCertificateExtension = clientSSLCertificateExtension;
  }

  /**
   * @param name The name of the application as configured from the Name element in the ApplicationDefinition 
   * element in the adfmf-application.xml.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @param navbarDisplayedAtStartup whether the navigation bar is displayed at startup.
   */
  public void setNavbarDisplayedAtStartup(boolean navbarDisplayedAtStartup) {
    this.navbarDisplayedAtStartup = navbarDisplayedAtStartup;
  }

  /**
   * @param showSpringboardAtStartup whether the springboard will be shown at startup.
   */
  public void setShowSpringboardAtStartup(boolean showSpringboardAtStartup) {
    this.showSpringboardAtStartup = showSpringboardAtStartup;
  }

  /**
   * @param springboardEnabled whether the application's springboard is enabled.
   */
  public void setSpringboardEnabled(boolean springboardEnabled) {
    this.springboardEnabled = springboardEnabled;
  }

  /**
   * @param springboardFeature the name of the springboard feature if enabled by the configuration in 
   * the adfmf-application.xml file.
   */
  public void setSpringboardFeature(String springboardFeature) {
    this.springboardFeature = springboardFeature;
  }

  /**
   * @param springboardType the type of the springboard as configured from the Springboard attribute 
   * of the SpringboardType element in the adfmf-application.xml file.
   */
  public void setSpringboardType(int springboardType) {
    this.springboardType = springboardType;
  }

  /**
   * @param springboardWidth the springboard width as configured from the width attribute of the SpringboardType
   * element in the adfmf-application.xml file.
   */
  public void setSpringboardWidth(int springboardWidth) {
    this.springboardWidth = springboardWidth;
  }

  /**
   * @param toggleSpringboardEnabled whether the navigation bar's show/hide springboard button will be enabled.
   */
  public void setToggleSpringboardEnabled(boolean toggleSpringboardEnabled) {
    this.toggleSpringboardEnabled = toggleSpringboardEnabled;
  }

  /**
   * @param vendor the vendor of the application as configured from the Vendor element of the 
   * ApplicationDefinition element in the adfmf-application.xml.
   */
  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  /**
   * @param version the version of the application as configured from the Version element of the 
   * ApplicationDefinition element in the adfmf-application.xml.
   */
  public void setVersion(String version) {
    this.version = version;
  }

  @Override
  public boolean isLegacyBack() {
    // False unless setLegacyBack(true) has been called.
    return legacyBack;
  }

  /**
   * @param legacyBack setting from application configuration.
   */
  public void setLegacyBack(boolean legacyBack) {
    this.legacyBack = legacyBack;
  }

  /**
   * @param layout fullscreen layout setting from application configuration.
   */
  public void setFullscreenLayout(String layout) {
    this.fullscreenLayout = layout;
  }

  @Override
  public String getFullscreenLayout() {
    // Null until setFullscreenLayout is called. The value is stored without normalisation.
    return fullscreenLayout;
  }

  @Override
  public String getAmxTagHandling() {
    // Always "webview" or "embedded": the field starts as "embedded" and the setter maps every
    // input onto one of the two.
    return _amxTagHandling;
  }

  /**
   * @param amxTagHandling setting from application configuration.
   */
  public void setAmxTagHandling(String amxTagHandling) {
    // Switching on a String calls its hashCode, so a null argument throws NullPointerException
    // here and the old value stays. Matching is case-sensitive, so "WebView" falls to the default
    // branch.
    switch (amxTagHandling) {
    case "webview":
    // "legacy" is an alias stored as "webview", so the getter never returns "legacy".
    case "legacy":
      this._amxTagHandling = "webview";
      break;
    // "default" and any unrecognised value become "embedded".
    case "default":
      //fallthrough
    default:
      this._amxTagHandling = "embedded";
      break;
    }
  }

  /**
   * The initial value matches what the setter stores for "default", so an unset value and
   * "default" read the same.
   */
  private String _amxTagHandling = "embedded";
  private String _serverSSLCertificateExtension;
  private String _clientSSLCertificateExtension;
  private List<EMMAppConfigProperty> _emmConfigProperties;
  /**
   * Only the AMX tag handling field has a non-null default; the rest stay false, null or 0 until
   * their setter runs. These fields are protected, so subclasses can write them directly without
   * going through the setters.
   */
  protected boolean animateSpringboard;
  protected String defaultFeature;
  protected List features;
  protected boolean hideShowNavbarMenuEnabled;
  protected String id;
  protected String listenerClass;
  protected String name;
  protected boolean navbarDisplayedAtStartup;
  protected boolean showSpringboardAtStartup;
  protected boolean springboardEnabled;
  protected String springboardFeature;
  protected String[] ids;
  protected String[] names;
  protected int springboardType;
  protected int springboardWidth;
  protected boolean toggleSpringboardEnabled;
  protected String vendor;
  protected String version;
  protected boolean legacyBack;
  protected String fullscreenLayout;
}
