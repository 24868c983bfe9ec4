/*
 * Parses a notification detail XML document at construction time. It yields header and body
 * regions, an attachment count, result actions, control attributes and action entries. Regions
 * hold views, views hold rows and rows hold attributes, all built by nested readers that advance
 * one shared pull parser. Sections are looked up in a fixed order. When some optional sections are
 * missing, the parser is recreated from the saved data so the next search starts at the top again.
 * The getters only return what the constructor stored.
 */
package oracle.apps.fnd.mobile.approvals.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.Action;
import oracle.apps.fnd.mobile.approvals.metadata.Attribute;
import oracle.apps.fnd.mobile.approvals.metadata.Region;
import oracle.apps.fnd.mobile.approvals.metadata.Row;
import oracle.apps.fnd.mobile.approvals.metadata.View;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.attachment.util.ParserUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegionParser {
    /**
     * Raw XML, kept so the parser can be recreated after a search for a missing section.
     */
    String data = null;
    XmlPullParser parser = null;
    /**
     * Start as empty lists and are replaced by parseRegion's results when the sections exist.
     */
    List<Region> header = null;
    List<Region> body = null;
    /**
     * Set by readAttachmentCount; 0 when the count is missing or not a number.
     */
    int noOfAttachments = 0;
    /**
     * Maps control attribute names to values; a repeated name keeps the last value.
     */
    Map<String, String> controlAttributes = null;
    /**
     * Stays null when the document has no action element.
     */
    List<Action> actions = null;
    /**
     * Actions from the result element, keyed by type; stays null if reading the result section
     * threw.
     */
    HashMap<String, Action> results = null;
    /**
     * When true, each parsed row runs lookForHighlight so its highlighted attributes receive the
     * row's joined param values.
     */
    boolean lookForHighLight;

    /**
     * All parsing happens here. A failure outside the result section is logged and rethrown
     * wrapped in ParsingException.
     */
    public RegionParser(String xmlContent,
                        boolean lookForHighLight) throws ParsingException {
        this.lookForHighLight = lookForHighLight;
        header = new ArrayList<Region>();
        body = new ArrayList<Region>();
        controlAttributes = new HashMap<String, String>();
        this.data = xmlContent;
        parser = new KXmlParser();
        try {
            parser.setInput(new StringReader(data));
            parseNotificationDetail();
        } catch (Exception e) {
            AppLogger.logError(RegionParser.class, "RegionParser()",
                               AppsUtil.message(e));
            throw new ParsingException(e);
        }
    }

    /**
     * Order matters. Header, body, result, control and action are searched forward on one parser,
     * so each search starts where the previous section ended.
     */
    private void parseNotificationDetail() throws XmlPullParserException,
                                                  IOException {
        if (ParserUtil.findElement(parser, "header")) {
            header = parseRegion("header");
            Region region = null;
            // Every header region except the last gets a separator on the last row of each of its
            // views. With three regions, regions 0 and 1 are marked; with one region, none is.
            for (int r = 0; r < header.size() - 1; r++) {
                region = header.get(r);
                for (View v : region.getViews()) {
                    v.showSepeartorForLastRow("Y");
                }
            }
        } else {
            // Recreated from data so the body search starts at the document's top, not where the
            // failed header search stopped.
            parser = new KXmlParser();
            parser.setInput(new StringReader(data));
        }
        if (ParserUtil.findElement(parser, "body")) {
            body = parseRegion("body");
        }

        // Uses a parser of its own, so the shared parser stays where body parsing left it.
        noOfAttachments = readAttachmentCount();

        try {
            // A ParsingException here is ignored: results stays null and parsing goes on with
            // control.
            results = getResultAttribtues();
        } catch (ParsingException e) {
        }

        if (ParserUtil.findElement(parser, "control")) {
            // Each control attribute kept by readAtributes goes into the map under its name.
            ArrayList ctlAttrilbutes = readAtributes("control");
            for (int i = 0; i < ctlAttrilbutes.size(); i++) {
                Attribute attribute = (Attribute)ctlAttrilbutes.get(i);
                controlAttributes.put(attribute.getName(),
                                      attribute.getValue());
            }
        } else {
            // Same reset as for header, so the action search starts from the top.
            parser = new KXmlParser();
            parser.setInput(new StringReader(data));
        }

        if (ParserUtil.findElement(parser, "action")) {
            actions = readActionAtributes("action");
        }
    }

    /**
     * Uses the text of the first attribute after the attachment element as the count. A
     * missing element or non-numeric text is logged and gives 0. It reads with a parser of its
     * own, so a missing section does not run the shared parser past result, control and action.
     */
    private int readAttachmentCount() {
        int cntAttachment = 0;
        try {
            XmlPullParser countParser = new KXmlParser();
            countParser.setInput(new StringReader(data));
            ParserUtil.gotoElement(countParser, "attachment");
            ParserUtil.gotoElement(countParser, "attribute");
            cntAttachment =
                    Integer.parseInt(ParserUtil.readElementValue(countParser));
        } catch (Exception e) {
            AppLogger.logError(RegionParser.class, "getAttachmentCount",
                               "Attribute not avilable");
        }
        return cntAttachment;
    }


    /**
     * Returns an empty list when the node has no attribute child. Otherwise it reads consecutive
     * attribute elements, drops those without a name or text, and stops at the first element with
     * another name.
     */
    private ArrayList readAtributes(String node) throws XmlPullParserException,
                                                        IOException {

        boolean iscontinue =
            ParserUtil.containsChild(parser, node, "attribute");
        if (!iscontinue) {
            return new ArrayList();
        }
        ParserUtil.gotoElement(parser, "attribute");
        String tagName = null;
        ArrayList<Attribute> attributes = new ArrayList<Attribute>();
        do {
            Attribute attriBute = getAttribute(parser);
            if (attriBute != null) {
                attributes.add(attriBute);
            }
            ParserUtil.gotoNextElement(parser);
            tagName = ParserUtil.removePrefix(parser.getName());
        } while ("attribute".equals(tagName));
        return attributes;
    }

    /**
     * Same walk as readAtributes, but each attribute becomes an Action through getActionAttribute.
     */
    private ArrayList<Action> readActionAtributes(String node) throws XmlPullParserException,
                                                        IOException {

        boolean iscontinue =
            ParserUtil.containsChild(parser, node, "attribute");
        if (!iscontinue) {
            return new ArrayList<Action>();
        }
        ParserUtil.gotoElement(parser, "attribute");
        String tagName = null;
        ArrayList<Action> actions = new ArrayList<Action>();
        do {
            Action action = getActionAttribute(parser);
            if (action != null) {
                actions.add(action);
            }
            ParserUtil.gotoNextElement(parser);
            tagName = ParserUtil.removePrefix(parser.getName());
        } while ("attribute".equals(tagName));
        return actions;
    }

    /**
     * Reads consecutive region elements under the given section, returning an empty list when the
     * section has no region child. Each region's name, part and id attributes build a Region, and
     * the overload reads its views. A region named exactly Header is still parsed, so the parser
     * moves past it, but it is left out of the list.
     */
    private List<Region> parseRegion(String tag) throws XmlPullParserException,
                                                        IOException {
        List<Region> regionList = new ArrayList<Region>();
        String elementName = null;
        do {
            boolean isContinue =
                ParserUtil.containsChild(parser, tag, "region");
            if (!isContinue) {
                return regionList;

            }
            String headerName =
                ParserUtil.readAttributeValue(parser, "name");
            String part =
                ParserUtil.readAttributeValue(parser, "part");
            String id = ParserUtil.readAttributeValue(parser, "id");
            Region region = new Region(id, headerName, part);
            parseRegion(region);
            if (!"Header".equals(headerName)) {
                regionList.add(region);
            }
            elementName = ParserUtil.removePrefix(parser.getName());
        } while ("region".equals(elementName));

        return regionList;
    }

    /**
     * For each view element, reads its name, reference, id and count attributes into a View and
     * adds it to the region. It then reads the view's rows, keeping only rows with at least one
     * attribute. A region without views just advances. A view without rows advances and returns at
     * once, so later views of that region are not read and resetViewTitle is not called.
     */
    private void parseRegion(Region region) throws XmlPullParserException,
                                                   IOException {
        boolean isContinue =
            ParserUtil.containsChild(parser, "region", "view");
        if (!isContinue) {
            ParserUtil.gotoNextElement(parser);
            return;
        }


        String rowName = null;
        View view = null;
        do {
            ParserUtil.gotoNextElement(parser);
            String viewName =
                ParserUtil.readAttributeValue(parser, "name");
            String reference =
                ParserUtil.readAttributeValue(parser, "reference");
            String id = ParserUtil.readAttributeValue(parser, "id");
            String count =
                ParserUtil.readAttributeValue(parser, "count");


            // The count attribute sets the view's pagination message; see View.
            view = new View(id, viewName, reference, count);
            region.addView(view);
            isContinue = ParserUtil.containsChild(parser, "view", "row");
            if (!isContinue) {
                ParserUtil.gotoNextElement(parser);
                return;
            }
            Row row = null;

            // parse the row items
            rowName = ParserUtil.removePrefix(parser.getName());
            do {
                row = new Row();
                parseRowAttributes(row);
                if (row.getSize() > 0) {
                    view.addRow(row);
                }
                ParserUtil.gotoNextElement(parser);
                rowName = ParserUtil.removePrefix(parser.getName());
            } while ("row".equals(rowName));

            // The marker means the count was 50 or less; in that case the last row built for the
            // view drops its separator.
            if ("@##@".equals(view.getPagnMsg())) {
                row.setShowSeperaor("N");
            }

        } while ("view".equals(rowName));
        // Reached only after every view of the region has been read.
        region.resetViewTitle();
    }

    /**
     * Adds each attribute that getAttribute accepts, then, when enabled, runs the highlight step.
     * A row with no attribute child stays empty, and the caller then drops it.
     */
    private void parseRowAttributes(Row row) throws XmlPullParserException,
                                                    IOException {
        boolean iscontinue =
            ParserUtil.containsChild(parser, "row", "attribute");
        if (!iscontinue) {
            return;
        }
        String attr = "attribute";
        ParserUtil.gotoElement(parser, attr);
        String tagName = null;
        do {

            Attribute rowValue = getAttribute(parser);
            if (rowValue != null) {
                row.addAttribute(rowValue);
            }
            ParserUtil.gotoNextElement(parser);
            tagName = ParserUtil.removePrefix(parser.getName());
        } while (attr.equals(tagName));

        // looking for highlight messages
        if (lookForHighLight) {
            row.lookForHighlight();
        }
    }

    public int noOfAttachments() {
        return noOfAttachments;
    }

    /**
     * Reads the id, name, type, highlight, param and render attributes and the element text. Only
     * name and text are required, so the others may be null in the Attribute.
     */
    private Attribute getAttribute(XmlPullParser parser) throws XmlPullParserException,
                                                                IOException {
        String id = ParserUtil.readAttributeValue(parser, "id");
        String name =
            ParserUtil.readAttributeValue(parser, "name");
        String type =
            ParserUtil.readAttributeValue(parser, "type");
        String highlight =
            ParserUtil.readAttributeValue(parser, "highlight");
        String param = ParserUtil.readAttributeValue(parser, "param");
        String render =
            ParserUtil.readAttributeValue(parser, "render");
        String value = ParserUtil.readElementValue(parser);
        if (name != null && value != null) {
            Attribute attribute =
                new Attribute(id, name, type, value, highlight, param,
                              render);
            return attribute;
        }
        return null;
    }
    
    /**
     * The name is passed as both the name and the type of the Action, with the element text as the
     * value. Returns null when either the name or the text is missing.
     */
    private Action getActionAttribute(XmlPullParser parser) throws XmlPullParserException,
                                                                IOException {
        String name = ParserUtil.readAttributeValue(parser, "name");
        String value = ParserUtil.readElementValue(parser);
        if (name != null && value != null) {
            Action action = new Action(name,name, value);
            return action;
        }
        return null;
    }

    /**
     * Never returns null; an empty list is returned when body is unset.
     */
    public List<Region> getBody() {
        if (body == null) {
            return new ArrayList<Region>();
        }
        return body;
    }

    public List<Region> getHeader() {
        if (header == null) {
            return new ArrayList<Region>();
        }
        return header;
    }

    /**
     * Null for a key the control section did not define.
     */
    public String getControlAttribute(String key) {
        return controlAttributes.get(key);
    }

    /**
     * May be null; see the field.
     */
    public List<Action> getActions() {
        return actions;
    }
    
    public HashMap<String, Action> getResults() {
        return results;
    }
    
    /**
     * Unlike NotificationParser's version, this one locates result by searching forward. When
     * result is not found, it recreates the parser so control and action are searched from the
     * top, and it returns an empty map. Otherwise each attribute becomes an Action keyed by type,
     * and a repeated type keeps the later one.
     */
    private HashMap<String, Action> getResultAttribtues() throws ParsingException {
        try{
        boolean iscontinue =ParserUtil.findElement(parser, "result");
        if (!iscontinue) {            
            parser = new KXmlParser();
            parser.setInput(new StringReader(data));
            return  new HashMap<String, Action>();
        }
        ParserUtil.gotoElement(parser, "attribute");
        String elementName = ParserUtil.removePrefix(parser.getName());

        List<Action> action = new ArrayList<Action>();        
        HashMap<String,Action> actions = new HashMap<String,Action>();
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
