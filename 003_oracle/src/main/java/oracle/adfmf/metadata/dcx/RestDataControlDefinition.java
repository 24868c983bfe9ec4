/*
 * Wraps a RestDataControl node. Its capability flags are fixed at true, overriding the base
 * class's false, and its Describe child lists the resource ids it requires.
 */
package oracle.adfmf.metadata.dcx;

import java.util.List;

import oracle.adfmf.metadata.dcx.rest.DescribeDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * For data control of type RestDataControl
 *
 */
public class RestDataControlDefinition extends XmlBasedDataControlDefinition {
    public RestDataControlDefinition(XmlAnyDefinition any) {
        super(any);
    }


    public DescribeDefinition getDescribeDefinition() {
        XmlAnyDefinition any = getChildDefinition("Describe");
        return new DescribeDefinition(any);
    }

    /**
     * Rebuilds the Describe wrapper and fetches its resource id list on each call, then tests
     * membership with equals, so the match is case-sensitive.
     */
    public boolean isResourceRequired(String id) {
        DescribeDefinition describe = getDescribeDefinition();
        List ids = describe.getResourceIds();
        return ids.contains(id);                
    }

    public boolean isSupportsFindMode() {
        return true;
    }

    public boolean isSupportsRangeSize() {
        return true;
    }

    public boolean isSupportsResetState() {
        return true;
    }

    public boolean isSupportsSortCollection() {
        return true;
    }

    public boolean isSupportsTransactions() {
        return true;
    }

    public boolean isSupportsUpdates() {
        return true;
    }
}
