/*
 * Reads a list of partition elements from an XML payload into name/value select items. The
 * constructor prepares a pull parser over the payload. directoryPartitions then walks consecutive
 * partition elements from the parser's current position, so a second call continues from wherever
 * the first one stopped.
 */
package oracle.apps.fnd.mobile.approvals.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.attachment.util.ParserUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DirectoryPartitions {
    XmlPullParser parser = null;

    /**
     * Any failure while setting up the parser is logged and rethrown wrapped in ParsingException.
     */
    public DirectoryPartitions(String payload) throws ParsingException {
        super();
        try {
            parser = new KXmlParser();
            parser.setInput(new StringReader(payload));
        } catch (Exception e) {
            AppLogger.logError(RegionParser.class, "RegionParser()",
                               AppsUtil.message(e));
            throw new ParsingException(e);
        }
    }

    public ArrayList<SelectItem> directoryPartitions() throws XmlPullParserException,
                                                                 IOException {
        ArrayList<SelectItem> dirPartitions = new ArrayList<SelectItem>();
        ParserUtil.gotoElement(parser, "partition");
        String tagName = null;
        // The do-while reads the first partition before testing any name and skips entries that
        // lack a name or a value. It stops at the first following element whose unprefixed name is
        // not partition.
        do {
            String name = ParserUtil.readAttributeValue(parser, "name");
            String value = ParserUtil.readElementValue(parser);
            if (name != null && value != null) {
                dirPartitions.add(new SelectItem(name, value));
            }
            ParserUtil.gotoNextElement(parser);
            tagName = ParserUtil.removePrefix(parser.getName());
        } while ("partition".equals(tagName));
        return dirPartitions;
    }
}
