/*
 * Parses an embedded notification-details XML response with RegionParser and prints what was
 * extracted, as a console check rather than an assertion-based test. main builds the parser from
 * the notificationdetail string and times that construction. It then passes the header regions and
 * the body regions to readRegion, and finally prints the number of results and one control
 * attribute. readRegion walks region, view, row and attribute in turn and prints each level, so
 * the console output follows the nesting of the XML. The two static strings are sample responses
 * whose header, body, result and control sections feed the parser's getters.
 */
package oracle.apps.fnd.mobile.approvals.parser.test;

import java.util.Date;
import java.util.List;

import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.Attribute;
import oracle.apps.fnd.mobile.approvals.metadata.Region;
import oracle.apps.fnd.mobile.approvals.metadata.Row;
import oracle.apps.fnd.mobile.approvals.metadata.View;
import oracle.apps.fnd.mobile.approvals.parser.RegionParser;

/**
 * Every member is static, so main runs without creating an instance.
 */
public class RegionParserTest {
        /**
         * ParsingException is declared rather than caught, so a failure in any parser call ends
         * the run with a stack trace before any regions are printed.
         */
        public static void main(String args[]) throws ParsingException {
            // The two timestamps bracket only the constructor call, so the printed time covers
            // construction alone and not the getter calls made afterwards.
            Date start = new Date();
            RegionParser parser = new RegionParser(notificationdetail, true);
            Date end = new Date();
            
            System.out.println("just before parsing response " + start);
            System.out.println("just after parsing response " + end);
            // This is the difference of the two getTime values in milliseconds; a construction
            // faster than one millisecond prints 0.
            System.out.println("Time Taken "+ (end.getTime()-start.getTime()));
            
            // In notificationdetail the header section holds two region elements, Custom Header
            // and Header, so this is expected to report 2 regions.
            List<Region> regions = parser.getHeader();
            System.out.println("No of header regions" + regions.size());
            // The Custom Header region has one view and one row of five attributes. The Header
            // region has a view with id -1 and one row of four attributes, two of which are typed
            // Date.
            RegionParserTest.readRegion(regions);

            // The body of notificationdetail has two regions. Expense Report Details, with part
            // DETAILS, is a self-closing element with no view children. Action History, with part
            // HISTORY, has one view of four rows, each with six attributes.
            List<Region> bodyRegions = parser.getBody();
            System.out.println("No of body regions" + bodyRegions.size());
            RegionParserTest.readRegion(bodyRegions);
            System.out.println("No of body regions" + bodyRegions.size());
            // The result section has two attributes, APPROVED with type APPROVE and REJECTED with
            // type REJECT, so the expected count is 2.
            System.out.println(parser.getResults().size());
            // Looks up a control attribute by its name; in the sample, #HIDE_MOREINFO has the text
            // Y and #WF_SIG_POLICY is empty.
            System.out.println("approved==>" + parser.getControlAttribute("#HIDE_MOREINFO"));
        }

        /**
         * Prints a region list depth-first. Each region prints its part and name and then its view
         * count. Each view prints its name, then each row prints its size and separator flag,
         * followed by every attribute's name, value, highlight and parameter values joined with =.
         */
        private static void readRegion(List<Region> regions) {
            System.out.println("No of header regions" + regions.size());
            for(Region r:regions) {
                System.out.println("Part::" + r.getPart()); //might be null
                System.out.println("Part Name::" + r.getName());
                // getViews is read as an array here through length, while getRows and
                // getAttributes only need to be iterable for the for-each loops below.
                System.out.println(" No of views=>" + r.getViews().length);
                for(View v: r.getViews()) {
                    System.out.println(" View Name=>" + v.getName());
                    for(Row row: v.getRows()) {
                        System.out.println("  Row Size=>" + row.getSize() + " " + row.getShowSeperaor());
                        for(Attribute attr: row.getAttributes()) {
                            // String concatenation prints null for any getter that returns null
                            // instead of throwing, so empty elements such as Purpose or Comment
                            // still produce a line.
                            System.out.println("  " + attr.getName() + "=" + attr.getValue() +"=" + attr.getHighlight()  +"=" + attr.getParamValues() );
                        }
                    }
                }
            }
        }


    /**
     * A second sample response. Its header has three regions (Custom Header, Header and a Summary
     * view with id 6011), its body has two self-closing regions with no views, and it has no
     * attachment section.
     */
    static String notificationdetail2 =
        "<?xml version = '1.0' encoding = 'UTF-8'?>\n" +
        "<response status=\"200\">\n" +
        "   <ns5:output xmlns=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/notificationdetails/\" xmlns:ns2=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/fault/\" xmlns:ns3=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklistmgmt/\" xmlns:ns4=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/directoryservices/\" xmlns:ns5=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklist/\">\n" +
        "      <notificationdetails>\n" +
        "         <header>\n" +
        "            <region name=\"Custom Header\">\n" +
        "               <view>\n" +
        "                  <row>\n" +
        "                     <attribute id=\"0\" name=\"Priority\">High</attribute>\n" +
        "                     <attribute id=\"1\" name=\"Status\">Approval</attribute>\n" +
        "                     <attribute id=\"2\" name=\"Assigned To\">Doe, Alex</attribute>\n" +
        "                     <attribute id=\"3\" name=\"Reason\"/>\n" +
        "                  </row>\n" +
        "               </view>\n" +
        "            </region>\n" +
        "            <region name=\"Header\">\n" +
        "               <view id=\"-1\">\n" +
        "                  <row>\n" +
        "                     <attribute name=\"From\">Doe, Alex</attribute>\n" +
        "                     <attribute name=\"To\">Doe, Alex</attribute>\n" +
        "                     <attribute name=\"Sent\" type=\"Date\">2015-05-06T09:09:47.000Z</attribute>\n" +
        "                     <attribute name=\"Due\" type=\"Date\">2015-05-07T09:09:47.000Z</attribute>\n" +
        "                     <attribute name=\"ID\" type=\"String\">6941230</attribute>\n" +
        "                  </row>\n" +
        "               </view>\n" +
        "            </region>\n" +
        "            <region name=\"Summary\">\n" +
        "               <view id=\"6011\">\n" +
        "                  <row>\n" +
        "                     <attribute name=\"Change Number \">ADCO25</attribute>\n" +
        "                     <attribute name=\"Change Name \">ADCO25</attribute>\n" +
        "                     <attribute name=\"Change Description \">ADCO25</attribute>\n" +
        "                     <attribute name=\"Change Management Type \">Change Order</attribute>\n" +
        "                     <attribute name=\"Organization \">Vision Operations(V1)</attribute>\n" +
        "                     <attribute name=\"Subject Item Number\">US04030 - Point Based Usage</attribute>\n" +
        "                     <attribute name=\"Subject Item Description\">US04030 - Point Based Usage Item for Leased Items</attribute>\n" +
        "                  </row>\n" +
        "               </view>\n" +
        "            </region>\n" +
        "         </header>\n" +
        "         <body>\n" +
        "            <region part=\"DETAILS\" name=\"Revised Item\" id=\"7007\"/>\n" +
        "            <region part=\"HISTORY\" name=\"Action Log\" id=\"7008\"/>\n" +
        "         </body>\n" +
        "         <result>\n" +
        "            <attribute id=\"0\" name=\"APPROVED\" type=\"APPROVE\">Approve</attribute>\n" +
        "            <attribute id=\"1\" name=\"REJECTED\" type=\"REJECT\">Reject</attribute>\n" +
        "         </result>\n" +
        "         <control>\n" +
        "            <attribute id=\"0\" name=\"#HIDE_MOREINFO\">Y</attribute>\n" +
        "            <attribute id=\"1\" name=\"#WF_SIG_POLICY\"/>\n" +
        "         </control>\n" +
        "      </notificationdetails>\n" +
        "   </ns5:output>\n" +
        "</response>";
    
    /**
     * The response parsed by main. A response element with status 200 wraps ns5:output, which
     * declares a default namespace. Inside it, notificationdetails holds header, body, attachment,
     * result and control children, and typed attributes carry type="Date" or type="String" beside
     * their name.
     */
    static String notificationdetail =
        "<?xml version = '1.0' encoding = 'UTF-8'?>\n" +
        "<response status=\"200\">\n" +
        "   <ns5:output xmlns=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/notificationdetails/\" xmlns:ns2=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/fault/\" xmlns:ns3=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklistmgmt/\" xmlns:ns4=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/directoryservices/\" xmlns:ns5=\"http://xmlns.oracle.com/apps/fnd/wf/worklist/service/rt/artifacts/worklist/\">\n" +
        "      <notificationdetails>\n" +
        "         <header>\n" +
        "            <region name=\"Custom Header\">\n" +
        "               <view>\n" +
        "                  <row>\n" +
        "                     <attribute name=\"#FROM_ROLE\" id=\"0\">PSMITH</attribute>\n" +
        "                     <attribute name=\"Expense Report for\" id=\"1\">Roe, Jordan</attribute>\n" +
        "                     <attribute name=\"Individual's Cost Center\" id=\"2\">740</attribute>\n" +
        "                     <attribute name=\"Purpose\" id=\"3\"/>\n" +
        "                     <attribute name=\"Expense Report Total\" id=\"4\">900.00 USD</attribute>\n" +
        "                  </row>\n" +
        "               </view>\n" +
        "            </region>\n" +
        "            <region name=\"Header\">\n" +
        "               <view id=\"-1\">\n" +
        "                  <row>\n" +
        "                     <attribute name=\"From\">Smith, Pat</attribute>\n" +
        "                     <attribute type=\"Date\" name=\"Sent\">2014-04-07T12:24:51.000Z</attribute>\n" +
        "                     <attribute type=\"Date\" name=\"Due\">2014-04-12T12:24:51.000Z</attribute>\n" +
        "                     <attribute type=\"String\" name=\"ID\">6276890</attribute>\n" +
        "                  </row>\n" +
        "               </view>\n" +
        "            </region>\n" +
        "         </header>\n" +
        "         <body>\n" +
        "            <region id=\"1031\" name=\"Expense Report Details\" part=\"DETAILS\"/>\n" +
        "            <region id=\"0\" name=\"Action History\" part=\"HISTORY\">\n" +
        "               <view id=\"-1\" name=\"Action History\">\n" +
        "                  <row>\n" +
        "                     <attribute type=\"String\" name=\"Sequence\">1</attribute>\n" +
        "                     <attribute type=\"Date\" name=\"Action Date\">2014-03-28T12:05:43.000Z</attribute>\n" +
        "                     <attribute name=\"Action\">Submit</attribute>\n" +
        "                     <attribute name=\"From\">Smith, Pat</attribute>\n" +
        "                     <attribute name=\"To\">Roe, Jordan</attribute>\n" +
        "                     <attribute name=\"Comment\"/>\n" +
        "                  </row>\n" +
        "                  <row>\n" +
        "                     <attribute type=\"String\" name=\"Sequence\">2</attribute>\n" +
        "                     <attribute type=\"Date\" name=\"Action Date\">2014-04-02T12:15:07.000Z</attribute>\n" +
        "                     <attribute name=\"Action\">Timeout</attribute>\n" +
        "                     <attribute name=\"From\">Roe, Jordan</attribute>\n" +
        "                     <attribute name=\"To\">Workflow System</attribute>\n" +
        "                     <attribute name=\"Comment\"/>\n" +
        "                  </row>\n" +
        "                  <row>\n" +
        "                     <attribute type=\"String\" name=\"Sequence\">3</attribute>\n" +
        "                     <attribute type=\"Date\" name=\"Action Date\">2014-04-07T12:24:51.000Z</attribute>\n" +
        "                     <attribute name=\"Action\">Timeout</attribute>\n" +
        "                     <attribute name=\"From\">Roe, Jordan</attribute>\n" +
        "                     <attribute name=\"To\">Workflow System</attribute>\n" +
        "                     <attribute name=\"Comment\"/>\n" +
        "                  </row>\n" +
        "                  <row>\n" +
        "                     <attribute type=\"String\" name=\"Sequence\">4</attribute>\n" +
        "                     <attribute type=\"Date\" name=\"Action Date\">2014-04-12T12:24:52.000Z</attribute>\n" +
        "                     <attribute name=\"Action\">Timeout</attribute>\n" +
        "                     <attribute name=\"From\">Roe, Jordan</attribute>\n" +
        "                     <attribute name=\"To\">Workflow System</attribute>\n" +
        "                     <attribute name=\"Comment\"/>\n" +
        "                  </row>\n" +
        "               </view>\n" +
        "            </region>\n" +
        "         </body>\n" +
        "         <attachment>\n" +
        "            <attribute name=\"Count\">9</attribute>\n" +
        "         </attachment>\n" +
        "         <result>\n" +
        "            <attribute type=\"APPROVE\" name=\"APPROVED\" id=\"0\">Approve</attribute>\n" +
        "            <attribute type=\"REJECT\" name=\"REJECTED\" id=\"1\">Reject</attribute>\n" +
        "         </result>\n" +
        "         <control>\n" +
        "            <attribute id=\"0\" name=\"#HIDE_MOREINFO\">Y</attribute>\n" +
        "            <attribute id=\"1\" name=\"#WF_SIG_POLICY\"/>\n" +
        "</control>\n" +
        "      </notificationdetails>\n" +
        "   </ns5:output>\n" +
        "</response>";
}
