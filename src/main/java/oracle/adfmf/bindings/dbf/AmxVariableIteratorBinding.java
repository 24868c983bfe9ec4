/*
 * Exposes a page definition's variables as an iterator with exactly one row, a map from variable
 * name to value. getIterator builds that row on first use from the metadata's variable children,
 * recording each declared type and each default value coerced to it. Later reads and writes go
 * through the inner iterator's two maps. release discards the row, so the next getIterator
 * rebuilds it from the defaults, while refresh leaves it alone.
 */
package oracle.adfmf.bindings.dbf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.metadata.page.ExecutableDefinition;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * pageDef variableIterator ("variables"): one row holding the page's variables, each typed by its
 * Type and starting at its DefaultValue.
 */
public class AmxVariableIteratorBinding extends AmxIteratorBinding {
  /**
   * The raw metadata is kept because variableExists and isUpdateable look up variable children by
   * Name.
   */
  private final XmlAnyDefinition xml;
  /**
   * Null until the first getIterator call and again after release.
   */
  private VariableIterator iterator;

  public AmxVariableIteratorBinding(XmlAnyDefinition metadata, AmxBindingContainer parentContainer) {
    super(parentContainer);
    this.xml = metadata;
    this.metadata = new ExecutableDefinition(metadata);
  }

  public boolean variableExists(String name) {
    return xml.getChildDefinition("variable", "Name", name) != null;
  }

  @Override
  public synchronized BasicIterator getIterator() {
    // An EL DefaultValue is evaluated here only once, when the row is built, so later reads see
    // that snapshot rather than a fresh evaluation. A later variable with a duplicate Name
    // overwrites the earlier entry.
    if (iterator == null) {
      iterator = new VariableIterator();
      for (Iterator it = xml.getChildDefinitions("variable").iterator(); it.hasNext(); ) {
        XmlAnyDefinition var = (XmlAnyDefinition)it.next();
        String name = (String)var.getAttributeValue("Name");
        AmxVariable value = new AmxVariable(name, (String)var.getAttributeValue("Type"),
                                            var.getAttributeValue("DefaultValue"));
        // The type is kept so that writes can be coerced. For example, Type java.lang.Integer with
        // DefaultValue 5 stores the default coerced to Integer, and a later String write of "7"
        // goes through the same coercion.
        iterator.types.put(name, value.getType());
        iterator.values.put(name, value.getValue());
      }
    }
    return iterator;
  }

  /**
   * Variables are set by the page only, so there is nothing to refresh.
   */
  @Override
  public void refresh() {
  }

  @Override
  public void release() {
    // Values the page set are lost; the next getIterator starts again from the defaults.
    iterator = null;
  }

  /**
   * The single row of variable values.
   */
  private class VariableIterator implements BasicIterator {
    /**
     * The single row itself. first, last, getCurrentRow and both data providers return this live
     * map, so writes through setAttributeValue are visible to anyone holding it.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, Class> types = new HashMap<String, Class>();

    public String getId() { return getName(); }
    public BindingContainer getBindingContainer() { return getContainer(); }
    public DataControl getDataControl() { return null; }
    public XmlAnyDefinition getMetadataDefinition() { return xml; }
    public Object getDataProvider() { return values; }
    public Object getDataProvider(XmlAnyDefinition metadataDef) { return values; }
    public void refresh() { }
    public Object first() { return values; }
    public boolean hasNext() { return false; }
    public Object next() { return null; }
    public Object[] nextSet() { return new Object[0]; }
    public boolean hasPrevious() { return false; }
    public Object previous() { return null; }
    public Object[] previousSet() { return new Object[0]; }
    public Object last() { return values; }
    public Object[] currentSet() { return new Object[] { values }; }
    public Object[] getSetAt(Object key, boolean previous) { return currentSet(); }
    public int getCurrentIndex() { return 0; }
    public void setCurrentIndex(int i) { }
    public void setCurrentIndexWithKey(Object key) { }
    public void setCurrentRowWithKey(String key) { }
    public void setCurrentRowWithKeyValue(String value) { }
    public int getTotalRowCount() { return 1; }
    public int getRangeSize() { return 1; }
    public void setRangeSize(int rangeSize) { }
    public Object getCurrentRow() { return values; }
    public Object getCurrentRowKey() { return getId(); }
    public Object getProviderKey(Object provider, int fallbackIndex) { return getId(); }
    public int getIndexFromKey(Object key) { return 0; }
    public Object[] getKeys() { return new Object[] { getId() }; }

    public Class getAttributeType(String name) {
      Class type = types.get(name);
      return type == null ? Object.class : type;
    }

    public boolean isUpdateable(String name) {
      XmlAnyDefinition var = xml.getChildDefinition("variable", "Name", name);
      // A variable is updateable unless IsUpdateable is "false" in any letter case. A missing
      // attribute becomes the text "null" and so counts as updateable, while an unknown variable
      // name is not updateable.
      return var != null && !"false".equalsIgnoreCase(String.valueOf(var.getAttributeValue("IsUpdateable")));
    }

    public Object getAttributeValue(String name) {
      return values.get(name);
    }

    public void setAttributeValue(String name, Object value) {
      // Null is stored without coercion. A name with no declared type is coerced to Object and
      // still added.
      values.put(name, value == null ? null : EmbeddedUtility.coerce(getAttributeType(name), value));
    }

    public Object getAttributeValueAtIndex(int index, String name) {
      return values.get(name);
    }
  }
}
