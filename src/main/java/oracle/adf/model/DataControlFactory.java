package oracle.adf.model;

import java.util.Map;

import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;

/**
 * Creates the data control of a DataControls.dcx entry; the entry names its factory in
 * FactoryClass.
 */
public interface DataControlFactory {
  /**
   * @param params holds the data control id under "name".
   */
  DataControl createDataControl(AmxBindingContext ctx, XmlBasedDataControlDefinition dcd,
                                Map<String, String> params);
}
