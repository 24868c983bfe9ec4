/*
 * Runs MoreInfoNotificationParser.getParticipants over a canned response holding two attribute
 * entries under moreInfoParticipants, and prints each returned SelectItem as label - value.
 * Nothing here catches exceptions, so any parse or cast failure leaves main.
 */
package oracle.apps.fnd.mobile.approvals.parser.test;

import java.util.ArrayList;

import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.apps.fnd.mobile.approvals.parser.MoreInfoNotificationParser;

public class MoreInfoParserTest {
    public MoreInfoParserTest() {
        super();
    }
    
    public static void main(String[] args) throws Exception {
        MoreInfoNotificationParser moreInfoParserTest = new MoreInfoNotificationParser();
       
      // The returned list is raw, so each element is cast to SelectItem in the loop; an element of
      // any other type would throw ClassCastException.
      ArrayList lst = moreInfoParserTest.getParticipants(s);
        SelectItem item = null;
        for(int i=0; i< lst.size(); i++){
            item = (SelectItem)lst.get(i);
            System.out.println(item.getLabel()+"- "+ item.getValue());
        }
    }
    
    /**
     * Each attribute element has a name attribute and a display text; for example, name SYSADMIN
     * has the text SYSADMIN SYSADMIN. The printed pairs show which of the two the parser uses as
     * the label and which as the value.
     */
    static String s ="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
    "<response status=\"200\">\n" + 
    "\t<ns5:output xmlns=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/notificationdetails/\" xmlns:ns2=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/fault/\" xmlns:ns3=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklistmgmt/\" xmlns:ns4=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/directoryservices/\" xmlns:ns5=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklist/\">\n" + 
    "\t\t<notificationdetails>\n" + 
    "\t\t\t<moreInfoParticipants>\n" + 
    "\t\t\t\t<attribute name=\"SYSADMIN\">SYSADMIN SYSADMIN</attribute>\n" + 
    "\t\t\t\t<attribute name=\"ASAMPLE\">Sample, Alex</attribute>\n" + 
    "\t\t\t</moreInfoParticipants>\n" + 
    "\t\t</notificationdetails>\n" + 
    "\t</ns5:output>\n" + 
    "</response>\n";
}
