/*
 * Static helpers for the approvals screens: reading and writing EL string values, loading
 * localized text from two resource bundles, building XML request bodies, posting them to a server
 * function, and turning failures into FaultException. invokeService checks connectivity through
 * getNetworkType before sending. It converts a fault carried inside a response, and most transport
 * errors, into FaultException with a localized generic message. handleException applies the same
 * fault-or-parse decision to errors caught by callers. The class holds no state, so its methods
 * can be called in any order.
 */
package oracle.apps.fnd.mobile.approvals.util;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.el.ValueExpression;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.util.BundleFactory;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.exception.FaultException;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.metadata.MsgHandler;
import oracle.apps.fnd.mobile.attachment.util.AttachmentUtil;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlSerializer;

public class ApprovalsUtil {

    /**
     * Evaluates the expression as a String against the current EL context; the caller passes the
     * full "#{...}" text.
     */
    public static String getELString(String expression) {

        ValueExpression ve =
            AdfmfJavaUtilities.getValueExpression(expression, String.class);
        String value = (String)ve.getValue(AdfmfJavaUtilities.getELContext());
        return value;
    }

    /**
     * Writes value through the expression, so the expression must resolve to a writable property
     * in the current EL context.
     */
    public static void setELString(String expression,
                                   String value) {
        ValueExpression ve =
            AdfmfJavaUtilities.getValueExpression(expression, String.class);
        ve.setValue(AdfmfJavaUtilities.getELContext(), value);
    }

    /**
     * Posts request as an XML body to RF.jsp with serviceName as function_id over the
     * "EBSRestConn" connection, and returns the response body. It fails fast only when
     * getNetworkType reports "none" or "unknown". An empty result from getNetworkType, which is
     * what it returns when its lookup throws, does not block the call.
     */
    public static String invokeService(String serviceName,
                                       String request) throws FaultException {
        String netwrokStatus = getNetworkType();
        if ("none".equalsIgnoreCase(netwrokStatus) ||
            "unknown".equalsIgnoreCase(netwrokStatus)) {
            throw new FaultException("error", "Network is unreachable", "");
        }
        String response = "";
        try {
            RestServiceAdapter restServiceAdapter =
                RestServiceAdapterFactory.newFactory().createRestServiceAdapter();

            // Request properties are cleared before the headers for this call are added.
            restServiceAdapter.clearRequestProperties();
            restServiceAdapter.setConnectionName("EBSRestConn");
            restServiceAdapter.setRequestMethod("POST");
            restServiceAdapter.setRetryLimit(0);
            restServiceAdapter.setRequestURI("/OA_HTML/RF.jsp?function_id=" +
                                             serviceName);
            restServiceAdapter.addRequestProperty("Content-Type",
                                                  "application/xml");

            AppLogger.logInfo(ApprovalsUtil.class, "request", request);
            // The send runs inside a container background task, and the finally block ends that
            // task whether send returns or throws.
            Object taskId =
                AdfmfContainerUtilities.beginBackgroundTask(null, null);
            try {
                response = restServiceAdapter.send(request);
            } finally {
                AdfmfContainerUtilities.endBackgroundTask(taskId);
            }

            AppLogger.logInfo(ApprovalsUtil.class, "response", response);
            // A response can arrive normally yet still carry a server fault. A non-null handler
            // becomes a FaultException, and the FaultException catch below logs request and
            // response a second time before rethrowing it.
            MsgHandler msgHandler = ApprovalsParser.getFaultError(response);
            if (msgHandler != null) {
                AppLogger.logError(ApprovalsUtil.class, "invokeService 1",
                                   "request => " + request);
                AppLogger.logError(ApprovalsUtil.class, "invokeService 1",
                                   "response => " + response);
                throw new FaultException(msgHandler.getType(),
                                         msgHandler.getMessage(),
                                         msgHandler.getDetails());
            }

        } catch (AdfInvocationRuntimeException aire) {
            // A runtime error whose message contains the 401 Unauthorized marker is swallowed.
            // Because send threw before assigning response, the method then returns the empty
            // string instead of throwing. Every other invocation error becomes a FaultException
            // with the localized GENERIC_ERROR text.
            String message = aire.getMessage();
            if (!Utility.isEmpty(message) &&
                message.contains("HTTP Status Code 401 Unauthorized:")) {
                // DO NOTHING
            } else {
                throw new FaultException("error", getLocaleValue("GENERIC_ERROR"),
                                         aire);
            }
        } catch (FaultException fe) {
            // The response may still be empty here if send itself failed, so an empty value is
            // logged as "".
            AppLogger.logError(ApprovalsUtil.class, "invokeService",
                               "request => " + request);
            AppLogger.logError(ApprovalsUtil.class, "invokeService",
                               "response => " +
                               (Utility.isEmpty(response) ? "" : response));
            AppLogger.logError(ApprovalsUtil.class, "invokeService",
                               AppsUtil.message(fe));
            throw fe;
        } catch (Exception e) {
            // Any other exception is logged with the request and any response already received,
            // then wrapped in a FaultException with the localized GENERIC_ERROR text.
            AppLogger.logError(ApprovalsUtil.class, "invokeService",
                               "request => " + request);
            AppLogger.logError(ApprovalsUtil.class, "invokeService",
                               "response => " +
                               (Utility.isEmpty(response) ? "" : response));
            AppLogger.logError(ApprovalsUtil.class, "invokeService",
                               AppsUtil.message(e));
            throw new FaultException("error", getLocaleValue("GENERIC_ERROR"),
                                     e);
        }
        return response;
    }

    /**
     * Asks the container JavaScript function "checkConnection" for the current connection type.
     * Any failure is swallowed and yields an empty string.
     */
    public static String getNetworkType() {
        String connectionType = "";
        try {
            connectionType =
                    (String)AdfmfContainerUtilities.invokeContainerJavaScriptFunction(AdfmfJavaUtilities.getFeatureId(),
                                                                                      "checkConnection",
                                                                                      new Object[] { });
        } catch (Exception e) {
        }
        return connectionType;
    }

    /**
     * Looks the key up in the approvals view-controller bundle. ResourceBundle.getString throws
     * MissingResourceException when the key is absent, so callers must pass keys that exist there.
     */
    public static String getLocaleValue(String variableName) {
        ResourceBundle rb =
            BundleFactory.getBundle("oracle.apps.fnd.mobile.approvals.bundle.ViewControllerBundle");
        return rb.getString(variableName);
    }

    /**
     * Same lookup against the shared common bundle, with the same missing-key behaviour.
     */
    public static String getCommonLocaleValue(String variableName) {
        ResourceBundle rb =
            BundleFactory.getBundle("oracle.apps.fnd.mobile.common.bundle.EBSCommonBundle");
        return rb.getString(variableName);
    }

    /**
     * Each row supplies a name in data[i][0] and text in data[i][1]. For example, {{"a","1"}}
     * becomes a params element holding one param element with name "a" and text "1". A null text
     * is sent as an empty param. Any error is logged, and the empty or partial output is returned
     * instead of an exception.
     */
    public static String constructPayload(String[][] data) {

        Document doc = new Document();
        XmlSerializer serializer = new KXmlSerializer();
        StringWriter writer = new StringWriter();

        try {
            // Elements get placeholder names at creation and are renamed by setName, so only
            // "params" and "param" reach the output.
            Element elParams = doc.createElement("", "parent");
            elParams.setName("params");

            for (int i = 0; i < data.length; i++) {

                Element elParam = doc.createElement("", "child");
                elParam.setName("param");
                elParam.setAttribute(null, "name", data[i][0]);
                elParam.addChild(0, Element.TEXT, data[i][1] == null ? "" : data[i][1]);

                // Each param is inserted at index i, which keeps the rows in array order.
                elParams.addChild(i, Element.ELEMENT, elParam);
            }
            doc.addChild(0, Element.ELEMENT, elParams);
            doc.setEncoding("UTF-8");

            // Generate Output
            serializer.setOutput(writer);
            doc.write(serializer);
        } catch (Exception e) {
            AppLogger.logError(ApprovalsUtil.class, "constructPayload",
                               AppsUtil.message(e));
        }
        return writer.toString();
    }

    /**
     * Returns a path under /resources/images/ for the type name. A name with no mapping, or with
     * an empty mapping, falls back to the OPEN_NOTIFICATIONS_KEY image.
     */
    public static String typeImage(String typeName) {
        String img = ApprovalsConstants.TYPE_IMG.get(typeName);
        if (Utility.isEmpty(img))
            return ("/resources/images/" +
                ApprovalsConstants.TYPE_IMG.get("OPEN_NOTIFICATIONS_KEY"));
        else
            return ("/resources/images/" + img);
    }

    /**
     * Uses the same fallback as typeImage, but returns the mapped value without adding the images
     * folder prefix.
     */
    public static String typeImageByKey(String typeKey) {
        String img = ApprovalsConstants.TYPE_IMG_BY_KEY.get(typeKey);
        if (Utility.isEmpty(img))
            return ApprovalsConstants.TYPE_IMG_BY_KEY.get("OPEN_NOTIFICATIONS_KEY");
        else
            return img;
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z, and returns whole days from now to
     * that instant. A target 36 hours ahead gives 1, and 36 hours in the past gives -1.
     * Unparseable input returns 0, the same result as any instant less than a day away.
     */
    public static long noOfDaysFromToday(String toDateISOUTC) {
        DateFormat format =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date utcDate = null;
        try {
            utcDate = format.parse(toDateISOUTC);
        } catch (Exception e) {
            return 0;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date today = c.getTime();

        long diffDays = 0;

        long diff = (utcDate.getTime() - today.getTime());

        // One day is 86,400,000 ms, which fits in an int. Division of the long difference
        // truncates toward zero, so partial days are dropped in both directions.
        diffDays = (diff / (1000 * 60 * 60 * 24));
        return diffDays;
    }

    /**
     * Formats the bundle message with MessageFormat, so placeholders such as {0} are replaced by
     * args in order. For example, "Total {0}" with 5 gives "Total 5". Single quotes in the bundle
     * text act as MessageFormat escapes.
     */
    public static String getLocaleValue(String messageBundleKey,
                                        Object... args) {
        ResourceBundle rb =
            BundleFactory.getBundle("oracle.apps.fnd.mobile.approvals.bundle.ViewControllerBundle");
        String msg = rb.getString(messageBundleKey);
        return MessageFormat.format(msg, args);
    }

    /**
     * Builds an xml root holding an action element with actionType, followed by an attachment
     * element that wraps a query element. Each map entry with a non-empty value becomes a child of
     * query named by its key; null or empty values are skipped. Child order follows the map's
     * iteration order. Errors are logged, and partial or empty output is returned.
     */
    public static String createPostData(String actionType,
                                        Map<String, String> tags) {
        KXmlSerializer serializer = new KXmlSerializer();
        StringWriter writer = new StringWriter();
        Document doc = new Document();
        try {
            Element root = doc.createElement("", "parent");
            root.setName("xml");

            Element action = root.createElement("", "child");
            action.setName("action");
            action.addChild(0, Element.TEXT, actionType);
            root.addChild(0, Element.ELEMENT, action);

            Element attachment = root.createElement("", "child");
            attachment.setName("attachment");

            boolean isQuery = false;
            Element query = null;

            query = attachment.createElement("", "child");
            query.setName("query");
            isQuery = Boolean.TRUE;

            int count = 0;

            // count advances only for values that are kept, so kept children occupy consecutive
            // indexes.
            for (String tag : tags.keySet()) {
                String value = tags.get(tag);
                if (!Utility.isEmpty(value)) {

                    Element element = null;
                    if (isQuery) {
                        element = query.createElement("", "child");
                        element.setName(tag);
                        element.addChild(0, Element.TEXT, value);
                        query.addChild(count, Element.ELEMENT, element);
                    } else {
                        element = attachment.createElement("", "child");
                        element.setName(tag);
                        element.addChild(0, Element.TEXT, value);
                        attachment.addChild(count, Element.ELEMENT, element);
                    }
                    count++;
                }
            }

            // query goes in at index 0 of attachment, and attachment at index 1 of the root, after
            // action.
            if (isQuery) {
                attachment.addChild(0, Element.ELEMENT, query);
            }
            root.addChild(1, Element.ELEMENT, attachment);
            doc.addChild(0, Element.ELEMENT, root);
            doc.setEncoding("UTF-8");
            serializer.setOutput(writer);
            doc.write(serializer);

        } catch (Exception e) {
            AppLogger.logError(AttachmentUtil.class, "createPostData",
                               AppsUtil.message(e));
        }
        return writer.toString();
    }

    /**
     * Always ends by throwing. A FaultException passes through unchanged. For any other exception,
     * including ParsingException, the response is checked for a server fault. A fault found
     * becomes a FaultException with its type and message and e as cause; otherwise e is wrapped in
     * a new ParsingException.
     */
    public static void handleException(String response,
                                       Exception e) throws ParsingException,
                                                           FaultException {
        if (e instanceof ParsingException) {
            MsgHandler msgHandler = ApprovalsParser.getFaultError(response);
            if (msgHandler != null) {
                throw new FaultException(msgHandler.getType(),
                                         msgHandler.getMessage(), e);
            } else {
                throw new ParsingException(e);
            }
        } else if (e instanceof FaultException) {
            FaultException fe = (FaultException)e;
            throw fe;
        } else {
            MsgHandler msgHandler = ApprovalsParser.getFaultError(response);
            if (msgHandler != null) {
                throw new FaultException(msgHandler.getType(),
                                         msgHandler.getMessage(), e);
            } else {
                throw new ParsingException(e);
            }
        }
    }


}
