package oracle.apps.fnd.mobile.common.ebsCustomLov;

import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.ValueChangeEvent;

/**
 * Contract for a bean behind the custom LOV long-list popup: searching, refreshing the visible
 * range, and the navigation outcome for the Add button.
 */
public interface CustomLovManageBean {
    
    
    /**
     * Will cause the list of the LONGLIST popup to be refreshed
     * based on the list item.
     * @param rangeChangeEvent
     */
    public void invokeRangeScan(RangeChangeEvent rangeChangeEvent);
    
    
    /**
     * Sets the result amx list on the CustomLovManageBean editable list
     * @param valueChangeEvent
     */
    public void invokeSearch(ValueChangeEvent valueChangeEvent);
    
    /**
     * Returns the navigation rule for the Add button on the LOV manage bean
     * @return the navigation outcome
     */
    public String getLovNavigation();
    public void inputChangeListener(ValueChangeEvent valueChangeEvent);

}
