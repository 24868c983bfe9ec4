/*
 * Builds Notification objects from a worklist XML payload. getCount creates the pull parser,
 * positions it on the notifications element and returns that element's count attribute.
 * getWorklist reuses that parser, so getCount has to be called first. From the first
 * NotificationId element, each notification is read as a run of element name/text pairs plus an
 * optional block of result actions. It ends when the current element is null or its name starts
 * with lowercase notification. Failures are logged and wrapped in ParsingException.
 */
package oracle.apps.fnd.mobile.approvals.parser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.Action;
import oracle.apps.fnd.mobile.approvals.metadata.Notification;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.attachment.util.ParserUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class NotificationParser {
    List<Notification> lstNotification = null;
    String data = null;
    /**
     * Null until getCount runs; every parsing method shares it and advances it.
     */
    XmlPullParser parser = null;

    public NotificationParser(String data) throws ParsingException {
        this.data = data;
    }

    /**
     * The list is rebuilt on each call. parseNotification runs once per NotificationId element:
     * gotoElement finds the first one, findElement finds each later one, and a false result from
     * findElement ends the loop.
     */
    private void parseDocument() throws ParsingException {
        try {
            lstNotification = new ArrayList<Notification>();
            String tag="NotificationId";
            ParserUtil.gotoElement(parser, tag);
            do {
                parseNotification();
            } while (ParserUtil.findElement(parser, tag));
        } catch (Exception e) {
            AppLogger.logError(NotificationParser.class, "parseDocument",
                               AppsUtil.message(e));
            throw new ParsingException(e);
        }
    }
    
    public List<Notification>  getWorklist() throws ParsingException{
        parseDocument();        
        return lstNotification;        
    }
    
    private void parseNotification() throws ParsingException {
        // Maps each unprefixed element name to its text for one notification; a repeated name
        // keeps the last text.
        HashMap<String, String> map = new HashMap<String, String>();
        String elementName = null;
        Map<String, Action> actions=null;
        do{
            getNameValues(map);
            elementName  = ParserUtil.removePrefix(parser.getName());
            if ("result".equals(elementName)){
                actions=getResultAttribtues();
                elementName = ParserUtil.removePrefix(parser.getName());
            }
        }while(elementName!=null && !elementName.startsWith("notification"));
            
        // A notification with no name/value pairs is dropped. actions stays null when no result
        // element was seen.
        if (map.size()!=0){
            Notification notification=new Notification(map);
            notification.readValidActions(actions);
            lstNotification.add(notification);
        }        
    }

    /**
     * Scans events from the current position and remembers whether a start tag has been seen. At
     * the first text event after one, it stores that text under the last start tag's unprefixed
     * name, advances to the next element and returns. If the document ends first, nothing is
     * stored.
     */
    public void getNameValues(HashMap<String, String> map) throws ParsingException {
        try {
            String name = null;
            String value = null;
            int prevTag = -1;
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    prevTag = XmlPullParser.START_TAG;
                }
                if (parser.getEventType() == XmlPullParser.TEXT && prevTag==XmlPullParser.START_TAG) {
                    value = parser.getText();                  
                    map.put(ParserUtil.removePrefix(name), value);
                    ParserUtil.gotoNextElement(parser);
                    return;
                }                
                parser.next();               
            }
        } catch (Exception e) {
            AppLogger.logError(NotificationParser.class, "getNameValues",
                               AppsUtil.message(e));
            throw new ParsingException(e);
        }
    }

    /**
     * A missing notifications element, a missing count attribute or non-numeric text is logged and
     * gives 0.
     */
    public int getCount() {
        try {
            parser = new KXmlParser();
            parser.setInput(new StringReader(data));
            ParserUtil.gotoElement(parser, "notifications");
            String id = ParserUtil.readAttributeValue(parser, "count");
            return Integer.parseInt(id);
        } catch (Exception e) {
            AppLogger.logError(NotificationParser.class, "getCount",
                               AppsUtil.message(e));
        }

        return 0;
    }
    
    /**
     * A result with no attribute child is stepped past with an empty map. Otherwise each attribute
     * becomes an Action built from its name, type and text and keyed by type. When two attributes
     * share a type, only the later one is kept.
     */
    private Map<String, Action> getResultAttribtues() throws ParsingException {
        try{
        boolean iscontinue =
            ParserUtil.containsChild(parser, "result", "attribute");
        if (!iscontinue) {
            ParserUtil.gotoNextElement(parser);
            return  new HashMap<String, Action>();
        }
        ParserUtil.gotoElement(parser, "attribute");
        String elementName = ParserUtil.removePrefix(parser.getName());

        List<Action> action = new ArrayList<Action>();        
        Map<String,Action> actions = new HashMap<String,Action>();
        do {
            String type = ParserUtil.readAttributeValue(parser, "type");
            String name = ParserUtil.readAttributeValue(parser, "name");
            String value = ParserUtil.readElementValue(parser);
            Action result = new Action(name, type, value);
            action.add(result);      
            actions.put(type, result);
                    
            ParserUtil.gotoNextElement(parser);
            elementName = ParserUtil.removePrefix(parser.getName());
        } while (elementName != null && elementName.equals("attribute"));
        return actions;
        }catch(Exception e){
            AppLogger.logError(NotificationParser.class, "getResultAttribtues",
                               AppsUtil.message(e));
            throw new ParsingException(e);
        }
    }

}
