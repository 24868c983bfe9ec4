/*
 * Turns the attribute elements of an XML string into select items, each pairing the element's name
 * attribute with its text.
 */
package oracle.apps.fnd.mobile.approvals.parser;

import java.io.StringReader;
import java.util.ArrayList;

import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.apps.fnd.mobile.attachment.util.ParserUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class MoreInfoNotificationParser {
    public  MoreInfoNotificationParser() {
        super();
    }
    
    /**
     * Each call makes a fresh parser. Unlike the partition reader, entries are added even when the
     * name or text is null. The loop ends at the first element that has no name or is not
     * attribute, and parser errors propagate to the caller.
     */
    public ArrayList<SelectItem> getParticipants(String data) throws Exception{
        ArrayList<SelectItem> paticipants = new  ArrayList<SelectItem>();
        String listElement = "attribute";
        XmlPullParser parser = new KXmlParser();
        parser.setInput(new StringReader(data));        
        ParserUtil.gotoElement(parser, listElement);
        String tagName = ParserUtil.removePrefix(parser.getName());
        while (tagName != null && tagName.equals(listElement)) {
            String id=ParserUtil.readAttributeValue(parser, "name");
            String value=ParserUtil.readElementValue(parser);
            paticipants.add(new SelectItem(id, value));
            ParserUtil.gotoNextElement(parser);
            tagName = ParserUtil.removePrefix(parser.getName());
        }
        return paticipants;
    }
}
