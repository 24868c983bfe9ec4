/*
 * Parses the attachment list service's XML reply into WFAttachment beans with a pull parser. The
 * constructor runs the whole parse, so getAttachmentList only returns the finished list.
 * parseDocument, parseAttachment and getNameValues share one forward-only cursor, and each leaves
 * it where the next must start. Each attachment is built from a map of child element names,
 * without namespace prefixes, to their text.
 */
package oracle.apps.fnd.mobile.approvals.attachment;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.apps.fnd.mobile.attachment.util.ParserUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WFAttachmentParser {

    String data = null;
    XmlPullParser parser = null;
    /**
     * Holds only non-null beans in document order, with fnd entries before wf entries.
     */
    List<WFAttachment> attachmentList = null;

    /**
     * Parse and reader errors surface from the constructor, so callers get either a fully parsed
     * object or an exception.
     */
    public WFAttachmentParser(String data) throws XmlPullParserException,
                                                  IOException {
        this.data = data;

        parser = new KXmlParser();
        parser.setInput(new StringReader(data));
        parseDocument();
    }
    
    public List<WFAttachment> getAttachmentList() throws XmlPullParserException, IOException {
        return this.attachmentList;
    }

    /**
     * Reads forward from wherever the shared cursor stands. A pull parser cannot move back, so
     * elements already passed are not reached.
     */
    public String getAttachmentText(String tag) throws XmlPullParserException,
                                                       IOException {
       //move pointer to the tag
       ParserUtil.gotoElement(parser, tag);
        
        String value = null;
        value = ParserUtil.readElementValue(parser);
       
        return value;
    }
    
    
    // Reads the fnd_attachment entries first, then the wf_attachment entries
    private void parseDocument() throws XmlPullParserException, IOException {
        attachmentList = new ArrayList<WFAttachment>();
        
        String tag = "fnd_attachment";
        ParserUtil.gotoElement(parser, "fnd_attachments");
        // Steps past the container start tag to the next element. The loop runs only while the
        // current element is an fnd_attachment.
        parser.next();
        ParserUtil.gotoNextElement(parser);
        String tagName = parser.getName();
        // Each fnd entry is read until an element name, without prefix, starts with fnd_attachment
        // or wf_attachments.
        while (tagName != null && tagName.equals(tag)) {
            addAttachment(parseAttachment(tag, "wf_attachments"));
            ParserUtil.gotoNextElement(parser);     
            tagName = parser.getName();
        }
        
        // The wf section begins at the first wf_attachment found by searching forward. The loop
        // ends once the cursor's name is null or some other tag.
        tag = "wf_attachment";
        ParserUtil.gotoElement(parser, tag);
        tagName = parser.getName();
        while (tagName != null && tagName.equals(tag)) {
            // With "any" as the limit, a wf entry also stops at an element starting with
            // wf_attachment, or at the document end.
            addAttachment(parseAttachment(tag, "any"));
            ParserUtil.gotoElement(parser, tag);
            tagName = parser.getName();
        }
    }
    
    /**
     * Skips nulls, which parseAttachment returns for entries without child values.
     */
    private void addAttachment(WFAttachment attachment) {
        if (attachment != null) {
            attachmentList.add(attachment);
        }
    }

    /**
     * Gathers child pairs until the next element name starts with tag or upto, or the document
     * ends. For an fnd_attachment with children title and url, both go in the map and the loop
     * stops at the next fnd_attachment. The tag selects the bean constructor.
     */
    private WFAttachment parseAttachment(String tag, String upto) throws XmlPullParserException,
                                                 IOException {

        HashMap<String, String> map = new HashMap<String, String>();
        //Move pointer to attachment tag
        ParserUtil.gotoElement(parser, tag);
        String elementName = null;
        WFAttachment bean = null;
        do {
            getNameValues(map);
            elementName = ParserUtil.removePrefix(parser.getName());
        } while (elementName != null && !elementName.startsWith(tag) && !elementName.startsWith(upto));
    

        // An entry with no children leaves the map empty, so null is returned.
        if (map.size() != 0) {
            if ("fnd_attachment".equals(tag)) {
                bean = new WFAttachment(map);
            } else {
                bean = new WFAttachment(map, "wf");
            }
        }
        return bean;
    }



    // Stores the next element name and its text in the map and returns the following element name
    public String getNameValues(HashMap<String, String> map) throws XmlPullParserException,
                                                                   IOException {
        String name = null;
        String value = null;
        int prevTag = -1;
        // Starts at the cursor's current event. prevTag stays -1 until a start tag is seen, so
        // text and end tags before it are skipped.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                name = parser.getName();
                prevTag = XmlPullParser.START_TAG;
            }
            // An element with no text gives an empty value.
            if (parser.getEventType() == XmlPullParser.END_TAG &&
                prevTag == XmlPullParser.START_TAG) {
                map.put(ParserUtil.removePrefix(name), "");
                ParserUtil.gotoNextElement(parser);
                return parser.getName();
            }
            // Only text inside an element counts; indentation between elements is skipped.
            if (parser.getEventType() == XmlPullParser.TEXT &&
                prevTag == XmlPullParser.START_TAG && !parser.isWhitespace()) {
                value = parser.getText();
                map.put(ParserUtil.removePrefix(name), value);
                //Move pointer to next tag
                ParserUtil.gotoNextElement(parser);
                return parser.getName();
            }
            parser.next();
        }
        // At the document end, both this value and parser.getName() are null, which ends
        // parseAttachment's loop.
        return null;
    }
}
