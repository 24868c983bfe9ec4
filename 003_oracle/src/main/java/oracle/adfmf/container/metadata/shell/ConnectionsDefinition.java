/*
 * Reads connection Reference entries from the wrapped connections XML, choosing them by their
 * className attribute and then walking RefAddresses, an XmlRefAddr matched by addrType, Contents
 * and a named child node to reach a url attribute. getConnectionNode is the shared walker behind
 * the three URL-list getters and readConnectionNameAndUrl; HTTP and REST references use their own
 * name as addrType, while login references use adfmfLogin. The URL-list getters skip entries with
 * a missing node or empty url and trim what they keep. readConnectionNameAndUrl also consults
 * OverrideManager, so a runtime override replaces the XML url. Nothing is cached, so every call
 * queries the child definitions again.
 */
package oracle.adfmf.container.metadata.shell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.metadata.bean.cache.SchemaAny;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * @see oracle.adfmf.metadata.bean.cache.SchemaAny
 */
public class ConnectionsDefinition extends SchemaAny {
  
  /**
   * Matched against the className attribute of Reference elements to pick which connection type a
   * getter reads.
   */
  private final static String CONNECTION_URL_HTTP_URL_CONNECTION = 
    "oracle.adf.model.connection.url.HttpURLConnection";
  private static final String CONNECTION_URL_LOGIN_URL_CONNECTION =
    "oracle.adf.model.connection.adfmf.LoginConnection";
  private static final String CONNECTION_URL_REST_CONNECTION =
    "oracle.adf.model.connection.rest.RestConnection";
    
  /**
   * Element and attribute names of the connections XML; the node names such as urlconnection and
   * restconnection are also the node part of OverrideManager keys.
   */
  private final static String CLASS_NAME = "className";
  private final static String NAME = "name";
  private static final String REFERENCE = "Reference";
  private final static String XML_REF_ADDR = "XmlRefAddr";
  private final static String REF_ADDRESSES = "RefAddresses";  
  private final static String ADFMF_LOGIN = "adfmfLogin";
  private final static String WEB_SERVICE_CONN = "WebServiceConnection";
  private final static String ADDR_TYPE = "addrType";
  private final static String CONTENTS = "Contents";
  private final static String URL = "url";
  private final static String URL_CONNECTION = "urlconnection";
  private final static String WS_CONNECTION = "wsconnection";
  private final static String REST_CONNECTION = "restconnection";
  private final static String MODEL = "model";
  private final static String SERVICE = "service";
  private final static String PORT = "port";
  private final static String ADDRESS_URL = "addressUrl";
  
  /**
   * Constructor for this class.
   * 
   * @param def XML definition corresponding to this child
   */
  public ConnectionsDefinition(XmlAnyDefinition def) {
    super(def);
  }
  
  /**
   * Matches on the name attribute only, not className, so a reference of any connection type can
   * be returned.
   */
  public ConnectionReferenceDefinition getReference(String referenceName) {
    return new ConnectionReferenceDefinition(
      getChildDefinition(REFERENCE, NAME, referenceName));
  }
  
  public String getRemoteUrl(String referenceName) {
    // Builds the wrapper and leaves URL resolution to ConnectionReferenceDefinition, passing the
    // name again.
    return getReference(referenceName).getRemoteUrl(referenceName);
  }
  
  /**
   * Read the list of connection name/url from the connections.xml file return an unmodifiable map
   * of name as a key and url as the value
   * @return connectionUrlIds an unmodifiable map with name key and url as a value for the connection
   */
  public Map<String, String> getReferenceableConnectionNameAndUrls() {
    // The HTTP read runs before the REST read, so a REST reference with the same name as an HTTP
    // one overwrites its entry.
    Map<String, String> connectionUrlIds = new HashMap();
    // read the url connection urls
    readConnectionNameAndUrl(connectionUrlIds, CONNECTION_URL_HTTP_URL_CONNECTION, URL_CONNECTION);
    // read the rest connection urls
    readConnectionNameAndUrl(connectionUrlIds, CONNECTION_URL_REST_CONNECTION, REST_CONNECTION);
    return Collections.unmodifiableMap(connectionUrlIds);
  }
  
  /**
   * @return list of HTTP connections from connections.xml
   */
  public List<String> getAllHttpConnections() {
    List<String> httpConnections = new ArrayList<String>();
    // Unlike getAllHttpConnectionUrls, this resolves each URL through getRemoteUrl, which looks
    // the reference up again by name and does no trimming here.
    List<XmlAnyDefinition> urlReferences =
      getChildDefinitions(REFERENCE, CLASS_NAME, CONNECTION_URL_HTTP_URL_CONNECTION);
    for (XmlAnyDefinition def : urlReferences) {
      String name = (String)def.getAttributeValue(NAME);
      if (name != null) {
        String remoteUrl = getRemoteUrl(name);
        if (remoteUrl != null) {
          httpConnections.add(remoteUrl);
        }
      }
    }
    return httpConnections;
  }
  
  public List<XmlAnyDefinition> getAllLoginConnections() {
    List<XmlAnyDefinition> urlReferences = getChildDefinitions(REFERENCE, CLASS_NAME,
      CONNECTION_URL_LOGIN_URL_CONNECTION);
    // Returns a new list, so callers can change it without touching the list from
    // getChildDefinitions.
    List<XmlAnyDefinition> loginConnections = new ArrayList(urlReferences);
    return loginConnections;
  }
  
  /**
   * @return list of HTTP connection URLs from connections.xml
   */
  public List<String> getAllHttpConnectionUrls() {
    List<String> httpConnectionUrls = new ArrayList<String>();
    List<XmlAnyDefinition> urlReferences =
      getChildDefinitions(REFERENCE, CLASS_NAME, CONNECTION_URL_HTTP_URL_CONNECTION);
    for (XmlAnyDefinition def : urlReferences) {
      String nameAttribute = def.getAttributeStringValue(NAME);
      // Null and empty names are skipped because the name is also the addrType that
      // getConnectionNode must match.
      if (Utility.isEmpty(nameAttribute)) {
        continue;
      }
      XmlAnyDefinition connectionNode = getConnectionNode(def, nameAttribute, URL_CONNECTION);
      if (connectionNode == null) {
        continue;
      }
      String urlAttribute = connectionNode.getAttributeStringValue(URL);
      if (Utility.isEmpty(urlAttribute)) {
        continue;
      }
      // Surrounding whitespace in the XML attribute is removed before the URL is returned.
      httpConnectionUrls.add(urlAttribute.trim());
    }
    return httpConnectionUrls;
  }
  
  /**
   * @return list of Login connection URLs from connections.xml
   */
  public List<String> getAllLoginConnectionUrls() {
    List<String> loginConnectionUrls = new ArrayList<String>();
    List<XmlAnyDefinition> urlReferences = getChildDefinitions(REFERENCE, CLASS_NAME,
      CONNECTION_URL_LOGIN_URL_CONNECTION);
    // Each login reference can add up to nine URLs, in the order below; duplicates across
    // references or nodes are kept.
    for (XmlAnyDefinition def : urlReferences) {
      addLoginConnectionUrl(def, loginConnectionUrls, "login");
      addLoginConnectionUrl(def, loginConnectionUrls, "logout");
      addLoginConnectionUrl(def, loginConnectionUrls, "oauthAuthorizationEndpoint");
      addLoginConnectionUrl(def, loginConnectionUrls, "oauthTokenEndpoint");
      addLoginConnectionUrl(def, loginConnectionUrls, "oauthRedirectEndpoint");
      addLoginConnectionUrl(def, loginConnectionUrls, "oammsUrl");
      addLoginConnectionUrl(def, loginConnectionUrls, "loginSuccessUrl");
      addLoginConnectionUrl(def, loginConnectionUrls, "loginFailureUrl");
      addLoginConnectionUrl(def, loginConnectionUrls, "accessControl");
    }
    return loginConnectionUrls;
  }
  
  /**
   * @return list of REST connection URLs from connections.xml
   */
  public List<String> getAllRestConnectionUrls() {
    List<String> httpConnectionUrls = new ArrayList<String>();
    List<XmlAnyDefinition> urlReferences =
      getChildDefinitions(REFERENCE, CLASS_NAME, CONNECTION_URL_REST_CONNECTION);
    for (XmlAnyDefinition def : urlReferences) {
      XmlAnyDefinition connectionNode =
          getConnectionNode(def, (String) def.getAttributeValue(NAME), REST_CONNECTION);
      if (connectionNode != null) {
        String url = (String) connectionNode.getAttributeValue(URL);
        if (!Utility.isEmpty(url)) {
          httpConnectionUrls.add(url.trim());
        }
      }
    }
    return httpConnectionUrls;
  }
  
  /**
   * Returns null as soon as any level is missing, so callers need only one null check. Example:
   * for a REST reference named svc, it finds the XmlRefAddr with addrType svc and returns its
   * Contents child restconnection.
   */
  private XmlAnyDefinition getConnectionNode(XmlAnyDefinition def, String type,
    String nodeName) {
    XmlAnyDefinition refAddresses = def.getChildDefinition(REF_ADDRESSES);
    if (refAddresses != null) {
      XmlAnyDefinition xmlRefAddr = refAddresses.getChildDefinition(XML_REF_ADDR, ADDR_TYPE, type);
      if (xmlRefAddr != null) {
        XmlAnyDefinition contents = xmlRefAddr.getChildDefinition(CONTENTS);
        if (contents != null) {
          return contents.getChildDefinition(nodeName);
        }
      }
    }
    return null;
  }
  
  private void addLoginConnectionUrl(XmlAnyDefinition urlReferenceDef,
    List<String> loginConnectionUrls, String urlNode) {
    // All of a login reference's URL nodes sit under the single XmlRefAddr whose addrType is
    // adfmfLogin.
    XmlAnyDefinition urlNodeDef = getConnectionNode(urlReferenceDef, ADFMF_LOGIN, urlNode);
    if (urlNodeDef != null) {
      String connectionUrl = (String)urlNodeDef.getAttributeValue(URL);
      if (Utility.isNotEmpty(connectionUrl)) {
        loginConnectionUrls.add(connectionUrl.trim());
      }
    }
  }
  
  private void readConnectionNameAndUrl(Map<String, String>connectionUrlIds, 
    String className, String tagName) {
    List<XmlAnyDefinition> references =
      getChildDefinitions(REFERENCE, CLASS_NAME, className);
    for (XmlAnyDefinition ref : references) {
      String name = (String)ref.getAttributeValue(NAME);
      if (Utility.isNotEmpty(name)) {
        // The trimmed name is used for the node lookup, the override lookup and the map key alike.
        name = name.trim();
        XmlAnyDefinition connection = getConnectionNode(ref, name, tagName);
        if (connection != null) {
          String url = null;
          // See if an override exists.  If it does, use it.
          Object override = OverrideManager.getAttributeOverride(name, tagName, URL);
          if (override instanceof String) {
            url = (String)override;
          }
          // An empty-string override also falls back to the XML url.
          if (Utility.isEmpty(url)) {
            url = connection.getAttributeStringValue(URL);
          }
          // Connections with no usable URL are left out of the map instead of being mapped to
          // null.
          if (Utility.isNotEmpty(url)) {
            connectionUrlIds.put(name, url.trim());
          }
        }
      }
    }
  }
  
}
