/*
 * Feeds a canned directory-services response to DirectoryPartitions and prints each resulting
 * SelectItem as value => label. The response holds fifteen partition elements, with ids 0 through
 * 14, each carrying a name attribute and a text description. They are nested inside partitions,
 * directoryservices, output and response elements that declare several namespaces.
 * DirectoryPartitions is built outside the try, so anything thrown during construction leaves
 * main, which declares ParsingException. Errors from directoryPartitions or from printing are
 * caught and printed.
 */
package oracle.apps.fnd.mobile.approvals.parser.test;

import java.util.Date;
import java.util.List;

import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.parser.DirectoryPartitions;

public class DirectoryParitionsParserTest {

    public static void main(String[] args) throws ParsingException {
        DirectoryParitionsParserTest parser = new DirectoryParitionsParserTest();


        DirectoryPartitions partition = new DirectoryPartitions(payload);

        try {
            // Which part of a partition (id, name or text) becomes the value and which becomes the
            // label is decided inside DirectoryPartitions; the printed pairs show that mapping.
            List<SelectItem> itemsList = partition.directoryPartitions();

            Date end = new Date();

          
            for (SelectItem se : itemsList) {
                System.out.println(se.getValue()+ " => "+ se.getLabel());
            }
           
        } catch (Exception e) {
                  e.printStackTrace();                      
        }
    }

    /**
     * The escape sequence on the output line puts four literal backslash characters into the XML
     * as text, so character data comes before the directoryservices start tag inside output.
     */
    static String payload = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
    "<response status=\"200\">\n" + 
    "<ns5:output xmlns=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/notificationdetails/\" xmlns:ns2=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/fault/\" xmlns:ns3=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklistmgmt/\" xmlns:ns4=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/directoryservices/\" xmlns:ns5=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklist/\">\\\\\\\\ <ns4:directoryservices>\n" + 
    "<ns4:partitions>\n" + 
    "<partition name=\"VIRTUAL_ORIG_SYS\" id=\"0\">All Employees and Users</partition>\n" + 
    "<partition name=\"PER\" id=\"1\">Employee</partition>\n" + 
    "<partition name=\"FND_USR\" id=\"2\">Oracle Applications User</partition>\n" + 
    "<partition name=\"PQH_ROLE\" id=\"3\">Public Sector Employee</partition>\n" + 
    "<partition name=\"HZ_PARTY\" id=\"4\">Trading Community Architecture Parties</partition>\n" + 
    "<partition name=\"POS\" id=\"5\">Employee Position</partition>\n" + 
    "<partition name=\"ENG_LIST\" id=\"6\">Engineering List</partition>\n" + 
    "<partition name=\"GBX\" id=\"7\">Government Group Box</partition>\n" + 
    "<partition name=\"HTB_SEC\" id=\"8\">Healthcare Security Group</partition>\n" + 
    "<partition name=\"AMV_APPR\" id=\"9\">Marketing Approvals</partition>\n" + 
    "<partition name=\"AMV_CHN\" id=\"10\">Marketing Channels</partition>\n" + 
    "<partition name=\"FND_RESP\" id=\"11\">Oracle Applications Responsibility</partition>\n" + 
    "<partition name=\"HZ_GROUP\" id=\"12\">Trading Community Architecture Groups</partition>\n" + 
    "<partition name=\"UMX\" id=\"13\">User Management</partition>\n" + 
    "<partition name=\"WF_LOCAL_ROLES\" id=\"14\">Ad Hoc Roles</partition>\n" + 
    "</ns4:partitions>\n" + 
    "</ns4:directoryservices>\n" + 
    "</ns5:output>\n" + 
    "</response>";
}
