/*
 * Reads a saved response file into a string, passes it to ApprovalsParser.getFaultError and prints
 * the MsgHandler that comes back. Any failure, including a missing file, is caught and printed,
 * and error then stays null.
 */
package oracle.apps.fnd.mobile.approvals.parser.test;

import java.io.FileInputStream;
import java.io.InputStreamReader;

import oracle.apps.fnd.mobile.approvals.metadata.MsgHandler;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsParser;

public class ErrorNotifcationTest {
    
public ErrorNotifcationTest() {
    super();
}

    public static void main(String[] args) throws Exception {
        MsgHandler error = null;
        try {
            // Absolute local path; if no file exists there, FileInputStream throws
            // FileNotFoundException, which the outer catch prints.
            FileInputStream fis = new FileInputStream("/Volumes/MacFree/adfm/worklistapp/payloadEx/details.xml");
            InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
            StringBuffer builder = new StringBuffer();
            int ch;
            // Reads one UTF-8 decoded char at a time until read returns -1 at end of file, appending
            // each char.
            try {
                while((ch = reader.read()) != -1){
                         builder.append((char)ch);
                }
            } finally {
                // Runs even if read throws; closing the InputStreamReader also closes the
                // FileInputStream beneath it.
                reader.close();
            }

            error = ApprovalsParser.getFaultError(builder.toString());
            // String concatenation prints null if getFaultError returns null; otherwise it prints
            // the MsgHandler's toString result.
            System.out.println(" Get Faltal Error = "+error);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
