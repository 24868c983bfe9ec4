package oracle.adfinternal.model.adapter.url;

/**
 * The ImplDef of a URL (REST) data control in DataControls.dcx.
 */
public class URLDCDefinition {
}
