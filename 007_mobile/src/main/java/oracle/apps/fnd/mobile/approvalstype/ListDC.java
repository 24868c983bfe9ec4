/*
 * Data control that supplies the approval-type list to the UI. Each read of approvalTypes calls
 * the WF_WL_SERVICE_LISTS service with an empty params body and parses the XML reply into ListItem
 * objects. When none come back, a single NO_NOTIFICATIONS entry takes their place. refresh fires a
 * provider refresh on approvalTypes so that bound views read the getter again.
 */
package oracle.apps.fnd.mobile.approvalstype;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

public class ListDC {

    /**
     * Holds the last list obtained. If a call fails, the getter returns this previous value, which
     * is empty before the first success.
     */
    List<ListItem> approvalTypes = new ArrayList<ListItem>();
    
    public List<ListItem> getApprovalTypes() {
        AppLogger.logInfo(getClass(), "getApprovalTypes", "Enter");
       try{
            // The service is called on every getter access, with no caching between calls.
            approvalTypes = invokeTypeList();
            // The parser returns a new ArrayList, so the placeholder item can be added to it.
            if(approvalTypes.size() == 0) {
                approvalTypes.add(new ListItem("NO_NOTIFICATIONS", ApprovalsUtil.getLocaleValue("NO_NOTIFICATIONS")));
            }
       }catch(FaultException e){
           AppLogger.logError(getClass(), "getApprovalTypes", AppsUtil.message(e));
           MessageHelper messageHelper = new MessageHelper();
           messageHelper.displayMessage(e.getCode(), e.getMessage(), e.getDetails());
       }catch(Exception e){
           AppLogger.logError(getClass(), "getApprovalTypes", AppsUtil.message(e));
           MessageHelper messageHelper = new MessageHelper();
           messageHelper.displayMessage("error", ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), AppsUtil.message(e));
       }
        return approvalTypes;
    }
    
    public void refresh() {
        AppLogger.logInfo(getClass(), "refresh", "in");
        providerChangeSupport.fireProviderRefresh("approvalTypes");
    
    }
    
  
    /**
     * ParsingException comes from reading the reply, FaultException from the service call.
     */
    private List<ListItem> invokeTypeList() throws ParsingException,FaultException  {
        String request = "<params></params>";        
        String response = ApprovalsUtil.invokeService("WF_WL_SERVICE_LISTS", request);
        ListParser parser = new ListParser(response);
        return parser.getWorklistTypeList();     
    }
    
    
    
   
    /**
     * The support objects are created with the instance, so refresh and listener registration work
     * from construction on.
     */
    protected ProviderChangeSupport providerChangeSupport =
        new ProviderChangeSupport(this);
    public void addProviderChangeListener(ProviderChangeListener l) {
      providerChangeSupport.addProviderChangeListener(l);
    }
    public void removeProviderChangeListener(ProviderChangeListener l) {
      providerChangeSupport.removeProviderChangeListener(l);
    }

    protected PropertyChangeSupport propertyChangeSupport =
        new PropertyChangeSupport(this);
    public void addPropertyChangeListener(PropertyChangeListener l) {
      propertyChangeSupport.addPropertyChangeListener(l);
    }
    public void removePropertyChangeListener(PropertyChangeListener l) {
      propertyChangeSupport.removePropertyChangeListener(l);
    }
    
    
}
