/*
 * Turns an XML attachment response into Attachment beans by walking one pull parser over the
 * string. getAttachmentList moves the parser to the first attachment element. For each attachment
 * it gathers child element texts into a map keyed by name without prefix, stopping at the next
 * attachment element, and builds a bean from each non-empty map. getAttachmentText reads one named
 * element's value instead. Both methods advance the same parser, so each call continues from where
 * the previous one stopped.
 */
package oracle.apps.fnd.mobile.attachment.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.apps.fnd.mobile.attachment.entity.Attachment;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AttachmentParser {
    String data = null;
    XmlPullParser parser = null;
    /**
     * Replaced with a new list on each parseDocument call.
     */
    List<Attachment> attachmentList=null;
 
    
    public AttachmentParser(String data) throws XmlPullParserException {
        super();
        this.data = data;
        parser = new KXmlParser();
        // The whole response is read from memory, and a null string makes the StringReader
        // constructor throw.
        parser.setInput(new StringReader(data));
    }
    
    public List<Attachment> getAttachmentList() throws XmlPullParserException, IOException {
        // Parsing resumes from the parser's current position, so a second call does not start
        // again at the top of the document.
        parseDocument();
        return attachmentList;
    }
    
    public String getAttachmentText(String tag) throws XmlPullParserException, IOException{
        ParserUtil.gotoElement(parser, tag);
        String value=null;
        value=ParserUtil.readElementValue(parser);
        return value;
    }
    
    private void parseDocument() throws XmlPullParserException, IOException {
        this.attachmentList = new ArrayList<Attachment>();
        String tag = AttachmentConstants.ATTACHMENT;
        ParserUtil.gotoElement(parser, tag);
        // The do-while parses the first attachment without asking findElement, then keeps going
        // while another attachment tag is found.
        do{
          parseAttachment();        
        } while(ParserUtil.findElement(parser, tag));
       
    }
   
    
    private void parseAttachment() throws XmlPullParserException, IOException{
        HashMap<String, String> map = new HashMap<String, String>();
        String elementName=null;
        // Adds one name-value pair per pass and stops once the current element, without prefix,
        // starts with "attachment" or the parser reports no name.
        do{
        getNameValues(map);
        elementName=ParserUtil.removePrefix(parser.getName());
        }while(elementName != null && !elementName.startsWith("attachment"));
        
        // An attachment with no text children adds no bean.
        if(map.size()!=0){
            Attachment bean = new  Attachment(map);
            this.attachmentList.add(bean);
        }
    }
    
    
    /**
     * Scans events up to the end of the document, remembering the latest start tag. The first text
     * event after it is stored and the method returns, so one call adds at most one entry. A
     * repeated element name overwrites the earlier value.
     */
    public void getNameValues(HashMap<String, String> map) throws XmlPullParserException, IOException {
        String name= null;
        String value=null;
        int prevTag= -1;
        
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                name = parser.getName();
                prevTag = XmlPullParser.START_TAG;
            }
            
            // For <TITLE>Q3</TITLE>, the map gets TITLE mapped to Q3, after removePrefix has
            // stripped any namespace prefix from the tag name.
            if (parser.getEventType() == XmlPullParser.TEXT && prevTag == XmlPullParser.START_TAG) {
                value =parser.getText();
                map.put(ParserUtil.removePrefix(name), value);
                ParserUtil.gotoNextElement(parser);
                return;
            }
            
            parser.next();
        }
        
    }
    
}
