/*
 * Builds a WFAttachmentParser over one of four hard-coded attachment XML payloads and asks it for
 * the attachment list. It then prints how long that call took, how many items came back, and each
 * item's type and title. The payloads are static strings, initialized when the class loads and
 * before main runs, so main can use lists even though it is declared further down. Control runs
 * from the constructor to getAttachmentList to the print loop. Failures inside the try block are
 * printed rather than rethrown.
 */
package oracle.apps.fnd.mobile.approvals.parser.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.apps.fnd.mobile.approvals.attachment.WFAttachment;
import oracle.apps.fnd.mobile.approvals.attachment.WFAttachmentParser;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Standalone harness run through main; it holds no instance state, only the static payload strings
 * below.
 */
public class AttachmentParserTest {

    /**
     * Only the parser construction sits outside the try block, so anything thrown there leaves
     * main. Failures from getAttachmentList or from printing are caught and printed instead.
     */
    public static void main(String[] args) throws XmlPullParserException, IOException {

        // Starts as an empty list, but it is replaced by the parser's result before anything reads
        // it, so the size and the loop reflect what getAttachmentList returned.
        List<WFAttachment> itemsList= new ArrayList<WFAttachment>();
        


        // Passes the lists payload, which has six fnd_attachment entries and an empty
        // wf_attachments element; passing lists1, lists2 or lists3 instead exercises the other
        // shapes. Construction happens before start is taken, so any work done in the constructor
        // is excluded from the measured time.
        WFAttachmentParser parser = new WFAttachmentParser(lists);



        try {
                       
            // The two timestamps bracket only the getAttachmentList call; the prints come after
            // end is taken, so console output does not add to the measurement.
            Date start = new Date();

            itemsList = parser.getAttachmentList();
            Date end = new Date();

            System.out.println("just before parsing response "+start);
            System.out.println("just after parsing response "+end);
            // Difference of the two getTime values in milliseconds: a start of 1000 and an end of
            // 1012 prints 12. A call shorter than one millisecond can print 0.
            System.out.println("Time Taken "+ (end.getTime() - start.getTime()));
            // If getAttachmentList returned null, this line would throw NullPointerException,
            // which the catch below prints.
            System.out.println("size::"+itemsList.size());
            System.out.println();

            // Prints one line per attachment: its type, a space, then its title, in the order the
            // returned list holds them.
            for (WFAttachment a: itemsList) {
                System.out.print(a.getAttachmentType()+" ");
                System.out.print(a.getTitle());
                System.out.println();
            }
            
           
        } catch (Exception e) {
                  // Prints the stack trace and lets main return normally, so a failure during
                  // parsing or printing does not end the run with a thrown exception.
                  e.printStackTrace();                      
        }

        
    }
    
    /**
     * Smallest payload: both the fnd_attachments and wf_attachments sections are present but
     * empty.
     */
    static String lists2 = "<attachments><fnd_attachments/><wf_attachments/></attachments>";
        
    /**
     * Payload with an empty fnd_attachments section and two wf_attachment entries, each with
     * DISPLAY_NAME, TEXT_VALUE and NAME. TEXT_VALUE is wrapped in CDATA, so the parser receives
     * its content as plain character data.
     */
    static String lists1 = "<attachments><fnd_attachments/><wf_attachments><wf_attachment>\n" + 
    "   <DISPLAY_NAME>PLSQL DOC Attr1</DISPLAY_NAME>\n" + 
    "   <TEXT_VALUE><![CDATA[PLSQLBLOB:SA_MLRTST.GETBLOBDOCUMENT/100]]></TEXT_VALUE>\n" + 
    "   <NAME>DOCATTR1</NAME>\n" + 
    "</wf_attachment>\n" + 
    "<wf_attachment>\n" + 
    "   <DISPLAY_NAME>DOCATTR2</DISPLAY_NAME>\n" + 
    "   <TEXT_VALUE><![CDATA[PLSQL:SA_MLRTST.GETDOCUMENT/200]]></TEXT_VALUE>\n" + 
    "   <NAME>DOCATTR2</NAME>\n" + 
    "</wf_attachment>\n" + 
    "</wf_attachments></attachments>";


    /**
     * Combined payload: the same six fnd_attachment entries as lists, followed by the same two
     * wf_attachment entries as lists1, so both sections are parsed in one run.
     */
    static String lists3 = "<attachments><fnd_attachments><fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766622</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>1687</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Long Text</TITLE>\n" + 
    "   <DESCRIPTION>Long Text Descr</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>LONG_TEXT</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME></FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:49:19Z</CREATED_ON>\n" + 
    "   <FILE_URL></FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:49:32Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766623</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>77</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Short Text</TITLE>\n" + 
    "   <DESCRIPTION>Short Text Descr</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>SHORT_TEXT</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME></FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:52:28Z</CREATED_ON>\n" + 
    "   <FILE_URL></FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:52:28Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766620</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>14</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Vendor</TITLE>\n" + 
    "   <DESCRIPTION>Web URL</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>WEB_PAGE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME></FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:47:02Z</CREATED_ON>\n" + 
    "   <FILE_URL>www.vendor.example</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:47:02Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766621</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>181972</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Image</TITLE>\n" + 
    "   <DESCRIPTION>Img file</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>FILE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME>notifications.png</FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:48:03Z</CREATED_ON>\n" + 
    "   <FILE_URL>notifications.png</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:48:03Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766624</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>297687</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Word Doc</TITLE>\n" + 
    "   <DESCRIPTION>Doc file</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>FILE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME>CC_Attachments_Dev_Guide.docx</FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:53:23Z</CREATED_ON>\n" + 
    "   <FILE_URL>CC_Attachments_Dev_Guide.docx</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:53:23Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766619</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>10051</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Text</TITLE>\n" + 
    "   <DESCRIPTION>Test file</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>FILE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME>attachment_payload.txt</FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:46:14Z</CREATED_ON>\n" + 
    "   <FILE_URL>attachment_payload.txt</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:46:14Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "</fnd_attachments><wf_attachments><wf_attachment>\n" + 
    "   <DISPLAY_NAME>PLSQL DOC Attr1</DISPLAY_NAME>\n" + 
    "   <TEXT_VALUE><![CDATA[PLSQLBLOB:SA_MLRTST.GETBLOBDOCUMENT/100]]></TEXT_VALUE>\n" + 
    "   <NAME>DOCATTR1</NAME>\n" + 
    "</wf_attachment>\n" + 
    "<wf_attachment>\n" + 
    "   <DISPLAY_NAME>DOCATTR2</DISPLAY_NAME>\n" + 
    "   <TEXT_VALUE><![CDATA[PLSQL:SA_MLRTST.GETDOCUMENT/200]]></TEXT_VALUE>\n" + 
    "   <NAME>DOCATTR2</NAME>\n" + 
    "</wf_attachment>\n" + 
    "</wf_attachments></attachments>";

    /**
     * Payload currently handed to the parser: six fnd_attachment entries and a self-closing
     * wf_attachments element. Each entry has the same ten child elements. FILE_NAME is empty
     * except for the three FILE entries, FILE_URL is empty only for the two text entries, and
     * CREATED_ON and LAST_UPDATE_DATE are UTC timestamps ending in Z.
     */
    static String lists = "<attachments><fnd_attachments><fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766622</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>1687</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Long Text</TITLE>\n" + 
    "   <DESCRIPTION>Long Text Descr</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>LONG_TEXT</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME></FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:49:19Z</CREATED_ON>\n" + 
    "   <FILE_URL></FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:49:32Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766623</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>77</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Short Text</TITLE>\n" + 
    "   <DESCRIPTION>Short Text Descr</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>SHORT_TEXT</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME></FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:52:28Z</CREATED_ON>\n" + 
    "   <FILE_URL></FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:52:28Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766620</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>14</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Vendor</TITLE>\n" + 
    "   <DESCRIPTION>Web URL</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>WEB_PAGE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME></FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:47:02Z</CREATED_ON>\n" + 
    "   <FILE_URL>www.vendor.example</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:47:02Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766621</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>181972</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Image</TITLE>\n" + 
    "   <DESCRIPTION>Img file</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>FILE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME>notifications.png</FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:48:03Z</CREATED_ON>\n" + 
    "   <FILE_URL>notifications.png</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:48:03Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766624</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>297687</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Word Doc</TITLE>\n" + 
    "   <DESCRIPTION>Doc file</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>FILE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME>CC_Attachments_Dev_Guide.docx</FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:53:23Z</CREATED_ON>\n" + 
    "   <FILE_URL>CC_Attachments_Dev_Guide.docx</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:53:23Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "<fnd_attachment>\n" + 
    "   <DOCUMENT_ID>1766619</DOCUMENT_ID>\n" + 
    "   <DOCUMENT_SIZE>10051</DOCUMENT_SIZE>\n" + 
    "   <TITLE>Text</TITLE>\n" + 
    "   <DESCRIPTION>Test file</DESCRIPTION>\n" + 
    "   <DATATYPE_INTERNAL_NAME>FILE</DATATYPE_INTERNAL_NAME>\n" + 
    "   <FILE_NAME>attachment_payload.txt</FILE_NAME>\n" + 
    "   <ATTACHED_BY_NAME>SYSADMIN</ATTACHED_BY_NAME>\n" + 
    "   <CREATED_ON>2015-09-23T08:46:14Z</CREATED_ON>\n" + 
    "   <FILE_URL>attachment_payload.txt</FILE_URL>\n" + 
    "   <LAST_UPDATE_DATE>2015-09-23T08:46:14Z</LAST_UPDATE_DATE>\n" + 
    "</fnd_attachment>\n" + 
    "</fnd_attachments><wf_attachments/></attachments>";

}
