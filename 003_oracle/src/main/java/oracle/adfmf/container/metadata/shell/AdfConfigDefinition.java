package oracle.adfmf.container.metadata.shell;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.framework.contract.adf.NameValuePair;
import oracle.adfmf.metadata.Visitor;
import oracle.adfmf.metadata.bean.cache.SchemaAny;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 *  This class encapsulates the data contained in the optional adf-config.xml file.  It
 *  provides easier access for our own data.
 */
public class AdfConfigDefinition
  extends SchemaAny
{
  static private final List s_adfmfNsList = new ArrayList();
  static
  {
    s_adfmfNsList.add("http://xmlns.oracle.com/adf/config");
  }

  public AdfConfigDefinition(XmlAnyDefinition def)
  {
    super(def);
  }

  public void accept(Visitor visitor)
  {
    ((ShellVisitor) visitor).visit(this);
  }

  /**
   * Return an array of all the properties defined in the adf-config.xml file for
   * this application.
   * 
   * @return NameValuePair array, or null if no properties are defined.
   */
  public NameValuePair[] getAdfProperties()
  {
    // Each adf-property child becomes one name/value pair. A null child list yields null rather
    // than an empty array, while an empty list yields a zero-length array.
    XmlAnyDefinition apc = getChildDefinition("adf-properties-child");
    List ps = (apc == null) ? null : apc.getChildDefinitions("adf-property");
    if (ps != null)
    {
      NameValuePair [] nvp = new NameValuePair[ps.size()];
      for (int i = 0; i < nvp.length; i++)
      {
        SchemaAny prop = (SchemaAny) ps.get(i);
        nvp[i] = new NameValuePair();
        nvp[i].setName((String) prop.getAttributeValue("name"));
        nvp[i].setValue((String) prop.getAttributeValue("value"));
      }
      
      return nvp;
    }
    
    return null;
  }
}
