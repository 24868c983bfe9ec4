package oracle.apps.fnd.mobile.common.ebsCustomLov;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.ValueChangeEvent;

/**
 * Managed bean supporting long list managed bean infrastructure for
 * incremental/smart search with the custom LOV EBS component
 */

public interface LongListManageBean {
    
    /**
     * Invoked when the search value changes
     * @param valueChangeEvent
     */
    public void invokeSearch (ValueChangeEvent valueChangeEvent);
    
    /**
     * Invoked when the visible range of the list changes
     * @param rangeChangeEvent
     */
    public void invokeRangeScan(RangeChangeEvent rangeChangeEvent);
    
    /**
     * Return the navigation outcome when the user
     * selects a list in the search result list view
     * @return lovNavigation
     */
    public String getLovNavigation();
    
    /**
     * @param listItem
     */
    public void isFirstVisible(ActionEvent listItem);

    

}
