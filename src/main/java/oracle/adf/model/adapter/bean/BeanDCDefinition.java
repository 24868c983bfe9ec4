package oracle.adf.model.adapter.bean;

/**
 * The ImplDef of a bean data control in DataControls.dcx.
 */
public class BeanDCDefinition extends BeanDefinition {
}
