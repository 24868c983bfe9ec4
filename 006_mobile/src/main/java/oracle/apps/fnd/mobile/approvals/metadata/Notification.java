/*
 * Represents one workflow notification whose list fields come from a map of attributes, while its
 * body (regions, comments, actions) is fetched lazily through RegionHelper on the first call to
 * loadRegions, getRegions, getBodyRegions or getShowMoreActions. loadRegions moves the first
 * comment or warning region into comments, derives footer actions from the results map via
 * readValidActions, and keeps the other actions for getMoreActions to merge later. The
 * regionsLoaded flag guards the load, and clean clears it so the next access reloads. Equality and
 * hash depend only on notificationId.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.RegionHelper;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.parser.MoreInfoNotificationParser;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsUtil;
import oracle.apps.fnd.mobile.common.util.MessageHelper;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;

/*
* <key> NotificationId </key>
* One object of this class represents one notification item with notification id, from user, subject, 
 * sent time and supports comparison of two objects by notification id.
*
*/
public class Notification {


    protected String userName;

    private String sentTime;

    private String dueIn;

    protected String subject;

    protected String beginDate;

    protected String notificationId;
    
    
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public void setSentTime(String sentTime) {
        this.sentTime = sentTime;
    }

    public String getSentTime() {
        return sentTime;
    }

    public void setDueIn(String dueIn) {
        this.dueIn = dueIn;
    }

    public String getDueIn() {
        return dueIn;
    }

    /**
     * Footer flag as the string yes or no; set to no when there is no approve or reject action,
     * when a warning region is found, or when a digital signature is required.
     */
    protected String enableFooter = "yes"; //yes/no
    protected List<Region> l_regions;
    protected List<Region> l_bodyRegions;
    private List<Comment> comments;
    private List<Action> actions;
    /**
     * Not read by getNoOfComments, which counts the comments list instead.
     */
    private int noOfComments = 0;
    
    private int noOfAttachments = 0;
    
    private String status;
    private boolean isHideRespondButtons;
    private String notificationType;
    private String provideInfoNotf;
    
    private String showMoreActions;

    public Notification(String notificationId,
                        String status) {
        this.notificationId = notificationId;
        this.status = status;
    }
    
    /**
     * Reads the keys NotificationId, FromUser, Subject, BeginDate, Status, Name, SentTime and
     * DueDate; Name serves both as the notification type and as the user name when FromUser is
     * absent.
     */
    public Notification(HashMap<String,String> notifAttribs) {

        this.notificationId = notifAttribs.get("NotificationId");
        this.userName =  notifAttribs.get("FromUser");
        this.subject =  notifAttribs.get("Subject");
        this.beginDate =  notifAttribs.get("BeginDate");
        this.status =  notifAttribs.get("Status");
        this.notificationType = notifAttribs.get("Name");
        
        if(userName == null)
            userName =  notifAttribs.get("Name"); 
        
        this.sentTime =  notifAttribs.get("SentTime");
        
        // dueIn stays null when DueDate is empty.
        dueIn(notifAttribs.get("DueDate"));
        
      
    }
    
    public String getStatus() {
       
        return status;
    }

    /**
     * Maps the day difference to a localized label: 0 gives due today, 3 gives due in 3 days, and
     * -2 is negated to give overdue by 2 days.
     */
    private void dueIn(String dueDate) {
          
          if(Utility.isEmpty(dueDate))
              return;
          
          long diffDays = ApprovalsUtil.noOfDaysFromToday(dueDate);
          
          if(diffDays == 0)
              this.dueIn =  ApprovalsUtil.getLocaleValue("DUE_TODAY");
          else if(diffDays > 0)
              this.dueIn =  ApprovalsUtil.getLocaleValue("DUE_IN_N_DAYS",diffDays);
          else
              this.dueIn =  ApprovalsUtil.getLocaleValue("OVERDUE_BY_N_DAYS", diffDays*-1);             
       
          
      }
    
    
    public Notification(String notificationId,
                        String message,
                        String type) {
        this.notificationId = notificationId;
        this.subject = message;
        this.userName = type;
    }
    /**
     * The footer keeps only APPROVE and REJECT, in that order, each styled green or red and routed
     * to respond; other keys are ignored here except ANSWER, which marks this as a
     * provide-information notification and keeps its action. A null map disables the footer.
     */
    public void readValidActions(Map<String,Action> actions) {
        
        if(actions != null) {
            List<Action> lstActions = new ArrayList<Action>();
            Action approve = actions.get("APPROVE");
            Action reject = actions.get("REJECT");

            // The footer is disabled when neither exists, though an ANSWER action may still be
            // recorded below.
            if (approve == null && reject ==null)
                setEnableFooter("no");

            if (approve != null) {
                approve.setStyle("ebs-commandButton-label-green");
                approve.setImage("/resources/images/approve_SPRINGBOARD.button.png");
                approve.setImageInline("/resources/images/approve_48_full.png");
                approve.setImageMoreActions("/resources/images/approve_SPRINGBOARD.96.png");
                approve.setTo("respond");
                lstActions.add(approve);
            }


            if (reject != null) {
                reject.setStyle("ebs-commandButton-label-red");
                reject.setImage("/resources/images/reject.button.png");
                reject.setImageInline("/resources/images/reject_48_full.png");
                reject.setImageMoreActions("/resources/images/reject.96.png");
                reject.setTo("respond");
                lstActions.add(reject);
            }

            if(lstActions.size() > 0) {
                // Integer split of the row: two actions give 50% each, one gives 100%.
                String cellWidth = (100/lstActions.size()) + "%";
                for(Action a : lstActions) {
                    a.setCellWidth(cellWidth);
                }
            }
            

            // Set even when the list is empty, so after a non-null map was read getFooterActions
            // returns an empty list rather than null.
            setFooterActions(lstActions);            
            Action answer = actions.get("ANSWER");
            
            if(answer != null) {
                setProvideInfoNotf("Y");
                provideInfoAction = answer;
            }
                
        }
        else {
            setEnableFooter("no");
        }
   }
    
    public void setProvideInfoNotf(String provideInfoNotf) {
        this.provideInfoNotf = provideInfoNotf;
    }

    public String getProvideInfoNotf() {
        return provideInfoNotf;
    }
    private Action provideInfoAction;

    public void setProvideInfoAction(Action provideInfoAction) {
        this.provideInfoAction = provideInfoAction;
    }

    public Action getProvideInfoAction() {
            return provideInfoAction;
    }

    
    /**
     * Loads the body first because the decision uses isHideRespondButtons and hideRequestInfo,
     * which only loadRegions sets. A value already set, such as N from a warning region, is kept;
     * otherwise the result is N for a status containing closed in any case, for both respond
     * buttons and request info hidden, or for a provide-information notification, and Y in all
     * other cases.
     */
    public String getShowMoreActions() throws ParsingException , FaultException{
        if(!regionsLoaded)
            loadRegions();
        
        if (Utility.isEmpty(showMoreActions)) {
            this.showMoreActions = "Y";
            //disable more actions for closed Notifications in History
            if (this.status.toLowerCase(Locale.US).contains("CLOSED".toLowerCase(Locale.US)))
                this.showMoreActions = "N";
            else if (isHideRespondButtons && hideRequestInfo)
                this.showMoreActions = "N";
            else if ("Y".equals(this.getProvideInfoNotf())) //provide information notification
                this.showMoreActions = "N";
        }
    
        return showMoreActions;
    }

    public String getKey() {

        return this.notificationId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }


    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    /**
     * Two notifications are equal when their ids are equal, two null ids counting as equal; no
     * other field is compared.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof Notification))
            return false;
        Notification other = (Notification)object;

        if (this.notificationId == null ? other.notificationId !=
            null : !this.notificationId.equals(other.notificationId))
            return false;
         
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 37;
        int result = 1;

        // Matches equals by hashing only the id, so a null id gives 37.
        result = 37 * result + (null == this.notificationId ? 0 : this.notificationId.hashCode());
        
        return result;
    }

    public void setEnableFooter(String enableFooter) {
        this.enableFooter = enableFooter;
    }

    public String getEnableFooter() {
        return enableFooter;
    }

    /**
     * Set only at the end of a load that finished without throwing, so a failed load is tried
     * again on the next access.
     */
    private boolean regionsLoaded = false;
    private boolean hideRequestInfo;
    private List<Action> footerActions;
    private Action[] moreActions;

    /*
     * Populates the Notification body with regions, actions, comments data
     * */
    
    public void loadRegions() throws ParsingException , FaultException{
        if(!regionsLoaded) {
            RegionHelper regionHelper = new RegionHelper();
            regionHelper.loadRegions(notificationId);
            l_regions = regionHelper.getRegions();
            l_bodyRegions =  regionHelper.getBodyRegions();
            noOfAttachments = regionHelper.noOfAttachments();
            // Attachments appear as an extra body region with an empty id and part ATTACHMENT,
            // which Region maps to the attachment icon.
            if (noOfAttachments > 0)
              l_bodyRegions.add(new Region("",ApprovalsUtil.getCommonLocaleValue("CC_ATCH_ATTACHMENTS"),"ATTACHMENT"));
            hideRequestInfo = regionHelper.hideRequestInfo();

            String comment = "";
            String msgType = "";
            try {
                // Take the first comment or warning region out of the regions and keep its text as a comment.
                if(l_regions != null){
                 comments = new ArrayList<>();
                   for(Region region : l_regions){
                       if(region.isCommentRegion()){
                           msgType = "info";
                           // The text is the first attribute of the first row of the first view;
                           // if any level is missing, the exception lands in the catch below and
                           // becomes an error comment.
                           comment = region.getViews()[0].getRows()[0].getAttributes()[0].getValue();
                           comments.add(new Comment(msgType,comment));
                           // Removing inside the for-each is followed at once by break, so
                           // iteration never continues over the changed list.
                           l_regions.remove(region);
                           break;
                       }
                       else if(region.isWarningRegion()){
                           msgType = "warning";
                           comment = region.getViews()[0].getRows()[0].getAttributes()[0].getValue();
                           comments.add(new Comment(msgType,comment));
                           l_regions.remove(region);
                           // A warning region also hides the footer and forces showMoreActions to
                           // N, which getShowMoreActions then keeps.
                           setEnableFooter("no");
                           showMoreActions = "N";
                           break;
                       }
                   }
               }
           } catch(Exception e){ 
                   msgType = "error";
                   comment = e.toString();
                   comments.add(new Comment(msgType,comment));
            }
            
           // A digital signature requirement adds a warning comment and hides the footer;
           // getMoreActions also leaves footer actions out in this case.
           isHideRespondButtons = regionHelper.isHideRespondButtons();
            if (isHideRespondButtons) {
                msgType = "warning";
                comment = ApprovalsUtil.getLocaleValue("REQUIRES_DIGITAL_SIGN");
                comments.add(new Comment(msgType, comment));
                setEnableFooter("no");                               
            }
            
            
            // Footer actions come from the results map, while actions holds the other responses
            // that getMoreActions merges.
            readValidActions(regionHelper.getResults());
            actions =  regionHelper.getActions();
            regionsLoaded = true;
        }
    }
  
    /**
     * Loads on first use and returns a new array built from the current region list.
     */
    public Region[] getRegions() throws ParsingException , FaultException{
    if(!regionsLoaded) {
        loadRegions();
    }
    
    
      return l_regions.toArray(new Region[l_regions.size()]);
    }
    /**
     * A FaultException from loading is reported as an AdfException; ParsingException reaches the caller.
     */
    public Region[] getBodyRegions() throws ParsingException {
    if(!regionsLoaded) {
        try {
            loadRegions();
        } catch (FaultException f) {
            throw new AdfException(AppsUtil.message(f), "ERROR");
        }
        
    }
      return l_bodyRegions.toArray(new Region[l_bodyRegions.size()]);
    }

    public boolean getHideRequestInfo() {
        return hideRequestInfo;
    }

    /**
     * Drops the loaded body and comments and clears regionsLoaded so the next getter reloads;
     * footer actions, moreActions and showMoreActions are kept, so getMoreActions returns its
     * cached array.
     */
    public void clean() {
        new MessageHelper().reset();
        l_regions = null;
        l_bodyRegions = null;
        this.regionsLoaded = false;
        this.comments = null;
    }

    public void setMoreActions(Action[] moreActions) {
        this.moreActions = moreActions;
    }

    /**
     * Built once and cached: the footer actions (unless respond buttons are hidden), then each
     * stored action routed to reassign, with REASSIGN renamed DELEGATE and REASSIGN, TRANSFER and
     * DELEGATE given the forward icon, then Request Information unless hidden. With approve,
     * reject, one REASSIGN and request info shown, the array holds four actions. It does not load
     * the body itself, so it reflects whatever loadRegions has set by then; any failure is logged
     * and rethrown as a generic AdfException.
     */
    public Action[] getMoreActions() {
          if(moreActions == null) {


          try {
                List<Action> _footerActions = new ArrayList<>();
                if(!isHideRespondButtons && getFooterActions() != null)
                  _footerActions = getFooterActions();
                
                // Copies the footer list so that adding more actions leaves footerActions
                // unchanged.
                List<Action> _moreActions = new ArrayList<>(_footerActions);

                
              if (actions != null) {
                for (Action action : actions) {
                    if("REASSIGN".equals(action.getResponseCode())){
                        action.setImageMoreActions("/resources/images/forward_64.96.png");
                        action.setResponseCode("DELEGATE");
                      }else if("TRANSFER".equals(action.getResponseCode())){
                          action.setImageMoreActions("/resources/images/forward_64.96.png");
                      }
                    else if("DELEGATE".equals(action.getResponseCode())){
                      action.setImageMoreActions("/resources/images/forward_64.96.png");
                    }
                    action.setTo("reassign");
                    _moreActions.add(action);
                    
                    // Runs once per stored action, setting the page flow read_only value to false
                    // whenever at least one action exists.
                    AppsUtil.setELString("#{pageFlowScope.read_only}", "false");

                        }
                          }

                if(!getHideRequestInfo()) {
                      // "Request Information" added as an extra action
                      Action requestInfo = 
                          new Action("REQUEST_INFORMATION", "REQUEST_INFORMATION", ApprovalsUtil.getLocaleValue("REQUEST_INFORMATION"));
                      requestInfo.setImageMoreActions("/resources/images/request_information.96.png");
                      requestInfo.setTo("moreInfo");
                      _moreActions.add(requestInfo);

                  }

                setMoreActions(_moreActions.toArray(new Action[_moreActions.size()]));
          } catch (Exception e) {
                AppLogger.logError(Notification.class , "getMoreActions", AppsUtil.message(e));
                throw new AdfException(ApprovalsUtil.getLocaleValue("GENERIC_ERROR"), "ERROR");
            
          }
          }
          return moreActions;
     }

    private Region thirdLevelRegion;
    public void setThirdLevelRegion(Region thirdLevelRegion) {
        this.thirdLevelRegion = thirdLevelRegion;
    }

    public Region getThirdLevelRegion() {
        return thirdLevelRegion;
    }
    /**
     * Fetches the details region for this id on every call without caching, and substitutes an
     * empty Region, whose view list is null, when none is returned.
     */
    public void loadThridevelViews() throws ParsingException,FaultException {
        RegionHelper rh = new RegionHelper();
        thirdLevelRegion = rh.getThirdLevelDetails(notificationId);
        
        if(thirdLevelRegion == null)
            thirdLevelRegion = new Region();
    }

    public String getNotificationType() {
        return notificationType;
    }

    private ArrayList<SelectItem> participants = null;
    
    /**
     * Participants for the "More Information" drop down of this notification.
     * @return array of participants in a more information round trip
     */
    public SelectItem[] getParticipants() {
       // Queried once through the more-info parties service with the notification id as payload;
       // any exception is swallowed and leaves participants null, which yields an empty array, so
       // a later call tries the service again.
       if (participants == null) {
           try {
               String response = null;
               String payload = null;
               payload = ApprovalsUtil.constructPayload(new String[][] { { "Notification Id", ""+ notificationId}});
               response =
                       ApprovalsUtil.invokeService("WF_WL_SERVICE_MORE_INFO_PARTIES",
                                                   payload);
               MoreInfoNotificationParser parser = new MoreInfoNotificationParser();
               participants = parser.getParticipants(response);
           } catch (Exception e) {
              //do nothing in case of any exception
           }
       }
       if (participants == null)
           return new SelectItem[0];
       return participants.toArray(new SelectItem[participants.size()]);
   }

    public int getNoOfAttachments() {
      return noOfAttachments;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
            propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
            propertyChangeSupport.removePropertyChangeListener(l);
    }

    /**
     * Fires a comments change to registered listeners; getNoOfComments reflects the new list size.
     */
    public void setComments(List<Comment> comments) {
        List<Comment> oldComments = this.comments;
        this.comments = comments;
        propertyChangeSupport.firePropertyChange("comments", oldComments,
                                                 comments);
    }

    public List<Comment> getComments() {
        return this.comments;
    }

    /**
     * Fires a change event for the counter, but getNoOfComments ignores this field and returns the
     * size of the comments list.
     */
    public void setNoOfComments(int noOfComments) {
        int oldNoOfComments = this.noOfComments;
        this.noOfComments = noOfComments;
        propertyChangeSupport.firePropertyChange("noOfComments", oldNoOfComments,
                                                 noOfComments);
    }

    public int getNoOfComments() {
        return (this.comments == null) ? 0 : this.comments.size();
    }

    public void setFooterActions(List<Action> footerActions) {
        this.footerActions = footerActions;
    }

    public List<Action> getFooterActions() {
        return footerActions;
    }
}
