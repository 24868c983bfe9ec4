/*
 * Checks that WFAttachmentParser reads attachments from a reply laid out over several lines with
 * indentation. The reply holds two entries under fnd_attachments and one under wf_attachments. The
 * test expects the parser to return them in the order they appear in the reply, each tagged with
 * its section type. It also expects empty elements to read back as empty strings rather than the
 * surrounding whitespace.
 */
package oracle.apps.fnd.mobile.approvals.attachment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Workflow notification attachments read from an indented reply: every entry is found, empty
 * elements give empty values and indentation is never taken as a value.
 */
public class WFAttachmentParserTest {
    /**
     * The first fnd entry has empty FILE_NAME and FILE_URL elements, the second has no FILE_URL
     * element at all, and the wf entry carries its value in a CDATA section; each line break and
     * indent sits between elements, where a careless reader would pick it up as text.
     */
    static final String REPLY =
        "<attachments>\n" +
        "  <fnd_attachments>\n" +
        "    <fnd_attachment>\n" +
        "      <DOCUMENT_ID>1766622</DOCUMENT_ID>\n" +
        "      <TITLE>Long Text</TITLE>\n" +
        "      <DATATYPE_INTERNAL_NAME>LONG_TEXT</DATATYPE_INTERNAL_NAME>\n" +
        "      <FILE_NAME></FILE_NAME>\n" +
        "      <FILE_URL></FILE_URL>\n" +
        "    </fnd_attachment>\n" +
        "    <fnd_attachment>\n" +
        "      <DOCUMENT_ID>1766621</DOCUMENT_ID>\n" +
        "      <TITLE>Image</TITLE>\n" +
        "      <DATATYPE_INTERNAL_NAME>FILE</DATATYPE_INTERNAL_NAME>\n" +
        "      <FILE_NAME>notifications.png</FILE_NAME>\n" +
        "    </fnd_attachment>\n" +
        "  </fnd_attachments>\n" +
        "  <wf_attachments>\n" +
        "    <wf_attachment>\n" +
        "      <DISPLAY_NAME>PLSQL DOC Attr1</DISPLAY_NAME>\n" +
        "      <TEXT_VALUE><![CDATA[PLSQLBLOB:SA_MLRTST.GETBLOBDOCUMENT/100]]></TEXT_VALUE>\n" +
        "      <NAME>DOCATTR1</NAME>\n" +
        "    </wf_attachment>\n" +
        "  </wf_attachments>\n" +
        "</attachments>\n";

    @Test
    public void indentedReplyGivesEveryAttachment() throws Exception {
        List<WFAttachment> list = new WFAttachmentParser(REPLY).getAttachmentList();
        // Three is the two fnd entries plus the one wf entry.
        assertEquals(3, list.size());
        assertEquals("fnd", list.get(0).getAttachmentType());
        assertEquals("1766622", list.get(0).getDocumentId());
        assertEquals("LONG_TEXT", list.get(0).getDatatypeInternalName());
        // An element written as open and close tags with nothing between them must give "", not
        // null and not the newline and spaces that follow it in the reply.
        assertEquals("", list.get(0).getFileName());
        assertEquals("", list.get(0).getFileUrl());
        assertEquals("notifications.png", list.get(1).getFileName());
        assertEquals("wf", list.get(2).getAttachmentType());
        // For a wf entry the test expects NAME to be read as the document id and DISPLAY_NAME as
        // the title.
        assertEquals("DOCATTR1", list.get(2).getDocumentId());
        assertEquals("PLSQL DOC Attr1", list.get(2).getTitle());
    }
}
