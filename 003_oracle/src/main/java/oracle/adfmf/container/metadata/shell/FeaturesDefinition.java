package oracle.adfmf.container.metadata.shell;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.metadata.bean.cache.SchemaAny;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * <p>
 * This models the features node holding feature and loadBundle children.
 * </p>
 * @see oracle.adfmf.metadata.bean.cache.SchemaAny
 */
public class FeaturesDefinition extends SchemaAny {
  /**
   * Constructor for this class.
   *
   * @param any XML definition corresponding to this child
   */
  public FeaturesDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * <p>
   * <code>FeaturesDefinition</code> objects decouple metadata traversal
   * from processing. This implementation simply delegates to the
   * {@link ShellVisitor} visit method.
   * </p>
   *
   * @param visitor Implementation to be invoked on this type of visitable
   *   object.
   */

  public void accept(Visitor visitor) {
    ((ShellVisitor)visitor).visit(this);
  }

  /**
   * Returns the raw "feature" children as an untyped list.
   */
  public List getFeatureDefinitions() {
    return getChildDefinitions("feature");
  }
  
  /**
   * Returns a List of the loadBundle children
   * @return a List of the loadBundle children
   */
  public List<LoadBundleDefinition> getLoadBundles() {
    List<XmlAnyDefinition> loadBundleDefs = getChildDefinitions("loadBundle");
    // A new list is sized to the child count, with each loadBundle child wrapped in a fresh
    // LoadBundleDefinition on every call.
    List<LoadBundleDefinition> loadBundles = new ArrayList<LoadBundleDefinition>(loadBundleDefs.size());
    for (XmlAnyDefinition loadBundleDef : loadBundleDefs) {
      loadBundles.add(new LoadBundleDefinition(loadBundleDef));
    }
    return loadBundles;
  }
}
