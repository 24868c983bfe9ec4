/*
 * Runs RegionParser on the shared reply samples kept in RegionParserTest. It checks that the
 * results, the control attributes and the actions are each read independently, whether or not the
 * reply has an attachment section or a result section.
 */
package oracle.apps.fnd.mobile.approvals.parser.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.apps.fnd.mobile.approvals.parser.RegionParser;

import org.junit.jupiter.api.Test;

/**
 * RegionParser on the in-tree reply samples: result and control are read whether or not the reply
 * has an attachment section.
 */
public class RegionParserResultTest {

    @Test
    public void replyWithoutAttachmentKeepsResultAndControl() throws Exception {
        RegionParser parser = new RegionParser(RegionParserTest.notificationdetail2, true);
        // This sample has no attachment section, so the count is zero while both results are still
        // read.
        assertEquals(0, parser.noOfAttachments());
        assertEquals(2, parser.getResults().size());
        assertEquals("Approve", parser.getResults().get("APPROVE").getResultAttribute());
        assertEquals("Y", parser.getControlAttribute("#HIDE_MOREINFO"));
    }

    @Test
    public void replyWithAttachmentCountsIt() throws Exception {
        RegionParser parser = new RegionParser(RegionParserTest.notificationdetail, true);
        // The sample with an attachment section is expected to count nine attachments and still
        // yield the same two results.
        assertEquals(9, parser.noOfAttachments());
        assertEquals(2, parser.getResults().size());
        assertEquals("Y", parser.getControlAttribute("#HIDE_MOREINFO"));
    }

    @Test
    public void replyWithoutResultKeepsControlAndActions() throws Exception {
        // The (?s) flag lets .* cross line breaks, so the whole result section is dropped even
        // when it spans several lines; a one-attribute action section is then inserted right after
        // the control section.
        String reply = RegionParserTest.notificationdetail2.replaceFirst("(?s)<result>.*</result>", "")
            .replace("</control>", "</control><action><attribute name=\"TRANSFER\">Transfer</attribute></action>");
        RegionParser parser = new RegionParser(reply, true);
        assertEquals("Y", parser.getControlAttribute("#HIDE_MOREINFO"));
        // The single action is the TRANSFER attribute inserted above.
        assertEquals(1, parser.getActions().size());
    }
}
