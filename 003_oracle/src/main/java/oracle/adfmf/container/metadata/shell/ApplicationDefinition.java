/*
 * Parses an application definition element once, in the constructor, and stores the results in
 * fields. These fields cover navigation bar and springboard behaviour, the error page, login, the
 * kba page, load bundles and shared instance data controls. Every child lookup goes through
 * SchemaAny.getSchemaChild or getSchemaChildren, restricted to the namespaces in s_adfmfNsList.
 * Most getters return the cached fields, while the id, name, vendor, version, feature reference,
 * EMM property and certificate getters read the underlying element on each call.
 * setDefaultLoginReferenceName is the only mutator; it overrides the value taken from the login
 * element.
 */
package oracle.adfmf.container.metadata.shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.adfmf.framework.EMMAppConfigProperty;
import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.metadata.bean.cache.SchemaAny;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * This class contains code for reading and storing the data contained in the 
 * application definition.
 */
public class ApplicationDefinition
  extends SchemaAny
{
  /**
   * These defaults stay in effect when the matching element or attribute is missing.
   */
  private static boolean DEFAULT_IS_SPRINGBOARD_ENABLED = false;
  private static boolean DEFAULT_IS_TOGGLE_SPRINGBOARD_ENABLED = true;
  private static boolean DEFAULT_IS_NAVBAR_DISPLAYED_AT_STARTUP = true;
  private static boolean DEFAULT_IS_HIDE_SHOW_NAVBAR_MENU_ENABLED = false;
  private static boolean DEFAULT_SHOW_SPRINGBOARD_AT_STARTUP = true;

  /**
   * Stored in m_springboardType: CUSTOM when a springboardFeatureReference child names the
   * feature, DEFAULT otherwise.
   */
  public static final int SPRINGBOARD_TYPE_DEFAULT = 0;
  public static final int SPRINGBOARD_TYPE_CUSTOM = 1;

  /**
   * Stored in m_errorPageType; the constructor picks AMX over LOCALHTML when both children exist.
   */
  public static final int ERROR_PAGE_TYPE_DEFAULT = 0;
  public static final int ERROR_PAGE_TYPE_LOCALHTML = 1;
  public static final int ERROR_PAGE_TYPE_AMX = 2;

  public static final int LOGIN_TYPE_DEFAULT = 0;
  public static final int LOGIN_TYPE_LOCALHTML = 1;
  
  private static final String ATTR_DISPLAY_HIDE_SHOW_NAVBAR = "displayHideShowNavigationBarControl";
  private static final String ATTR_TOGGLE_SPRINGBOARD_ENABLED = "displayGotoSpringboardControl";

  private boolean m_isNavbarDisplayedAtStartup = DEFAULT_IS_NAVBAR_DISPLAYED_AT_STARTUP;
  private boolean m_isSpringboardEnabled = DEFAULT_IS_SPRINGBOARD_ENABLED;
  private boolean m_isToggleSpringboardEnabled =
    DEFAULT_IS_TOGGLE_SPRINGBOARD_ENABLED;
  private boolean m_showSpringboardAtStartup =
    DEFAULT_SHOW_SPRINGBOARD_AT_STARTUP;
  private boolean m_isHideShowNavbarMenuEnabled = DEFAULT_IS_HIDE_SHOW_NAVBAR_MENU_ENABLED;
  /**
   * Null when there is no springboard element; otherwise it holds the reference's refId or the
   * built-in default springboard name.
   */
  private String m_springboardFeature;
  /**
   * Left at 0, which equals SPRINGBOARD_TYPE_DEFAULT, when there is no springboard element.
   */
  private int m_springboardType;
  private String m_errorPageLocation;
  private int m_errorPageType;
  private String m_loginLocation;
  private String m_kbaLocation;
  private int m_loginType;
  private boolean m_isLoginEnabled =
    false;
  /**
   * -1 means no usable width was given.
   */
  private int m_springboardWidth = -1;
  private boolean m_animateSpringboard = true;
  /**
   * Stays empty when there is no login element; otherwise it is replaced by that element's
   * defaultConnRefId attribute.
   */
  private String m_defaultLoginReferenceName = "";
  private List<LoadBundleDefinition> _loadBundles = null;
  
  /**
   * Namespace filter passed to every schema child lookup in this class.
   */
  static private final List<String> s_adfmfNsList = new ArrayList<String>();
  static
  {
    s_adfmfNsList.add("http://xmlns.oracle.com/adf/mf");
  }

  /**
   * Store SharedInstanceDCDefinition objects 
   */
  private List<SharedInstanceDCDefinition> _sharedInstanceDCs = Collections.emptyList();
  
  private static final String SHARED_INSTANCE_DATA_CONTROL = "sharedInstanceDataControl";
  private static final String SHARED_INSTANCE_DATA_CONTROLS = "sharedInstanceDataControls";

  public ApplicationDefinition(XmlAnyDefinition any)
  {
    super(any);
    // A missing navigation element leaves every navigation bar and springboard field at its
    // default.
    SchemaAny navigation = SchemaAny.getSchemaChild(this, s_adfmfNsList, "navigation");
    if (navigation != null)
    {      
      XmlAnyDefinition navigationBar = SchemaAny.getSchemaChild(navigation, s_adfmfNsList, "navigationBar");
      if(navigationBar != null){
        m_isNavbarDisplayedAtStartup = navigationBar.getAttributeBooleanValue("enabled", DEFAULT_IS_NAVBAR_DISPLAYED_AT_STARTUP);
        m_isHideShowNavbarMenuEnabled = navigationBar.getAttributeBooleanValue(ATTR_DISPLAY_HIDE_SHOW_NAVBAR, DEFAULT_IS_HIDE_SHOW_NAVBAR_MENU_ENABLED);
      }

      SchemaAny springboard = SchemaAny.getSchemaChild(navigation, s_adfmfNsList, "springboard");
      if (springboard != null)
      {
        m_isSpringboardEnabled =
            springboard.getAttributeBooleanValue("enabled",
                                                 DEFAULT_IS_SPRINGBOARD_ENABLED);
        // ANDed with the enabled flag, so the goto-springboard control is off whenever the
        // springboard is disabled. For example, enabled="false" with
        // displayGotoSpringboardControl="true" gives false.
        m_isToggleSpringboardEnabled =
            springboard.getAttributeBooleanValue(ATTR_TOGGLE_SPRINGBOARD_ENABLED,
                                                 DEFAULT_IS_TOGGLE_SPRINGBOARD_ENABLED) &&
            m_isSpringboardEnabled;
        XmlAnyDefinition springboardImpl =
            SchemaAny.getSchemaChild(springboard, s_adfmfNsList, "springboardFeatureReference");
        if (springboardImpl != null)
        {
          m_springboardType = SPRINGBOARD_TYPE_CUSTOM;
          m_springboardFeature =
              springboardImpl.getAttributeStringValue("refId");
        }
        else
        {
          m_springboardType = SPRINGBOARD_TYPE_DEFAULT;
          m_springboardFeature = "__adfmf_default_springboard";
        }
        
        m_showSpringboardAtStartup =
            springboard.getAttributeBooleanValue(
                "showSpringboardAtStartup",
                DEFAULT_SHOW_SPRINGBOARD_AT_STARTUP);
                
        // A missing animation attribute is not equal to "none", so animation defaults to on.
        String value = springboard.getAttributeStringValue("animation");
        if ("none".equals(value))
        {
          m_animateSpringboard = false;
        }
        else
        {
          // Any other value will turn on animation.
          m_animateSpringboard = true;
          
          // Only parse the width attribute when animation is turned on.
          value = springboard.getAttributeStringValue("width");
          if (value != null)
          {
            // Strips a trailing "px", so "320px" and "320" both give 320, while "20em" fails
            // parsing and leaves the width at -1.
            if (value.endsWith("px"))
            {
              value = value.substring(0, value.length() - 2);
            }
            
            try
            {
              m_springboardWidth = Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
              m_springboardWidth = -1;
            }
          }
        }
      }
    }
    
    // Set explicitly so that a missing error element, or one with neither an amx nor a localHTML
    // child, yields the default type with a null location.
    m_errorPageType = ERROR_PAGE_TYPE_DEFAULT;
    SchemaAny error = SchemaAny.getSchemaChild(this, s_adfmfNsList, "error");
    if (error != null)
    {
      SchemaAny errorImpl = SchemaAny.getSchemaChild(error, s_adfmfNsList, "amx");
      if (errorImpl != null)
      {
        m_errorPageType = ERROR_PAGE_TYPE_AMX;
        m_errorPageLocation = errorImpl.getAttributeStringValue("file");
      }
      else
      {
        errorImpl =
            SchemaAny.getSchemaChild(error, s_adfmfNsList, "localHTML");
        if (errorImpl != null)
        {
          m_errorPageType = ERROR_PAGE_TYPE_LOCALHTML;
          m_errorPageLocation = errorImpl.getAttributeStringValue("url");
        }
      }
    }
    
    SchemaAny login = SchemaAny.getSchemaChild(this, s_adfmfNsList, "login");
    if (login != null)
    {
      // The presence of the element alone enables login. Without a localHTML child the type stays
      // default and the location stays null.
      m_isLoginEnabled = true;
      m_loginType = LOGIN_TYPE_DEFAULT;
      SchemaAny loginImpl = SchemaAny.getSchemaChild(login, s_adfmfNsList, "localHTML");
      if (loginImpl != null)
      {
        m_loginType = LOGIN_TYPE_LOCALHTML;
        m_loginLocation = loginImpl.getAttributeStringValue("url");
      }
      
      m_defaultLoginReferenceName = login.getAttributeStringValue("defaultConnRefId");
    }
    
    // Only the url of a localHTML child is kept; otherwise m_kbaLocation remains null.
    SchemaAny kba = SchemaAny.getSchemaChild(this, s_adfmfNsList, "kba");
    if (kba != null)
    {
      SchemaAny kbaImpl = SchemaAny.getSchemaChild(kba, s_adfmfNsList, "localHTML");
      if (kbaImpl != null)
      {
        m_kbaLocation = kbaImpl.getAttributeStringValue("url");
      }
    } 
    
    // The result is sized and iterated directly, so getSchemaChildren must return a list even when
    // there are no loadBundle children.
    List<XmlAnyDefinition> loadBundleDefs = SchemaAny.getSchemaChildren(this, s_adfmfNsList, "loadBundle");
    _loadBundles = new ArrayList<LoadBundleDefinition>(loadBundleDefs.size());
    for(XmlAnyDefinition loadBundleDef: loadBundleDefs)
    {
      _loadBundles.add(new LoadBundleDefinition(loadBundleDef));
    }
    
    // Store all shared instance DCs
    SchemaAny sharedInstanceDataControls = SchemaAny.getSchemaChild(this,
      s_adfmfNsList, SHARED_INSTANCE_DATA_CONTROLS);
    if (sharedInstanceDataControls != null)
    {
      List<XmlAnyDefinition> sharedInstanceDCs = SchemaAny.getSchemaChildren(sharedInstanceDataControls, 
                                                    s_adfmfNsList, SHARED_INSTANCE_DATA_CONTROL);      
      _sharedInstanceDCs = new ArrayList<SharedInstanceDCDefinition>(sharedInstanceDCs.size());
      for (XmlAnyDefinition sharedInstanceDC : sharedInstanceDCs)
      {
        _sharedInstanceDCs.add(new SharedInstanceDCDefinition(sharedInstanceDC));
      }      
      // Wrapped as unmodifiable so callers of getSharedInstanceDataControls cannot change it.
      // Without the container element, the field keeps its immutable empty list.
      _sharedInstanceDCs = Collections.unmodifiableList(_sharedInstanceDCs);
    }
  }

  /**
   * The cast means any visitor passed here must be a ShellVisitor, or a ClassCastException is
   * thrown.
   */
  public void accept(Visitor visitor)
  {
    ((ShellVisitor) visitor).visit(this);
  }

  /**
   * Reads the children on each call instead of caching them, unlike the values parsed in the
   * constructor.
   */
  public List<XmlAnyDefinition> getFeatureReferences()
  {
    return SchemaAny.getSchemaChildren(this, s_adfmfNsList, "featureReference");
  }

  public List<EMMAppConfigProperty> getEMMAppConfigProperties()
  {
    // Builds a new mutable list on each call, with one entry per property child holding its name,
    // type and description attributes. When there is no emmAppConfig element, the shared immutable
    // empty list is returned instead.
    SchemaAny emmAppConfig =
      SchemaAny.getSchemaChild(this, s_adfmfNsList, "emmAppConfig");

    if (emmAppConfig != null)
    {
      List<EMMAppConfigProperty> emmConfigProperties =
        new ArrayList<EMMAppConfigProperty>();
      List<XmlAnyDefinition> emmConfigPropertiesDef =
        SchemaAny.getSchemaChildren(emmAppConfig, s_adfmfNsList, "property");
      for (XmlAnyDefinition propertyDef : emmConfigPropertiesDef)
      {
        emmConfigProperties.add(new EMMAppConfigProperty(propertyDef.getAttributeStringValue("name"),
                                                         propertyDef.getAttributeStringValue("type"),
                                                         propertyDef.getAttributeStringValue("description")));
      }

      return emmConfigProperties;
    }

    return Collections.emptyList();
  }

  public String getId()
  {
    return getAttributeStringValue("id");
  }

  public String getName()
  {
    return getAttributeStringValue("name");
  }
  
  public String getVendor()
  {
    String v = getAttributeStringValue("vendor");
    // A missing or empty attribute becomes "", unlike getId and getName, which return the
    // attribute value as read.
    return Utility.isEmpty(v) ? "" : v;
  }

  public String getVersion()
  {
    String v = getAttributeStringValue("version");
    return Utility.isEmpty(v) ? "" : v;
  }

  public boolean isNavbarDisplayedAtStartup()
  {
    return m_isNavbarDisplayedAtStartup;
  }
  
  public boolean isHideShowNavbarMenuEnabled()
  {
    return m_isHideShowNavbarMenuEnabled;
  }
  
  public boolean isSpringboardEnabled()
  {
    return m_isSpringboardEnabled;
  }

  public boolean isToggleSpringboardEnabled()
  {
    return m_isToggleSpringboardEnabled;
  }

  public String getSpringboardFeature()
  {
    return m_springboardFeature;
  }

  public int getSpringboardType()
  {
    return m_springboardType;
  }

  public String getErrorPageLocation()
  {
    return m_errorPageLocation;
  }

  public int getErrorPageType()
  {
    return m_errorPageType;
  }
  
  public boolean isLoginEnabled()
  {
    return m_isLoginEnabled;
  }
  
  public String getLoginLocation()
  {
    return m_loginLocation;
  }
  
  public String getKnowledgeBasedAuthenticationLocation()
  {
    return m_kbaLocation;
  }
  
  public int getLoginType()
  {
    return m_loginType;
  }
  
  public String getListenerClass(){
    // A missing or empty listener-class becomes "", the same as vendor and version.
    String v = getAttributeStringValue("listener-class");
    return Utility.isEmpty(v) ? "" : v;
  }

  public boolean isShowSpringboardAtStartup()
  {
    return m_showSpringboardAtStartup;
  }

  public String getAppControllerFolder()
  {
    String appControllerFolder =
      getAttributeStringValue("appControllerFolder");
                              
    return appControllerFolder;
  }

  public String getServerSSLCertificateExtension()
  {
    return getAttributeStringValue("server-ssl-certificate-extension");
  }

  public String getClientSSLCertificateExtension()
  {
    return getAttributeStringValue("client-ssl-certificate-extension");
  }

  /**
   * Returns the width value to render the springboard with.
   * -1 indicates default.
   */
  public int getSpringboardWidth()
  {
    // Holds the value parsed in the constructor. It stays -1 when animation is "none", because
    // width is not read in that case.
    return m_springboardWidth;
  }
  
  public boolean isAnimateSpringboard()
  {
    return m_animateSpringboard;
  }
  
  /**
   * Returns the name of the connection reference which should be used for 
   * login.
   */
  public String getDefaultLoginReferenceName()
  {
    return m_defaultLoginReferenceName;
  }
  
  /**
   * Set the name of the connection reference which should be used for login.
   * 
   * @param m_defaultLoginReferenceName
   */
  public void setDefaultLoginReferenceName(String m_defaultLoginReferenceName)
  {
    this.m_defaultLoginReferenceName = m_defaultLoginReferenceName;
  }


  /**
   * Convenience method to extract a featureReference XmlAnyDefinition by featureId
   * @param featureId - a feature id that should match the featureReference's refId
   * @return the associated featureReference or null if a match is not found
   */
  public XmlAnyDefinition getFeatureReference(String featureId)
  {
    // A linear scan that returns the first featureReference whose refId equals featureId. A null
    // featureId never matches, so the result is then null.
    List<XmlAnyDefinition> fl = getFeatureReferences();
    Iterator<XmlAnyDefinition> it = fl.iterator();
    while (it.hasNext())
    {
      XmlAnyDefinition fd = it.next();
      String currentId = fd.getAttributeStringValue("refId");
      if (currentId!= null && currentId.equals(featureId))
        return fd;
    }
    return null;
  }
  
  public List<LoadBundleDefinition> getLoadBundles()
  {
    // Returns the list built in the constructor itself rather than a copy, so changes made by one
    // caller are seen by later callers.
    return _loadBundles;
  }
  
  /**
   * Get the shared instance data controls, returns an empty list if none is
   * defined
   * @return the immutable list of shared instance data controls
   */
  public List<SharedInstanceDCDefinition> getSharedInstanceDataControls()
  {
    return _sharedInstanceDCs;
  }  
}
