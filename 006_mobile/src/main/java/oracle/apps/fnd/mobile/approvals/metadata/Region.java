/*
 * Named part of a notification body holding a list of views; the part value decides its icon and
 * whether Notification treats it as a comment or warning region. The no-argument constructor
 * leaves the view list null, and only getNoOfViews handles that case.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

import java.util.ArrayList;
import java.util.List;

public class Region {

    String id = null;
    String name = "";
    String part;
    private List<View> lstView = null;
    
    public Region() {
     
    }
  
    public Region(String id ,String name, String part){
        this.id = id;
        this.name = name;        
        this.part = part;
        this.lstView = new ArrayList<View>(); 
        
    }
    
    public void addView(View view) {
        this.lstView.add(view);
    }
   /**
    * A null name is replaced, and stored, as the same marker string that resetViewTitle writes to
    * a lone view.
    */
   public String getName(){       
       if(name == null)
           name = "@##@";
       return this.name;
    }
    
    boolean getDetailsInvoked = false;
   
    /**
     * DETAILS and ATTACHMENT get their own icons; any other part, including null, gets the action
     * history icon.
     */
    public String getImageUrl() {
        String image = null;

        if("DETAILS".equals(this.part))        
             image = "/resources/images/line_details_BLUE.png";                      
        else if("ATTACHMENT".equals(this.part))
             image = "/resources/images/attachment_48_mono.png";                      
        else            
            image = "/resources/images/action_history.png";

        return image;        
   }
  
   public View[] getViews() {
     return lstView.toArray(new View[lstView.size()]);  
   }
   public void setViews(List<View> views ) {
     this.lstView = views;
   }
   public String getPart(){
       return this.part;
   }
   
    public String getId() {
        return this.id;
    }

    public boolean isCommentRegion(){
        if("COMMENTS".equals(part)){
            return true;
        }
        return false;
    }
    
    public boolean isWarningRegion(){
        if("WARNING".equals(part)){
            return true;
        }
        return false;
    }
    
    /**
     * Only when there is exactly one view is its name overwritten with the marker, except in a
     * region named Timecard Details.
     */
    public void resetViewTitle(){
        if(lstView.size() == 1) {
            if(name != null && name.equals("Timecard Details"))
                return;
           lstView.get(0).setName("@##@");
        }
        
        
        
    }
    
    public int getNoOfViews() {
      return null == lstView ? 0 : lstView.size();
    }
}
