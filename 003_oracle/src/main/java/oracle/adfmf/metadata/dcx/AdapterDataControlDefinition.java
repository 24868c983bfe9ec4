/*
 * Wraps an AdapterDataControl node from the data controls file. It replaces the base class's fixed
 * false capability flags with values read from the node's own boolean attributes, such as
 * SupportsUpdates. Its Source child is always wrapped as a REST source.
 */
package oracle.adfmf.metadata.dcx;

import oracle.adfmf.metadata.dcx.rest.RestSourceDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * For a data control of type AdapterDataControl
 *
 */
public class AdapterDataControlDefinition extends XmlBasedDataControlDefinition {
    public AdapterDataControlDefinition(XmlAnyDefinition any) {
        super(any);
    }


    /**
     * Wraps the Source child as a new RestSourceDefinition on every call; nothing is cached
     * between calls.
     */
    public SourceDefinition getSourceDefinition() {
        XmlAnyDefinition any = getChildDefinition("Source");
        return new RestSourceDefinition(any);
    }

    /**
     * Each of these flags overrides the constant false of XmlBasedDataControlDefinition with the
     * attribute named by the matching constant below.
     */
    public boolean isSupportsTransactions() {
        return getAttributeBooleanValue(_SUPPORTS_TRANSACTIONS_ATTRIBUTE);
    }

    public boolean isSupportsFindMode() {
        return getAttributeBooleanValue(_SUPPORTS_FIND_MODE_ATTRIBUTE);
    }

    public boolean isSupportsRangeSize() {
        return getAttributeBooleanValue(_SUPPORTS_RANGE_SIZE_ATTRIBUTE);
    }

    public boolean isSupportsResetState() {
        return getAttributeBooleanValue(_SUPPORTS_RESET_STATE_ATTRIBUTE);
    }

    public boolean isSupportsSortCollection() {
        return getAttributeBooleanValue(_SUPPORTS_SORT_COLLECTION_ATTRIBUTE);
    }

    public boolean isSupportsUpdates() {
        return getAttributeBooleanValue(_SUPPORTS_UPDATES_ATTRIBUTE);
    }

    private static final String _SUPPORTS_TRANSACTIONS_ATTRIBUTE = "SupportsTransactions";
    private static final String _SUPPORTS_FIND_MODE_ATTRIBUTE = "SupportsFindMode";
    private static final String _SUPPORTS_RANGE_SIZE_ATTRIBUTE = "SupportsRangeSize";
    private static final String _SUPPORTS_RESET_STATE_ATTRIBUTE = "SupportsResetState";
    private static final String _SUPPORTS_SORT_COLLECTION_ATTRIBUTE = "SupportsSortCollection";
    private static final String _SUPPORTS_UPDATES_ATTRIBUTE = "SupportsUpdates";
}
