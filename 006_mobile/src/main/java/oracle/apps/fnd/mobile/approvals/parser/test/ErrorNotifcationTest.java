package oracle.apps.fnd.mobile.approvals.parser.test;

import java.io.FileInputStream;

import oracle.apps.fnd.mobile.approvals.metadata.MsgHandler;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsParser;

/**
 * Reads a saved response file and prints the MsgHandler that ApprovalsParser.getFaultError returns
 * for its content.
 */
public class ErrorNotifcationTest {
    
public ErrorNotifcationTest() {
    super();
}

    public static void main(String[] args) throws Exception {
        MsgHandler error = null;
        try {
            FileInputStream fis = new FileInputStream("/Volumes/MacFree/adfm/worklistapp/payloadEx/details.xml");
            StringBuffer builder = new StringBuffer();
            int ch;
            // Reads one byte at a time until read returns -1 at end of file, appending each byte
            // as one char.
            while((ch = fis.read()) != -1){
                     builder.append((char)ch);
            }

            error = ApprovalsParser.getFaultError(builder.toString());
            System.out.println(" Get Faltal Error = "+error);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
