/*
 * Turns an XML response into a MsgHandler of code, reason and detail by scanning it with a kXML
 * pull parser through ParserUtil. getFaultError looks for a fault element and, when none is found,
 * calls getError, which reparses the same text on a new parser looking for an error element.
 */
package oracle.apps.fnd.mobile.approvals.util;

import java.io.StringReader;

import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.MsgHandler;
import oracle.apps.fnd.mobile.attachment.util.ParserUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class ApprovalsParser {
    public ApprovalsParser() {
        super();
    }

    /**
     * This method returns the MsgHandler object of error type; null otherwise
     *
     * @param data String
     * @return MsgHandler object or null
     */
    public static MsgHandler getError(String data) {
        // Returns null when no error element is found or when parsing fails, including for null
        // data. A missing code gives "" and detail is always "".
        XmlPullParser parser = new KXmlParser();
        MsgHandler msg = null;
        try {
            parser.setInput(new StringReader(data));
            String code = "", reason = "Error occured on service invocation";
            // The searches run in turn on one forward-only parser, so code must come before reason
            // to be found.
            if (ParserUtil.findElement(parser, "error")) {
                if (ParserUtil.findElement(parser, "code")) {
                    code = ParserUtil.readElementValue(parser);
                }
                if (ParserUtil.findElement(parser, "reason")) {
                    reason = ParserUtil.readElementValue(parser);
                }
                msg = new MsgHandler(code, reason, "");
            }
        } catch (Exception ex) {
            return null;
        }
        return msg;
    }

    /**
     * This method returns the fault error object, represented as MsgHandler
     *
     * @param data String
     * @throws ParsingException
     * @return MsgHandler fault error object
     */
    public static MsgHandler getFaultError(String data) throws ParsingException {
        // Here a missing code defaults to "SERVER_ERROR". Failures while reading the fault are
        // wrapped in ParsingException, but getError returns null instead of throwing, so a body
        // with neither element gives null.
        XmlPullParser parser = new KXmlParser();
        MsgHandler msg = null;
        try {
            parser.setInput(new StringReader(data));
            String code = "SERVER_ERROR", reason = "Error occured on service invocation", detail = "";
            if (ParserUtil.findElement(parser, "fault")) {
                if (ParserUtil.findElement(parser, "code")) {
                    code = ParserUtil.readElementValue(parser);
                }
                if (ParserUtil.findElement(parser, "reason")) {
                    reason = ParserUtil.readElementValue(parser);
                }
                if (ParserUtil.findElement(parser, "detail")) {
                    detail = ParserUtil.readElementValue(parser);
                }
                msg = new MsgHandler(code, reason, detail);
            }
            if (msg == null) {
                // try to parse as error
                msg = getError(data);
            }
            return msg;
        } catch (Exception ex) {
            throw new ParsingException(ex);
        }
    }
}
