package oracle.maf.impl.amx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.maf.api.amx.Tag;

/**
 *  An AMX tag read from a page definition, holding its attributes,
 *  text content and child tags.
 */

public class TagImpl extends Tag implements JSONSerializable {
  /**
   * Creates a new Tag instance.
   * @param parent Parent of the newly created tag
   * @param namespace Tag namespace
   * @param name The XML element name
   * @param attributes Map holding tag attributes. An {@code id} attribute will
   *  be always added. If none was provided, an id of the form
   *  {@code _auto#} will be generated from the tag's unique ID
   */
  public TagImpl(TagImpl parent, String namespace, 
                                   String name, 
                                   Map<String, String> attributes) {
    _parent = parent;
    _namespace = namespace;
    _name = name;
    // The counter is shared by all threads, so pages parsed on different threads get distinct
    // IDs. After the value 100000 is issued the next is 0.
    _uniqueId = _NEXT_UNIQUE_ID.getAndUpdate(id -> id >= 100000 ? 0 : id + 1);
    String value = attributes.get("id");
    if (value == null) {
      // If the tag has no id, generate one from the unique ID
      value = "_auto" + _uniqueId;
      // The map is copied before the ID is added, leaving the caller's map untouched. When an ID
      // is already present, the caller's map is wrapped rather than copied, so later changes to it
      // show through.
      attributes = new HashMap<String, String>(attributes);
      attributes.put("id", value);
    }
    _attributes = Collections.unmodifiableMap(attributes);
    if (parent != null) {
      // Children register themselves during construction, so child order is creation order, which
      // is document order when parsing.
      parent._appendChild(this);
    }
  }

  /** 
   * True if the tag is an amx:facet element 
   * @return true for an amx:facet tag
   */
  public boolean isFacet() {
    return "facet".equals(_name) && 
      "http://xmlns.oracle.com/adf/mf/amx".equals(_namespace);
  }
  
  /**
   * Returns the set of attribute names set on this tag, including "id".
   * @return set of attribute names.
   */
  public Set<String> getAttributeNames() {
    return _attributes.keySet();
  }
  
  /**
   * Returns the value from the tag's attribute
   * @param name name of the attribute to return the value for
   * @return the attribute's value, if any. {@code id} is guaranteed to always have a non-null value.
   */
  public String getAttribute(String name) {
    return _attributes.get(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Tag getParent() {
    return _parent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Stream<Tag> getChildren() {
    return findChildren(null, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Stream<Tag> findChildren(String namespace, String tagName) {
    if (namespace == null && tagName == null) {
      return _children.stream().map(Tag.class::cast);
    } else {
      // A null namespace or name matches any value.
      return _children.stream().filter(tag ->
          (namespace == null || namespace.equals(tag.getNamespace())) &&
          (tagName == null || tagName.equals(tag.getName())))
                      .map(Tag.class::cast);
    }
  }

  /**
   * Finds the nearest ancestor with the given namespace and tag name.
   */
  public Tag findAncestor(String namespace, String tagName) {
    // The search starts at the parent, not this tag. Both arguments must be non-null whenever the
    // tag has a parent.
    for (Tag t = getParent(); t != null; t = t.getParent()) {
      if (tagName.equals(t.getName()) && namespace.equals(t.getNamespace())) {
        return t;
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getNamespace() {
    return _namespace;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
    return _name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTextContent() {
    return _textContent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean visit(VisitCallback callback) {
    // ACCEPT visits children in order and stops at the first that reports completion. COMPLETE
    // ends the whole traversal. Any other result skips the children.
    switch (callback.visit(this)) {
    case ACCEPT:
      for (Tag child : _children) {
        if (child.visit(callback)) {
          return true;
        }
      }
      return false;
    case COMPLETE:
      return true;
    default:
      return false;
    }
  }

  /**
   * Converts this tag into a JSONObject.
   *
   * @return JSON object that represents this tag
   * @throws JSONException in case of an exception encountered while creating a
   * JSON object from this tag
   */
  public Object toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("uid", _uniqueId);
    json.put("namespace", _namespace);
    json.put("name", _name);
    // The attributes include the generated ID when none was given.
    json.put("attrs", _attributes);
    if (getTagDefinition().shouldSerializeTextContent()) {
      json.put("textContent", _textContent);
    }
    JSONArray children = new JSONArray();
    json.put("children", children);
    for (TagImpl child : _children) {
      children.put(child.toJSON());
    }
    return json;
  }
  
  /**
   * Sets this tag's text content
   * @param textContent tag's text content
   */
  void __setTextContent(String textContent) {
    _textContent = textContent;
  }
  
  /**
   * @return this tag's unique ID
   */
  int __getUniqueId() {
    return _uniqueId;
  }

  private void _appendChild(TagImpl child) {
    _children.add(child);
  }

  private final int _uniqueId;
  private final TagImpl _parent;
  private final String _namespace;
  private final String _name;
  private final List<TagImpl> _children = new ArrayList<TagImpl>();
  private String _textContent;
  private final Map<String, String> _attributes;

  private static final AtomicInteger _NEXT_UNIQUE_ID = new AtomicInteger(0);

}
