/*
 * Parses the approval-type list XML into ListItem objects and resolves each item's icon and
 * colour. getWorklistTypeList walks sibling list elements with a pull parser. getWorklistType
 * reads one element's attributes and text from the parser's current position, so the two share the
 * parser field and must run in that order. Icons outside the supported set are fetched from the
 * server's OA_MEDIA path into a local folder on first use, with a bundled image as fallback.
 * Colour classes are remembered per list key in the ApprovalsDB store.
 */
package oracle.apps.fnd.mobile.approvalstype;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.approvals.exception.ParsingException;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsConstants;
import oracle.apps.fnd.mobile.approvals.util.ApprovalsDB;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.attachment.util.ParserUtil;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class ListParser {

    public ListParser() {
    }
    
    /**
     * Set by getWorklistTypeList and read by getWorklistType; because it is shared, one instance
     * can parse only one document at a time.
     */
    XmlPullParser parser = null;
    String xmlContent = null;
    
    public ListParser(String xml) {
        this.xmlContent = xml;
    }

    public List<ListItem>
                getWorklistTypeList() throws ParsingException {
        try {
            List<ListItem> worklistTypeList =
                new ArrayList<ListItem>();
            
            String listElement = "list";

            parser = new KXmlParser() ;
            parser.setInput(new StringReader(this.xmlContent));
            // Moves to the first list element. The loop continues while the current element's
            // unprefixed name is still list, so the first other element or the end of input stops
            // it.
            ParserUtil.gotoElement(parser, listElement);
            String tagName =
                ParserUtil.removePrefix(parser.getName());
            ListItem item = null;
            while (tagName != null &&
                   tagName.equals(listElement)) {
                item = getWorklistType();
                // Items keyed COMPLETED_NOTIFICATIONS_KEY are dropped, so completed notifications
                // never appear as a type.
                if(!"COMPLETED_NOTIFICATIONS_KEY".equals(item.getListKey()))
                    worklistTypeList.add(item);
                ParserUtil.gotoNextElement(parser);
                tagName =
                        ParserUtil.removePrefix(parser.getName());

            }
            return worklistTypeList;
        } catch (Exception e) {
            AppLogger.logError(ListParser.class, "getWorklistTypeList", AppsUtil.message(e));
            throw new ParsingException(e);
        }
    }

    private ListItem getWorklistType() throws ParsingException {
        try {
            String key =
                ParserUtil.readAttributeValue(parser, "listkey");
            String iconName = 
                ParserUtil.readAttributeValue(parser, "iconname");
            String count = ParserUtil.readAttributeValue(parser, "count");
            // A missing or empty count becomes "-1".
            if(Utility.isEmpty(count))
                count = "-1";
            
            String localfile = "";
            
            // Icon names in the supported set resolve to a bundled image; others go through the
            // local download cache.
            if(!ApprovalsConstants.supportedIcons.contains(iconName)){
                try{
                    // The local path is built from the server-given name, then checked to lie
                    // under the base directory before any file is read or written.
                    String baseDir = AdfmfJavaUtilities.getDirectoryPathRoot(3);
                    localfile = baseDir + "/" + iconName;
                    File f = new File(localfile);
                    // Example: an icon name of ../x.png canonicalises to the parent of baseDir and
                    // fails the check. The IOException raised is turned into the default icon by
                    // the catch below.
                    if(!isInsideFolder(new File(baseDir), f)){
                        throw new IOException("Icon path is outside the icon directory: " + iconName);
                    }
                    if(f != null && !f.exists()){
                        downloadIcon(iconName, f);
                    }
                    localfile = "file://" + localfile;
                }catch(Exception e){
                    // On any failure the icon falls back to the bundled image for this key, or to
                    // the OPEN_NOTIFICATIONS_KEY image when the key has none.
                    AppLogger.logError(ListParser.class, iconName , "Error while downloading icon "+iconName+" and so using default icon");
                    String _iconName = ApprovalsConstants.TYPE_IMG_BY_KEY.get(key);
                    localfile =  "/resources/images/"+(Utility.isEmpty(_iconName)?ApprovalsConstants.TYPE_IMG.get("OPEN_NOTIFICATIONS_KEY"):_iconName);
                }
            }else{
                localfile = "/resources/images/" + iconName;
            }
            // The element text, read after the attributes, becomes the display name.
            String value = ParserUtil.readElementValue(parser);
            return new ListItem(key, value, localfile, count,getCssClass(key));
        } catch (Exception e) {
            AppLogger.logError(ListParser.class, "getWorklistType", AppsUtil.message(e));
            throw new ParsingException(e);
        }
    }
    
    
    /**
     * Canonical paths resolve .. segments and links, and appending the separator stops a sibling
     * folder from matching. Example: base /a/b gives prefix /a/b/, so /a/b2/x fails and /a/b/x
     * passes.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
    
    /**
     * Returns the stored class for this key, or picks one of twelve colours by the store's total
     * modulo 12 and saves it. Example: a total of 13 gives index 1, color-Green. Later calls for
     * the same key read the saved value, so colours stay stable across parses.
     */
    private String getCssClass(String listkey){
        final String[] styles = new String[]{"color-Lime","color-Green","color-Teal","color-Aqua","color-Blue","color-Purple","color-Violet","color-Magenta","color-Pink","color-Orange","color-Tangerine","color-Yellow"};
        String css=null;
        css = ApprovalsDB.getCss(listkey);
        if(Utility.isEmpty(css)){
            int total=ApprovalsDB.getTotal();
            css = styles[total % 12];
            ApprovalsDB.insertCss(listkey, css);
        }
        return css;
    }
    
    /**
     * Fetches the icon with a GET to the EBSConfigConn endpoint plus /OA_MEDIA/ and the name,
     * copying the stream byte by byte into the file.
     */
    private String downloadIcon(String iconName, File file) throws Exception {
        RestServiceAdapter restServiceAdapter=null;
        HttpConnection connection=null;
        try {
            restServiceAdapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
            restServiceAdapter.clearRequestProperties();
            String requestEndPoint = restServiceAdapter.getConnectionEndPoint("EBSConfigConn");
            String request = requestEndPoint +"/OA_MEDIA/"+iconName;
            HashMap<String, String> httpHeadersValue = new HashMap<String, String>();
            httpHeadersValue.put("Content-Type",  "application/xml");
            httpHeadersValue.put("Accept-Language", "en-us");
            httpHeadersValue.put("Accept-Encoding", "gzip");
            httpHeadersValue.put("Connection", "keep-alive");
            connection = restServiceAdapter.getHttpConnection("GET", request, httpHeadersValue);
            InputStream is = restServiceAdapter.getInputStream(connection);
                FileOutputStream fos = new FileOutputStream(file);
                boolean done = false;
                try {

                         int res = 0;
                         while ((res = is.read()) != -1) {
                         fos.write(res);
                    }
                    fos.flush();
                    done = true;
                } finally {

                    Utility.closeSilently(is);
                    Utility.closeSilently(fos);
                    // If the copy did not finish, the partial file is deleted so a later parse
                    // does not treat it as a cached icon.
                    if (!done) {
                        file.delete();
                    }
                    
                }
                return iconName;
        } catch (Exception e) {
            AppLogger.logError(ListParser.class, "downloadIcon", AppsUtil.message(e));
            // Errors are logged and rethrown, which sends getWorklistType to its default-icon
            // branch.
            throw e;
        } finally {
            // The connection is closed in every case, and an exception from close is ignored.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ioe) {
                }
            }
        }

    }

}
