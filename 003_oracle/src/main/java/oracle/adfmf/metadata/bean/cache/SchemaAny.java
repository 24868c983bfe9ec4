package oracle.adfmf.metadata.bean.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adfmf.Constants;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Wraps a parsed schema tree so that every node is a SchemaAny. Each node knows its prefix, its
 * local name and its resolved namespace, and can look up xmlns prefixes through its parents.
 */
public class SchemaAny extends XmlAnyDefinition {

  /**
   * Holds all of the xmlns.&lt;prefix&gt; namespaces.
   */
  private Map xmlns = new HashMap();
  private String targetNamespace;
  private String prefix;
  private String localName;

  /**
   * The current namespace.  This starts out as the namespace bound to the prefix (if any).
   * But all sub-elements inherit their parent namespace (in case the sub-element isn't
   * namespaced).
   */
  private String currentNamespace;
  private transient SchemaAny documentAny; // The very root node in the current document.
  private SchemaAny parentAny;

  /**
   * This is the schema-specific implementation of this.  It has some extra namespace 
   * awareness. WARNING:  This sets the documentAny to itself!
   *  
   * @param xad
   */
  public SchemaAny(XmlAnyDefinition xad) {
    super(xad);
    // documentAny must be set before the conversions below. convertChildren hands it to every
    // child, and convertAttributes compares it with this so that the root never inherits a
    // namespace.
    this.documentAny = this;
    convertAttributes();
    convertChildren();
  }
  
  /**
   * Finds all of the references to imported and included schemas.  These can then be
   * examined later.
   * 
   * @param any
   * @param imports
   */
  public static void findImportsAndIncludes(SchemaAny any, List imports) {
    // A null node ends the recursion. Every child is a SchemaAny because convertChildren replaced
    // the raw children.
    if (any == null) return;
    // Only this node's direct import and include children are searched here. The loop below visits
    // every descendant, so each node's imports come before its includes.
    List<SchemaAny> children = getSchemaChildren(any, Constants.SCHEMA_NS_LIST,
                                                 "import", null, null, false, false, false);
    imports.addAll(children);
    children = getSchemaChildren(any, Constants.SCHEMA_NS_LIST,
                                 "include", null, null, false, false, false);
    imports.addAll(children);
    
    // And now all of the children (again, of the same document).
    Iterator it = any.getChildren().iterator();
    while (it.hasNext()) {
      SchemaAny schemaAny = (SchemaAny)it.next();
      findImportsAndIncludes(schemaAny, imports);
    }
  }
  
  /**
   * If the locationToFixup isn't absolute, then this
   * function will resolve its values based on referencedLocation.
   * 
   * @param referencedLocation the location that is referencing the locationToFixup
   * @param locationToFixup
   * @return the fixed up location (or null if one cannot be resolved)
   */
  public static String fixupLocation(String referencedLocation, String locationToFixup) {
    String locationToFixupLC = locationToFixup.toLowerCase();
    if (locationToFixupLC.startsWith("http://") ||
        locationToFixupLC.startsWith("https://") ||
        locationToFixupLC.startsWith("file://")) {
      // This is fully-qualified already.
      return locationToFixup;
    }
    // If the referencedLocation is null, we don't have a leg to stand on.
    if (referencedLocation == null) return null;
    File locationToFixupFile = new File(locationToFixup);
    // The null check above comes first, so even an absolute path yields null when
    // referencedLocation is null. Example: "schemas/a.xsd" with "b.xsd" gives "schemas/b.xsd" in
    // platform separators. With "abc" the parent is null, so the result is just "b.xsd".
    if (locationToFixupFile.isAbsolute()) return locationToFixup;
    
    // The locationToFixup is NOT absolute.  Locate where the referencedLocation is and
    // use that to determine what this new location should be.
    File referencedFile = new File(referencedLocation);
    // If the referencedLocation is "abc", then use the locationToFixup directly.
    return new File(referencedFile.getParent(), locationToFixup).toString();
  }
  
  /**
   * Finds all of the xsd:imports and includes and resolves their locations.
   * 
   * @param root the root SchemaAny node
   */
  private static void processXsdImports(SchemaAny root) {
    List imports = new ArrayList();
    findImportsAndIncludes(root, imports);
    
    Iterator it = imports.iterator();
    while (it.hasNext()) {
      SchemaAny next = (SchemaAny)it.next();
      String location = (String)next.getAttributeValue("schemaLocation");
      if (location == null) continue;
      // Relative schemaLocation values resolve against the location of the document that root
      // belongs to.
      location = fixupLocation(root.documentAny.getLocation(), location);
    }
  }
  
  /**
   * This goes throug all of the children files of any, looking for all that
   * match the namespace and localName.
   *  
   * @param any the SchemaAny to parse
   * @param nsList the list of namespaces to use for filtering
   * @param localName the localName (without the prefix)
   * @param parameter the parameter to check with the pvalue specified
   * @param pvalue the value of the parameter in order for this child to be included
   * in the return list - if null, then the parameter will be completely ignored
   * @param isQualified if set to true then, for performance reasons, assume that the
   * pvalue is actually qualified already with the targetNamespace
   * @param stopOnFirstMatch
   * @param recursively
   * 
   * @return the list of children that match the colon qualified name
   */
  public static List getSchemaChildren(SchemaAny any,
                                       List nsList,
                                       String localName, 
                                       String parameter, 
                                       String pvalue,
                                       boolean isQualified,
                                       boolean stopOnFirstMatch, 
                                       boolean recursively) {
    // Children are looked up by local name only. Each child's element name was reduced to its
    // local name, so "xsd:element" and "element" both match "element". A child with no namespace
    // is skipped. nsList is compared with the lowercased namespace, so its entries must be
    // lowercase.
    List ret = new ArrayList();

    List children = any.getChildDefinitions(localName);
    Iterator it = children.iterator();
    while (it.hasNext()) {
      SchemaAny child = (SchemaAny)it.next();
      String ns = child.getCurrentNamespace();
      if (Utility.isEmpty(ns)) continue;
      if (!nsList.contains(ns.toLowerCase())) continue;
      // We have a hit.  Is there a parameter/value set to check?
      if (parameter == null || pvalue == null) {
        ret.add(child);
        if (stopOnFirstMatch) return ret;
      } else {
        String v = (String)child.getAttributeValue(parameter);
        if (pvalue != null) {
          if (isQualified) {
            String targetNamespace = child.getTargetNamespace();
            // For example, targetNamespace "urn:x" and value "Foo" give "{urn:x}Foo". That string
            // is then compared with pvalue ignoring case.
            v = '{' + targetNamespace + '}' + v;
          }
          if (pvalue.equalsIgnoreCase(v)) {
            ret.add(child);
            if (stopOnFirstMatch) return ret;
          }
        }
      }
    }
    
    // Direct matches of this node come before matches from deeper levels. With stopOnFirstMatch,
    // the search returns as soon as one child subtree yields a match.
    if (recursively) {
      // Finally, search down through the rest of the hierarchy.
      it = any.getChildren().iterator();
      while (it.hasNext()) {
        SchemaAny child = (SchemaAny)it.next();
        List childRet = getSchemaChildren(child, nsList, localName, 
                                          parameter, pvalue, isQualified, stopOnFirstMatch, recursively);
        ret.addAll(childRet);
        if (stopOnFirstMatch && childRet.size() > 0) return ret;
      }
    }
    
    return ret;
  }

  /**
   * The real constructor.  The parentAny can be null for the root node (or rather, the 
   * <xsd:schema>).
   * 
   * @param documentAny
   * @param parentAny
   * @param xad
   */
  private SchemaAny(SchemaAny documentAny, 
                    SchemaAny parentAny, 
                    XmlAnyDefinition xad,
                    String targetNamespace) {
    // targetNamespace comes from the parent, so every node shares the root's value rather than
    // reading its own attribute.
    super(xad);
    this.documentAny = documentAny;
    this.parentAny = parentAny;
    convertAttributes(targetNamespace);
    convertChildren();
  }

  private void convertAttributes() {
    convertAttributes((String)getAttributeValue("targetNamespace"));
  }

  private void convertAttributes(String targetNamespace) {
    this.targetNamespace = targetNamespace;
    // Find the prefix and local name for this element.
    String[] qname = breakupName(getElementName());
    // The element name is replaced by its local name before the parent's lookups run, so lookups
    // ignore prefixes.
    setElementName(qname[1]);
    this.prefix = qname[0];
    this.localName = qname[1];

    // Find all of the xmlns*=... entries.
    Iterator it = getAttributeNames().iterator();
    while (it.hasNext()) {
      AttributeInfo ai = (AttributeInfo)it.next();
      qname = breakupName(ai.getName());
      // Only prefixed xmlns attributes are stored. For example, xmlns:xsd="u" maps "xsd" to "u". A
      // bare xmlns has no colon, so its prefix part is null and it is handled below.
      if (!Utility.isEmpty(qname[0]) && "xmlns".equalsIgnoreCase(qname[0])) {
        xmlns.put(qname[1], (String)getAttributeValue(ai));
      }
    }
    
    // Resolve the namespace of this element from its prefix (if any).
    String prefix = getPrefix();
    // With no prefix, the element's own default xmlns applies. Otherwise the prefix is resolved
    // through this node and its ancestors.
    if (Utility.isEmpty(prefix)) {
      // Simple case.
      this.currentNamespace = (String)getAttributeValue("xmlns");
      // An unprefixed child element without its own default namespace inherits its parent's
      // namespace. The root has documentAny == this, so it keeps whatever its own xmlns gives,
      // even null.
      if (documentAny != this && Utility.isEmpty(currentNamespace) && parentAny != null) {
        currentNamespace = parentAny.currentNamespace; // inherit
      }
    } else {
      // Get the current document namespace from the element node.
      this.currentNamespace = getNamespace(prefix);
    }
  }
  
  /**
   * Building each SchemaAny child runs its own convertChildren, so the whole subtree is converted
   * eagerly and depth-first.
   */
  private void convertChildren() {
    // Switch out the children arraylist.
    List newChildren = new ArrayList(children.size());
    Iterator it = children.iterator();
    while (it.hasNext()) {
      XmlAnyDefinition xad = (XmlAnyDefinition)it.next(); // the child.
      newChildren.add(new SchemaAny(documentAny, this, xad, targetNamespace));
    }
    this.children = newChildren;
  }

  public String getTargetNamespace() {
    return targetNamespace;
  }

  public String getNamespace(String prefix) {
    // The innermost declaration of a prefix wins. The result is null if no ancestor declares it.
    String namespace = (String)xmlns.get(prefix);
    if (namespace == null && parentAny != null) {
      // try our parent.
      namespace = parentAny.getNamespace(prefix);
    }
    return namespace;
  }
  
  public String getCurrentNamespace() {
    return currentNamespace;
  }
  
  public String getPrefix() {
    return prefix;
  }
  
  public String getLocalName() {
    return localName;
  }
  
  /**
   * Examples: "xsd:element" gives {"xsd","element"}. "element" gives {null,"element"}. "xsd:"
   * gives {null,"xsd:"} because a colon in last place is not split. ":a" gives {"","a"}. null
   * gives {null,null}.
   */
  public static String[] breakupName(String str) {
    String [] ret = new String[2];
    ret[1] = str; // default
    if (Utility.isNotEmpty(str)) {
      int index = str.indexOf(':');
      if (index >= 0 && index + 1 < str.length()) {
        ret[0] = str.substring(0, index);
        ret[1] = str.substring(index + 1);
      }
    }
    return ret;
  }

  public SchemaAny getDocumentAny() {
    return documentAny;
  }
  
  public static List getSchemaChildren(SchemaAny any, 
                                       List nsList,
                                       String localName) {
    return getSchemaChildren(any, nsList, localName, null, null);                                       
  }
  
  public static List getSchemaChildren(SchemaAny any, 
                                       List nsList,
                                       String localName, 
                                       String parameter, 
                                       String pvalue) {
    return getSchemaChildren(any, nsList, localName, parameter, pvalue, false, false);
  }
  
  public static List getSchemaChildren(SchemaAny any, 
                                       List nsList,
                                       String localName, 
                                       String parameter, 
                                       String pvalue,
                                       boolean isQualified,
                                       boolean recursively) {
    return getSchemaChildren(any, nsList, localName, parameter, pvalue, isQualified, false, recursively);                                       
  }
  
  public static SchemaAny getSchemaChild(SchemaAny any, 
                                         List nsList,
                                         String localName) {
    return getSchemaChild(any, nsList, localName, null, null);                                       
  }
  
  public static SchemaAny getSchemaChild(SchemaAny any, 
                                         List nsList,
                                         String localName, 
                                         String parameter, 
                                         String pvalue) {
    return getSchemaChild(any, nsList, localName, parameter, pvalue, false, false);
  }
  
  public static SchemaAny getSchemaQualifiedChild(SchemaAny any, 
                                                  List nsList,
                                                  String localName, 
                                                  String parameter, 
                                                  String pvalue) {
    // pvalue must already be in "{targetNamespace}name" form, because each child's value is
    // qualified the same way before comparing.
    return getSchemaChild(any, nsList, localName, parameter, pvalue, true, false);                                         
  }
  
  public static SchemaAny getSchemaChild(SchemaAny any, 
                                         List nsList,
                                         String localName, 
                                         String parameter, 
                                         String pvalue,
                                         boolean isQualified,
                                         boolean recursively) {
    // Stops at the first match and returns null when nothing matches.
    List matches = getSchemaChildren(any, nsList, localName, parameter, pvalue, isQualified, true, recursively);
    if (matches.size() < 1) {
      return null;
    }
    return (SchemaAny)matches.get(0);
  }
}
