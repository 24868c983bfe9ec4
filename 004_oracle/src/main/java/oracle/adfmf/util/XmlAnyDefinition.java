/*
 * Builds a generic in-memory tree from XML, where each element becomes an XmlAnyDefinition holding
 * its namespace, name, text, an attribute map keyed by AttributeInfo and a list of child nodes.
 * The static loaders get an InputStream from classpath resources or disk and hand it to KXmlUtil.
 * They then record on the resulting root the location it came from. The parse callbacks fill in
 * one node and recurse for each nested element through loadFromXml(parser). Callers then query the
 * tree with lookups that mostly ignore case, copy it through clone or the copy constructors, and
 * render it with the dump methods, which can sort for stable output.
 */
package oracle.adfmf.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.metadata.Node;
import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.metadata.bean.AccessorAttributeDefinition;
import oracle.adfmf.metadata.bean.AttributeDefinition;
import oracle.adfmf.util.logging.Trace;

import org.xmlpull.v1.XmlPullParser;

/**
 * The XmlAnyDefinition class provides a simple way to access XML document data from an
 * InputStream.
 * <p>The following methods can be used to load XML document data.</p>
 * <ul>
 * <li>{@link #loadXmlsFromLocation(java.lang.String, java.lang.String)} - This method
 * returns a list of XmlAnyDefinition instances which are found to be present at the given
 * resource location.</li>
 * <li>{@link #loadXmlFromLocation(java.lang.String, java.lang.String)} - This method returns
 * an instance of XmlAnyDefinition for any XML document found at the given resource location.</li>
 * <li>{@link #loadXmlFromStream(java.io.InputStream, java.lang.String)}
 * This method returns an instance of XmlAnyDefinition for the XML document read from the
 * given stream.</li>
 * </ul>
 * @see AttributeInfo
 */
public class XmlAnyDefinition
  implements Node, KXmlUtil.KXmlParsableElement {

  /**
   * Attribute consulted first when pretty-printing sorts children; see XmlAnyDefinitionComparator.
   */
  public static final String ID_ATTRIBUTE = "id";
  public static final String XMLNS_ATTRIBUTE = "xmlns";
  public static final String PATH_ATTRIBUTE = "path";
  public static final String VERSION_ATTRIBUTE = "version";

  /**
   * Minimum level at which details of XML loading and parsing are logged.
   */
  public static final int DEBUG_XML_PARSING = Level.INFO.intValue();

  /**
   * Added once per nesting level by the dump methods: toString starts the root at one copy, its
   * attributes and children at two, and grandchildren at three.
   */
  public static final String INDENT_STRING = "   ";


  /**
   * Selectors for getChildDefinitions(String, int); any other value behaves like
   * MATCH_EQUALS_IGNORE_CASE.
   */
  public static final int MATCH_EQUALS_IGNORE_CASE        = 0;
  public static final int MATCH_STARTS_WITH_IGNORE_CASE   = 1;
  public static final int MATCH_EQUALS                    = 2;


  /**
   * Returned by getMinOccursCustomPropertyValue when no minOccurs custom property is set.
   */
  public static final int MIN_OCCURS_DEFAULT_VALUE        = 1;


  /**
   * Orders attributes by name for prettyPrint; a null entry or one without a name sorts as the
   * empty string, so it comes before every named attribute.
   */
  static class AttributeInfoComparator implements Comparator {
    public AttributeInfoComparator() {
      super();
    }

    private String getName(Object obj) {
      if (obj != null) {
        AttributeInfo ai = (AttributeInfo)obj;
        if (ai != null) {
          if (ai.getName() != null ) return ai.getName();
        }
      }
      return "";
    }

    public int compare(Object o1, Object o2) {
      String pi1Name = getName(o1);
      String pi2Name = getName(o2);
      return pi1Name.compareTo(pi2Name);
    }
  }

  /**
   * Orders child nodes for prettyPrint by their id attribute, falling back to the name attribute
   * and then to the empty string. Both lookups go through getAttributeValue and so ignore case,
   * and children with neither attribute sort first.
   */
  static class XmlAnyDefinitionComparator implements Comparator {
    public XmlAnyDefinitionComparator() {
      super();
    }

    private String getName(Object obj) {
      if (obj != null) {
        XmlAnyDefinition xad = (XmlAnyDefinition)obj;
        if (xad != null) {
          String name = (String)xad.getAttributeValue(ID_ATTRIBUTE);
          if (name == null) {
            name = (String)xad.getAttributeValue("name");
          }
          if (name != null) return name;
        }
      }
      return "";
    }

    public int compare(Object o1, Object o2) {
      String any1Name = getName(o1);
      String any2Name = getName(o2);

      return any1Name.compareTo(any2Name);
    }
  }

  /**
   * Parses every resource Utility.getResources reports for location and returns one root per URL
   * in enumeration order, each with its location set to that URL's text. An IOException on one URL
   * is logged and the loop moves on, but a parse failure comes back from loadXmlFromStream as
   * AdfException, which is not caught here and ends the whole call. The result is empty, not null,
   * when nothing is found.
   */
  public static List<XmlAnyDefinition> loadXmlsFromLocation(String location, String rootElement) {

    Enumeration<URL> urls = Utility.getResources(location);
    List<XmlAnyDefinition> xmlAnys = new ArrayList<XmlAnyDefinition>();

    while (urls.hasMoreElements()) {
      InputStream is = null;
      XmlAnyDefinition newAny = null;
      URL url = urls.nextElement();

      try {
        is = url.openStream();

        // A null stream is only traced, so that URL adds nothing to the list.
        if (is == null) {
          if (shouldLog(Level.FINEST)) {
            Trace.log(Utility.FrameworkLogger, Level.FINEST,
                          XmlAnyDefinition.class, "loadXmlsFromLocation", 
                          "Attempting to load from: {0}", new Object[] {location});
          }
        } else {
          newAny = loadXmlFromStream(location, is, rootElement);
          
          if (newAny != null) {
            newAny.location = Utility.intern(url.toString());
            
            xmlAnys.add(newAny);
          }
        }
      }
      catch (IOException e) {
        // report but continue processing other files

        if (shouldLog(Level.WARNING)) {
          Trace.logWarning(Utility.FrameworkLogger,
                          XmlAnyDefinition.class, "loadXmlsFromLocation", 
                          "oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-10052", 
                          new Object[] {location});
        }
      }
      finally {
        // Runs for every URL, including after an IOException, so no stream stays open between
        // iterations.
        Utility.closeSilently(is);
      }
    }

    return xmlAnys;
  }

  /**
   * Returned by loadXmlFromLocation whenever no document is found. It is one shared instance, so
   * anything a caller adds to it is seen by every later caller that receives it.
   */
  public static final XmlAnyDefinition EMPTY_XML_ANY_DEFINITION = new XmlAnyDefinition();

  /**
   * Looks up location on the classpath first and, only if that yields no stream, as a file path on
   * disk. When neither exists, or the file cannot be opened, it returns EMPTY_XML_ANY_DEFINITION
   * rather than null; parse errors still surface as AdfException from loadXmlFromStream.
   */
  public static XmlAnyDefinition loadXmlFromLocation(String location, String rootElement) {
    InputStream is = Utility.getResourceAsStream(location);

    if (is == null) {
      if (shouldLog(Level.FINEST)) {
        Trace.log(Utility.FrameworkLogger, Level.FINEST,
                      XmlAnyDefinition.class, "loadXmlFromLocation", 
                      "Attempting to load from: {0}", new Object[] {location});
      }
      
      // The exists check separates a missing document, which gets only a FINEST trace, from a
      // document that is present but cannot be opened, which gets the WARNING below.
      File resource = new File(location);
      
      if (!resource.exists()) {
        if (shouldLog(Level.FINEST)) {
          Trace.log(Utility.FrameworkLogger, Level.FINEST,
                        XmlAnyDefinition.class, "loadXmlFromLocation", 
                        "XML document DOES NOT exist at {0}, using default empty document", 
                        new Object[] {location});
        }

        return EMPTY_XML_ANY_DEFINITION;
      }

      try {
        is = Utility.getResourceAsStreamFromDisk(location);
      }
      catch (FileNotFoundException e) {
        if (shouldLog(Level.WARNING)) {
          Trace.logWarning(Utility.FrameworkLogger,
                          XmlAnyDefinition.class, "loadXmlFromLocation", 
                          "oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-10052", 
                          new Object[] {location});
        }

        return EMPTY_XML_ANY_DEFINITION;
      }
    }

    if (shouldLog(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, Level.FINEST,
                    XmlAnyDefinition.class, "loadXmlFromLocation", 
                    "InputStream for ''{0}'' is {1}", 
                    new Object[] {location, is});
    }

    try {
      XmlAnyDefinition xmlAny = 
          loadXmlFromStream(location, is, rootElement);

      if (xmlAny != null) {
        // Sets the location only on the freshly parsed instance; the shared empty instance
        // returned above never gets one.
        xmlAny.location = Utility.intern(location);
      }

      return xmlAny;
    } finally {
      // Closes the stream whether it came from the classpath or from disk, even when parsing
      // throws.
      Utility.closeSilently(is);
    }
  }

  /**
   * Parses a whole document whose root element is rootElement. Any Throwable, errors included, is
   * logged as SEVERE with location and rethrown wrapped in AdfException, so callers see a single
   * exception type. location is used only for that message, and the caller owns and closes the
   * stream.
   */
  public static XmlAnyDefinition loadXmlFromStream(
            String location, InputStream is, String rootElement) 
  {
    XmlAnyDefinition xml = null;

      try {
        xml = (XmlAnyDefinition) KXmlUtil.getInstance().loadFromXml(is, XmlAnyDefinition.class, rootElement);
        if (shouldLog(Level.FINEST)) {
          Trace.log(Utility.FrameworkLogger, Level.FINEST,
                        XmlAnyDefinition.class, "loadXmlFromLocation", 
                        "Loaded: {0}", new Object[] {xml});
        }
      }
      catch (Throwable t) {
        if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          Trace.logSevere(Utility.FrameworkLogger,
                   XmlAnyDefinition.class, "loadXmlFromStream", 
                   "oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-10053", 
                   new Object[] { location });
        throw new AdfException(t, "ERROR");
      }

    return xml;
  }

  /**
   * Unlike the public overload, exceptions from KXmlUtil pass through unwrapped and nothing is
   * logged.
   */
  static final XmlAnyDefinition loadXmlFromStream(InputStream is, String root) {
    return (XmlAnyDefinition) KXmlUtil.getInstance().loadFromXml(is, XmlAnyDefinition.class, root);
  }

  /**
   * Builds one element from the parser's current position. parseChild calls it for each nested
   * element, so the tree is built by recursion through KXmlUtil.
   */
  static final XmlAnyDefinition loadFromXml(XmlPullParser parser) {
    if (shouldLog(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, Level.FINEST,
                       XmlAnyDefinition.class, "loadFromXml", 
                       "Loading XML ....");
    }

    return (XmlAnyDefinition) KXmlUtil.getInstance().loadFromXml(parser, XmlAnyDefinition.class);
  }


  /**
   * Creates an empty node with no name, no attributes and an empty child list.
   */
  public XmlAnyDefinition() {
    super();
  }

  /**
   * Shallow copy that shares the source's attribute map and child list and skips validation.
   */
  public XmlAnyDefinition(XmlAnyDefinition any) {
    this(any, null, null);
  }

  /**
   * Copies the fields of any, sharing the attribute map and child list, so later changes through
   * either node show in both; clone replaces them with copies. A null any leaves an empty node.
   * When the arrays are given, the copied attributes and children are checked against them and
   * unknown ones are logged, but the copy is made either way.
   */
  public XmlAnyDefinition(XmlAnyDefinition any, String[] attributes, String[] children) {
    super();

    if (any != null) {
      String className = getClass().getName();
      String defName = className + "Definition";

      // Rejects a source whose element name equals, ignoring case, this runtime class name plus
      // "Definition"; for a subclass com.x.Foo the blocked name is com.x.FooDefinition.
      if (defName.equalsIgnoreCase(any.name)) {
          String exMsg =
            Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                                      "ADF-MF-10055", 
                                      className, any.name);
          throw new ClassCastException(exMsg);
      }

      this.namespace = Utility.intern(any.namespace);
      this.name = Utility.intern(any.name);
      this.attributes = any.attributes;     // reference copy
      this.children = any.children;         // reference copy
      this.location = Utility.intern(any.location);
      this.text = Utility.intern(any.text);

      // Here attributes and children are the String[] parameters, which shadow the fields of the
      // same names; the fields were assigned just above.
      if (attributes != null) {
        validateAttributes(attributes);
      }

      if (children != null) {
        validateChildren(children);
      }
    }
  }


  /**
   * Asks the visitor for a typed counterpart of this generic node and lets that node accept
   * instead. When the visitor returns null, the node is skipped with only a warning naming the
   * element.
   */
  public void accept(Visitor visitor) {
    XmlAnyDefinition typedNode = visitor.getDerivedTypeFromElementName(this);

    if (typedNode != null) {
      typedNode.accept(visitor);
    } else {
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, XmlAnyDefinition.class, "accept", 
                         "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40014", new Object[] { name });
      }
    }
  }

  /**
   * Returns a copy with its own attribute map and child list.
   * @return Object
   */
  public Object clone() {
    // The copy constructor shares both collections, so they are replaced here. The attribute map
    // becomes a HashMap clone whose keys and values are still shared, and the child list becomes a
    // new list whose entries are cloned recursively, giving each level its own list.
    XmlAnyDefinition copy = new XmlAnyDefinition(this);
    if (this.attributes != null) {
      @SuppressWarnings("unchecked")
      HashMap<AttributeInfo, Object> map = (HashMap<AttributeInfo, Object>)this.attributes.clone();
      copy.attributes = map;
    }
    // Requires children to be an ArrayList; the field's initializer provides one, but a subclass
    // that assigns another List type would cause a ClassCastException here.
    @SuppressWarnings("unchecked")
    ArrayList<XmlAnyDefinition> children2 = (ArrayList<XmlAnyDefinition>)((ArrayList<XmlAnyDefinition>)this.children).clone();
    copy.children = children2;
    for (int i=0; i<copy.children.size(); i++) {
      copy.children.set(i, (XmlAnyDefinition)copy.children.get(i).clone());
    }
    return copy;
  }

  /**
   * Records the element's namespace and name from the parser's current start tag and stores each
   * attribute as an interned string under a new AttributeInfo key. With no attributes the map is
   * left as it was, which is null for a new node.
   */
  public void parseAttributes(XmlPullParser parser) {
    namespace = Utility.intern(parser.getNamespace());
    name = Utility.intern(parser.getName());

    if (shouldLog(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, Level.FINEST,
                      getClass(), "parseAttributes", 
                      "Parsing attributes for {0}.{1}", new Object[] {namespace, name});
    }

    int attrCount = parser.getAttributeCount();
    // The map is sized at 1.35 times the count so it stays under HashMap's default 0.75 load
    // factor: 10 attributes ask for 13, which rounds to 16 buckets with a resize threshold of 12.
    if (attrCount > 0) {
      // prime it since we have it.
      attributes = new HashMap<AttributeInfo, Object>((int) (attrCount * 1.35));

      for (int i=0; i<attrCount; i++) {
        AttributeInfo ai = new AttributeInfo();

        ai.setNamespace(Utility.intern(parser.getAttributeNamespace(i)));
        ai.setName(Utility.intern(parser.getAttributeName(i)));
        ai.setType(Utility.intern(parser.getAttributeType(i)));

        attributes.put(ai, Utility.intern(parser.getAttributeValue(i))); 
      }
    }
  }

  /**
   * Stores the parser's current text, interned; each call replaces the previous value.
   */
  public void parseText(XmlPullParser parser) {
    text = Utility.intern(parser.getText());
  }

  /**
   * Hands the parser, positioned at a nested start tag, back to loadFromXml to build the child
   * node, then appends it so children keep document order.
   */
  public void parseChild(XmlPullParser parser) {
    if (shouldLog(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, Level.FINEST,
                      getClass(), "parseChild",
                      "Parsing children for {0}.{1}", new Object[] {namespace, name});
    }

    XmlAnyDefinition child = this.loadFromXml(parser);

    addChild(child);
  }


  /**
   * Appends to the live list, which the copy constructors share with their source, so the child
   * shows up in both nodes.
   */
  public void addChild(XmlAnyDefinition child) {
    children.add(child);
  }

  /**
   * Values need not be strings: getAttributeStringValue falls back to toString for them, while the
   * boolean and integer getters cast to String and would throw.
   */
  protected void addAttribute(AttributeInfo ai, Object value) {
    // the attribute map is created lazily
    if (attributes == null) {
      attributes = new HashMap<AttributeInfo, Object>(3);
    }
    attributes.put(ai, value);
  }

  /**
   * get the element name associated with the XmlAnyDefinition class.
   * @return String
   */
  public String getElementName() {
    return name;
  }

  /**
   * set the element name.
   * @param name String
   */
  protected void setElementName(String name) {
    this.name = Utility.intern(name);
  }

  /**
   * Both methods return the live child list, not a copy; changes made through it alter this node
   * and any copy sharing the list.
   */
  public List getChildren() {
    return children;
  }
  
  public List<XmlAnyDefinition> getKids() {
    return children;
  }

  public String getLocation() {
    return location;
  }

  protected void setLocation(String location) {
    this.location = location;
  }


  /**
   * getAttributeDetailInformation.
   * @param name String
   * @return AttributeInfo
   */
  public AttributeInfo getAttributeDetailInformation(String name) {
    // Scans keys in HashMap order and returns the first whose name matches ignoring case, so when
    // two attributes differ only in case, which one is found is not fixed. A null name matches
    // only an attribute with no name, and null is returned when nothing matches or the node has no
    // attributes.
    if (attributes != null) {
      if (attributes != null) {
        Set<AttributeInfo> keys = attributes.keySet();

        for (AttributeInfo ai: keys) {
          if (ai.getName() != null) {
            if (ai.getName().equalsIgnoreCase(name)) {
              return ai;
            }
          } else {
            if (name == null) {
              return ai;
            }
          }
        }
      }

      return null;
    } else {
      return null;
    }
  }

  /**
   * getAttributeValue.
   * @param name String
   * @return Object
   */
  public Object getAttributeValue(String name) {
    Object value = null;
    AttributeInfo ai = getAttributeDetailInformation(name);
    // A non-null ai implies the map exists, so attributes can be read without a null check.
    value = (ai != null) ? attributes.get(ai) : null;

    return value;
  }

  /**
   * getAttributeValue.
   * @param ai AttributeInfo
   * @return Object
   */
  protected Object getAttributeValue(AttributeInfo ai) {
    Object value = null;
    // Looks up by key directly, so the result depends on how AttributeInfo defines equality rather
    // than on the case-insensitive name match used by the other getters.
    if (ai != null && attributes != null) {
      value = attributes.get(ai);
    }

    return value;
  }

  /**
   * getAttributeBooleanValue.
   * @param name String
   * @return boolean
   */
  public boolean getAttributeBooleanValue(String name) {
    return getAttributeBooleanValue(name, false);
  }

  /**
   * getAttributeBooleanValue.
   * @param name String
   * @param defaultValue boolean
   * @return boolean
   */
  public boolean getAttributeBooleanValue(String name, boolean defaultValue) {
    // A missing attribute yields defaultValue; a present one is converted by Utility.stringToBool,
    // with the same default passed through.
    AttributeInfo ai = getAttributeDetailInformation(name);
    if (ai != null) {
      return Utility.stringToBool((String)attributes.get(ai), defaultValue);
    }

    return defaultValue;
  }

  /**
   * getAttributeIntegerValue.
   * @param name String
   * @return int
   */
  public int getAttributeIntegerValue(String name) {
    // A missing attribute is an error here, raised as AdfException naming the attribute. A present
    // value is parsed in base 10, so text such as "12px" throws NumberFormatException.
    AttributeInfo ai = getAttributeDetailInformation(name);

    if (ai == null) {
      throw new AdfException("ERROR", "oracle.adfmf.resource.SharedErrorBundle",
                              "ADF-MF-10054", 
                              new Object[] {name});
    }

    return Integer.parseInt((String)attributes.get(ai), 10);
  }

  /**
   * getAttributeIntegerValue.
   * @param name String
   * @param defaultValue int
   * @return int
   */
  public int getAttributeIntegerValue(String name, int defaultValue) {
    // Only absence falls back to defaultValue; a present value "7" gives 7, but "seven" still
    // throws NumberFormatException.
    AttributeInfo ai = getAttributeDetailInformation(name);

    if (ai == null) {
      return defaultValue;
    }

    return Integer.parseInt((String)attributes.get(ai), 10);
  }

  /**
   * getAttributeStringValue.
   * @param name String
   * @return String
   */
  public String getAttributeStringValue(String name) {
    return getAttributeStringValue(name, null);
  }

  /**
   * getAttributeStringValue.
   * @param name String
   * @param defaultValue String
   * @return String
   */
  public String getAttributeStringValue(String name, String defaultValue) {
    // Returns defaultValue when the attribute is missing or its stored value is null; non-string
    // values set through addAttribute or setAttributeValue come back through toString.
    AttributeInfo ai = getAttributeDetailInformation(name);

    if (ai != null) {
      Object value = attributes.get(ai);

      if (value != null) {
        if (value instanceof String) {
          return (String)value;
        } else {
          // fall back is to just call toString().
          return value.toString();
        }
      }
    }

    return defaultValue;
  }


  /**
   * getChildDefinition.
   * @param name String
   * @return XmlAnyDefinition
   */
  public XmlAnyDefinition
  getChildDefinition(String name) {
    // Returns the first child, in document order, whose element name equals name ignoring case;
    // name must not be null.
    for (XmlAnyDefinition any : children) {
      if (name.equalsIgnoreCase(any.name)) {
        return any;
      }
    }
    return null;
  }


  /**
   * getChildDefinition.
   * @param i int
   * @return XmlAnyDefinition
   */
  public XmlAnyDefinition getChildDefinition(int i) {
    // i must not be negative; an index at or past the size yields null instead of an exception.
    return ((children != null) && (i < children.size()))
           ? children.get(i)
           : null;
  }


  /**
   * getChildDefinitionCount
   * @param name String
   * @param parameter String
   * @param pvalue String
   * @return int
   */
  public int
  getChildDefinitionCount(String name, String parameter, String pvalue) {
    // Counts children whose element name matches ignoring case and whose attribute parameter
    // equals pvalue exactly. A null pvalue therefore counts nothing, and children lacking the
    // attribute never match.
    int count = 0;

    for (XmlAnyDefinition any : children) {
      if (name.equalsIgnoreCase(any.name)) {
        String v = (String) any.getAttributeValue(parameter);

        if ((pvalue != null) && pvalue.equals(v)) count++;
      }
    }

    return count;
  }

  /**
   * Returns the first child that getChildDefinitionCount would count, or null.
   */
  public XmlAnyDefinition
  getChildDefinition(String name, String parameter, String pvalue) {
    for (XmlAnyDefinition any : children) {
      if (name.equalsIgnoreCase(any.name)) {
        String v = (String) any.getAttributeValue(parameter);

        if ((pvalue != null) && pvalue.equals(v)) {
          return any;
        }
      }
    }

    return null;
  }

  /**
   * Like the exact-match lookup, but accepts a child whose attribute value contains pvalue
   * anywhere: with pvalue "a", the value "data" matches. Children without the attribute are
   * skipped.
   */
  public XmlAnyDefinition
  getChildDefinitionIncludes(String name,String parameter,String pvalue) {
    for (XmlAnyDefinition any : children) {
      if (name.equalsIgnoreCase(any.name)) {
        String v = (String) any.getAttributeValue(parameter);

        if ((pvalue != null) && (v != null) && (v.indexOf(pvalue) >= 0)) {
          return any;
        }
      }
    }

    return null;
  }

  /**
   * Returns every child that getChildDefinitionCount would count, in document order; the list is
   * empty, not null, when none match.
   */
  public List<XmlAnyDefinition>
  getChildDefinitions(String name, String parameter, String pvalue) {
    List<XmlAnyDefinition> childDefs = new ArrayList<XmlAnyDefinition>();

    for (XmlAnyDefinition any : children) {
      if (name.equalsIgnoreCase(any.name)) {
        String v = (String) any.getAttributeValue(parameter);

        if ((pvalue != null) && pvalue.equals(v)) {
          childDefs.add(any);
        }
      }
    }
    return childDefs;
  }


  /**
   * A child qualifies when any one pair matches, not all of them: with pairs {type=x, id=y}, a
   * child with type x and id z is returned. Pairs are tried in the map's key order, and keys must
   * be strings.
   */
  public XmlAnyDefinition getChildDefinition(String name, Map nvpairs) {
    String[] prop = (String[])nvpairs.keySet().toArray(new String[0]);

    for (XmlAnyDefinition any : children) {
      if (name.equalsIgnoreCase(any.name)) {
        for (int p=0; p<prop.length; p++) {
          String value = (String)any.getAttributeValue(prop[p]);
          String pvalue = (String)nvpairs.get(prop[p]);

          if ((pvalue != null) && pvalue.equals(value)) {
            return any;
          }
        }
      }
    }

    return null;
  }


  /**
   * getChildDefinitions.
   * @param name String
   * @return List
   */
  public List getChildDefinitions(String name) {
    return getChildDefinitions(name, MATCH_EQUALS_IGNORE_CASE);
  }


  /**
   * getChildDefinitions.
   * @param name String
   * @param matchMethod int
   * @return List
   */
  public List getChildDefinitions(String name, int matchMethod) {
    // MATCH_EQUALS is the only case-sensitive mode; results keep document order, and the list is
    // empty, not null, when nothing matches.
    List<XmlAnyDefinition> many = new ArrayList<XmlAnyDefinition>();

    for (XmlAnyDefinition any : children) {
      switch (matchMethod) {
        case MATCH_STARTS_WITH_IGNORE_CASE:
          if (Utility.toLowerCase(any.name).startsWith(Utility.toLowerCase(name))) {
              many.add(any);
          }
          break;
        case MATCH_EQUALS:
          if (name.equals(any.name)) {
            many.add(any);
          }
          break;
        case MATCH_EQUALS_IGNORE_CASE:
        default:
          if (name.equalsIgnoreCase(any.name)) {
            many.add(any);
          }
          break;
      }
    }

    return many;
  }

  /**
   * Adds a child once per matching pair, so a child that matches two pairs appears twice in the
   * result; as in the single-result form, matching any one pair is enough.
   */
  public List getChildDefinitions(String name, Map nvpairs) {
    List<XmlAnyDefinition> many = new ArrayList<XmlAnyDefinition>();
    String[] prop = (String[])nvpairs.keySet().toArray(new String[0]);

    for (XmlAnyDefinition any : children) {
      if (name.equalsIgnoreCase(any.name)) {
        for (int p=0; p<prop.length; p++) {
          String value = (String)any.getAttributeValue(prop[p]);
          String pvalue = (String)nvpairs.get(prop[p]);

          if ((pvalue != null) && pvalue.equals(value)) {
            many.add(any);
          }
        }
      }
    }

    return many;
  }


  /**
   * Returns the empty string unless this node is an AttributeDefinition or
   * AccessorAttributeDefinition, in which case that type's own custom property lookup supplies the
   * value.
   */
  public String getCustomProperty(String propertyName) {

    String propertyValue = "";
    
    if (this instanceof AttributeDefinition) {
      propertyValue = ((AttributeDefinition)this).getCustomPropertyValue(propertyName);
    }
    else if (this instanceof AccessorAttributeDefinition) {
      propertyValue = ((AccessorAttributeDefinition)this).getCustomPropertyValue(propertyName);     
    }
    
    return propertyValue;
  }
  
  
  /**
   * Falls back to MIN_OCCURS_DEFAULT_VALUE (1) when the minOccurs custom property is empty;
   * otherwise the text is converted by Utility.coerceToType and unboxed, so "0" gives 0.
   */
  public int getMinOccursCustomPropertyValue() {
    Integer minOccursValue = new Integer(MIN_OCCURS_DEFAULT_VALUE);
    String propertyValue = getCustomProperty("minOccurs");
    if (!Utility.isEmpty(propertyValue)) {
      minOccursValue = (Integer)Utility.coerceToType(propertyValue, Integer.class);
    }
    return minOccursValue;
  }


  public String getText() {
    return text;
  }

  /**
   * Appends the incoming children without copying them, so those nodes become shared between both
   * parents. The identity check skips the case where both nodes share one list, as after the copy
   * constructor, since adding to an ArrayList while iterating it would throw
   * ConcurrentModificationException.
   */
  public void mergeChildren(XmlAnyDefinition incomingDef) {
    if (this.children != incomingDef.children) {
      for (XmlAnyDefinition any : incomingDef.children) {
        this.addChild(any);
      }
    }
  }

  /**
   * Only replaces an existing attribute, found ignoring case, and keeps its original AttributeInfo
   * key; a name not already present is ignored.
   */
  public void setAttributeValue(String name, Object value) {
      AttributeInfo ai = getAttributeDetailInformation(name);
      if (ai != null) {
          attributes.put(ai, value);
      }
  }

  /**
   * Unsorted dump, with attributes in HashMap order; prettyPrint sorts attributes and children so
   * the output order does not depend on hashing.
   */
  public String toString() {
      return dumpXmlAnyDefinition(INDENT_STRING);
  }

  public String prettyPrint() { 
      return dumpXmlAnyDefinition(true, INDENT_STRING);
  }

  public String dumpXmlAnyDefinition(String indent) {
    return dumpXmlAnyDefinition(false, indent);
  }

  /**
   * Writes this node as namespace.name{ ... } with its attributes, text and children one level
   * deeper, recursing through dumpChildren. A null namespace omits the prefix and the dot.
   */
  private String dumpXmlAnyDefinition(boolean prettyPrint, String indent) {
    String buffer = "";
    String nextIndentLevel = indent + INDENT_STRING;
    buffer += '\n';
    buffer += indent + ((namespace != null) ? namespace + "." : "") + name + "{";
    buffer += dumpAttributes(prettyPrint, nextIndentLevel);
    buffer += dumpText(nextIndentLevel);
    buffer += dumpChildren(prettyPrint, nextIndentLevel);
    buffer += indent + "}" + '\n';

    return buffer;
  }

  /**
   * Returns the live key set when attributes exist, so removing from it removes attributes;
   * otherwise it returns an immutable empty set.
   */
  public Set<AttributeInfo> getAttributeNames() {
    Set<AttributeInfo> result = null;

    if (attributes != null) {
      result = attributes.keySet();
    } else {
      result = Collections.emptySet();
    }

    return result;
  }

  /**
   * Reports attributes not named in the allowed list, comparing names case-sensitively, unlike the
   * lookups; the result is computed whether or not SEVERE logging is on. With allowed {id} and
   * attributes id and Name, Name is logged and false is returned.
   */
  protected boolean validateAttributes(String[] name) {
    List<AttributeInfo> missing = null;

    if (attributes != null) {
      missing = new ArrayList<AttributeInfo>(attributes.keySet());
    } else {
      missing = Collections.emptyList();
    }

    for (int i=0; i<name.length; i++) {
      for (Iterator<AttributeInfo> it = missing.iterator(); it.hasNext();) {
        AttributeInfo ai = it.next();
        if (ai.getName() != null && ai.getName().equals(name[i])) {
          it.remove();
        }
      }
    }

    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
      if (missing.size() > 0) {
            StringBuilder buf = new StringBuilder("Unrecongnized attributes: ");
            for (int i=0; i<missing.size(); i++) {
                if (i>0) {
                    buf.append(", ");
                }
                buf.append(missing.get(i));
            }
            Trace.logSevere(Utility.FrameworkLogger, XmlAnyDefinition.class, "validateAttributes",
                    "oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-10050", new Object[] { buf.toString() });
      }
    }

    return (missing.size() == 0) ? true : false;
  }

  /**
   * Collects each distinct child element name, removes the allowed ones and logs the rest
   * case-sensitively. Duplicates are listed once, so three unknown "item" children report "item"
   * only once.
   */
  protected boolean validateChildren(String[] name) {
    List<String> missing = new ArrayList<String>(children.size());

    for (XmlAnyDefinition any : children) {
      if (!missing.contains(any.name)) {
        missing.add(any.name);
      }
    }

    for (int i=0; i<name.length; i++) {
      missing.remove(name[i]);
    }

    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
      if (missing.size() > 0) {
            StringBuilder buf = new StringBuilder("Unrecongnized children: ");
            for (int i=0; i<missing.size(); i++) {
                if (i>0) {
                    buf.append(", ");
                }
                buf.append(missing.get(i));
            }
            Trace.logSevere(Utility.FrameworkLogger, XmlAnyDefinition.class, "validateChildren",
                    "oracle.adfmf.resource.SharedErrorBundle", "ADF-MF-10051", new Object[] { buf });
      }
    }

    return (missing.size() == 0) ? true : false;
  }

  private String dumpAttributes(boolean prettyPrint, String indent) {
    String buffer = "";
    Set<AttributeInfo> keySet = null;

    if (attributes != null) {
      keySet = attributes.keySet();
    } else {
      keySet = Collections.emptySet();
    }

    List<AttributeInfo> keys = new ArrayList<AttributeInfo>(keySet);

    if (prettyPrint) {
      Collections.sort(keys, new AttributeInfoComparator());
    }

    for (AttributeInfo ai : keys) {
      buffer += '\n';
      buffer += indent;
          buffer += "Attribute: " + ai.getNamespace() + "." + ai.getName() + " = " + attributes.get(ai);
    }

    // buffer is longer than one character exactly when at least one attribute was written, since
    // each entry adds a newline plus the indent; otherwise a placeholder line is printed instead.
    buffer += (buffer.length() > 1)
              ? '\n'
              : '\n' + indent + "** no attributes defined **" + '\n';

    return buffer;
  }

  private String dumpText(String indent) {
    String buffer = '\n' + indent + "Text: " + text + '\n';

    return buffer;
  }

  private String dumpChildren(boolean prettyPrint, String indent) {
    String buffer = "";

    // Sorts a copy so prettyPrint never reorders the node's real children.
    List<XmlAnyDefinition> children = new ArrayList<XmlAnyDefinition>(this.children);

    if (prettyPrint) {
      Collections.sort(children, new XmlAnyDefinitionComparator());
    }

    for (XmlAnyDefinition any : children) {
      buffer += any.dumpXmlAnyDefinition(prettyPrint, indent);
    }

    return buffer;
  }

  /**
   * Passes only levels at or above INFO that the framework logger also accepts. FINEST (300) is
   * below INFO (800), so the FINEST traces in this class are not emitted, while WARNING (900)
   * depends only on the logger.
   */
  private static boolean shouldLog(Level level) {
    return (level.intValue() >= DEBUG_XML_PARSING) &&
            Utility.FrameworkLogger.isLoggable(level);
  }


  private String namespace = null;
  private String name = null;
  private String text = null;
  /**
   * Keyed by AttributeInfo so namespace and type travel with each value; null until the first
   * attribute is parsed or added.
   */
  private HashMap<AttributeInfo, Object> attributes = null;
  /**
   * Never null for nodes built by these constructors; protected so subclasses can read or replace
   * it, and clone expects an ArrayList.
   */
  protected List<XmlAnyDefinition> children = new ArrayList<XmlAnyDefinition>();
  /**
   * Resource URL or path the document was loaded from; the copy constructor copies it. Null for
   * children and for nodes built any other way.
   */
  private String location;

}
