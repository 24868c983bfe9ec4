package oracle.apps.fnd.mobile.attachment.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility methods to parse through XML
 */
public class ParserUtil {
    
    /**
     * Call this after the parser next returns a start tag, will
     * return the element value and advance the parser to the end tag.
     * @param parser The xml pull parser
     * @return the element text, or null if the element has no text
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static String readElementValue(XmlPullParser parser)
        throws XmlPullParserException, IOException {

        // Text is captured only when the call starts on a START_TAG. After text, the parser is
        // left on the next event, normally the END_TAG. Without text it is left on whatever
        // followed the start tag, such as the END_TAG of an empty element or a child START_TAG.
        String elementText = null;
        int prevTag = -1;

        if (parser.getEventType() == XmlPullParser.START_TAG) {
            prevTag = XmlPullParser.START_TAG;
            parser.next();
        }

        // If the call did not start on a START_TAG, nothing is consumed and null is returned.
        if (parser.getEventType() == XmlPullParser.TEXT &&
            prevTag == XmlPullParser.START_TAG) {
            elementText = parser.getText();
            parser.next();
        }

        return elementText;
    }

    /**
     * Returns the value of an a attribute.
     * @param parser Must be on a START_TAG
     * @param attrName the name of the attribute
     * @return the value of the attribute
     */
    public static String readAttributeValue(XmlPullParser parser,
                                            String attrName) {
        return parser.getAttributeValue(null, attrName);
    }

    /**
     * Advances the event parser from the current event
     * until the named event is found or until the end is reached.
     * The event is not advanced any further when the named event is found.
     * @param parser the event parser
     * @param tag the name of the event we are looking for
     * @return true if we find the event, false otherwise
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static boolean findElement(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        // The value 2 is XmlPullParser.START_TAG. Names are compared after removePrefix, so tag
        // "Item" matches both "Item" and "ns:Item".
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (2 == parser.getEventType()) {
               String tagName = ParserUtil.removePrefix(parser.getName());
               // The parser stays on the matching start tag so its attributes can be read. If it
               // is already on a match, it does not move, so repeated calls keep finding the same
               // element until the caller advances.
               if (tag.equals(tagName)) {
                   return true;
               }
            }
            parser.next();
        }
        return false;
    }

    /**
     * Advances to the start tag with the given name. Useful when you
     * are particularly interested in attributes.
     * @param parser
     * @param tag
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static void gotoElement(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (2 == parser.getEventType()) {
               String tagName = ParserUtil.removePrefix(parser.getName());
               if (tag.equals(tagName)) {
                   return;
               }
            }
            parser.next();
        }
        // With no match, the parser is left on END_DOCUMENT.
        return;
    }


    /**
     * Advances the event parser from the current event
     * until the next START_TAG is found or the end is reached.
     * The event is not advanced any further when START_TAG is found.
     * Note that START_TAG includes the dynamic closer pattern, e.g, <FOO />
     * @param parser the event parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static void gotoNextElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            // A start tag that is already current is returned at once, without advancing.
            if (XmlPullParser.START_TAG == parser.getEventType()) {
                return;
            }
            parser.next();
        }
        return;
    }

    /**
     * Advances the event parser from the current event
     * until the named tag is found or until the end is reached.
     * <p>Note: does not advance over TEXT fields</p>
     * <p>Note: does advance past END_TAG</p>
     * @param parser the event parser
     * @param tag the name of the event we are looking for
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static void goToTag(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            // getName() is non-null on both START_TAG and END_TAG, so this can stop on a matching
            // closing tag as well as an opening one.
            if (parser.getName() != null) {
                String tagName = ParserUtil.removePrefix(parser.getName());
                if (tag.equals(tagName)) {
                    break;
                }
            }
            // nextTag() skips whitespace-only text but throws on non-whitespace text or any other
            // event.
            parser.nextTag();
        }
    }

    /**
     * Searches the parsers tags for child
     *<p>
     *Note: On success the parser is left on the start tag of the matched child
     *</p>
     * @param parser
     * @param parentTag
     * @param childTag
     * @throws XmlPullParserException
     * @throws IOException
     * @return true if the child is found before the parent is closed
     */
    public static boolean containsChild(XmlPullParser parser, String parentTag, String childTag) throws XmlPullParserException, IOException {
        // Only the first start tag after the parent's own start tag is considered. Any other start
        // tag ends the search with false, so the child must come first. Closing tags of other
        // elements are stepped over.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                String elementName = ParserUtil.removePrefix(parser.getName());
                if (elementName.equals(parentTag)) {
                    return false; //parser is the closing parent tag, but we havent found the child yet
                }
                parser.next(); //closing tag of another element, keep advancing
            }
            else if (parser.getEventType() == XmlPullParser.START_TAG) {
                String elementName = ParserUtil.removePrefix(parser.getName());
                if (elementName.equals(childTag)) {
                    return true; //we found the child
                }
                else if (elementName.equals(parentTag)) {
                    parser.next(); //this is t parent advance past it
                }
                else { //this is a child that is not the one I am looking for
                    return false; 
                }
            }
            else {
                parser.next(); //skip over all other events, keep advancing
            }
        }   
        return false; //reached the end of the document
    }

    public static String removePrefix(String tagName) {
        if (tagName == null) {
            return null;
        }
        // indexOf returns -1 when there is no colon, so the whole name is kept. Only text before
        // the first colon is removed: "a:b:c" becomes "b:c".
        String name = tagName.substring(tagName.indexOf(":") + 1);
        return name;
    }


}
