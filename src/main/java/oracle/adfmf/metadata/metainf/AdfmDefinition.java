package oracle.adfmf.metadata.metainf;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The data binding registry, META-INF/adfm.xml (root MetadataDirectory). It names the
 * DataBindings.cpx files (DataBindingRegistry@path) and the DataControls.dcx files
 * (DataControlRegistry@path) as class-path locations.
 */
public class AdfmDefinition extends XmlAnyDefinition {
  public static final String LOCATION = "META-INF/adfm.xml";

  public AdfmDefinition(XmlAnyDefinition any) {
    super(any);
  }

  /**
   * Loads every META-INF/adfm.xml on the class path into one definition.
   * @return the registry, or null when the class path holds none.
   */
  public static AdfmDefinition load() {
    AdfmDefinition adfm = null;
    for (XmlAnyDefinition any : loadXmlsFromLocation(LOCATION, _ROOT)) {
      if (adfm == null) {
        adfm = new AdfmDefinition(any);
      } else {
        adfm.mergeChildren(any);
      }
    }
    return adfm;
  }

  public List<String> getCpxPaths() {
    return _getPaths(_DATA_BINDING_REGISTRY);
  }

  public List<String> getDcxPaths() {
    return _getPaths(_DATA_CONTROL_REGISTRY);
  }

  private List<String> _getPaths(String element) {
    List<String> paths = new ArrayList<String>();
    for (Object any : getChildDefinitions(element)) {
      String path = ((XmlAnyDefinition)any).getAttributeStringValue(PATH_ATTRIBUTE);
      if (path != null) {
        paths.add(path);
      }
    }
    return paths;
  }

  private static final String _ROOT = "MetadataDirectory";
  private static final String _DATA_BINDING_REGISTRY = "DataBindingRegistry";
  private static final String _DATA_CONTROL_REGISTRY = "DataControlRegistry";
}
