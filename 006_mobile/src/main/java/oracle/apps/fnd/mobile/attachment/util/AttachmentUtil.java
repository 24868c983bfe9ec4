package oracle.apps.fnd.mobile.attachment.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.el.ValueExpression;
import javax.microedition.io.HttpConnection;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.BundleFactory;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;
import oracle.maf.api.dc.ws.rest.RestServiceAdapterFactory;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class AttachmentUtil {
    /**
     * Connection name that the adapter resolves to a server endpoint; every request method here
     * uses it.
     */
    private static String CONNECTION_NAME = "EBSRestConn";
    /**
     * Target of every request except the three-argument downloadFile, which takes its URI from the
     * caller.
     */
    private static final String REQUEST_URI="/OA_HTML/RF.jsp?function_id=mAttachment";
    public static final String ACTION_ELEMENT="action";
    public static final String ATTACHMENT_ELEMENT="attachment";
    public static final String QUERY_ELEMENT="query";
    public static final String LIST_ACTION="list";
    public static final String XML_ELEMENT="xml";
    
    public static String listAttachments(Map<String,String> documentData){
        
        // Map entries with non-empty values become query children. The result is the raw response
        // XML, or an empty string if the call failed.
        String postData=createPostData(LIST_ACTION, documentData);
        return invokeRestService("POST", REQUEST_URI, postData);
    }
    
    
    public  static String viewAttachment(Object postData){
        // The caller supplies the complete body; only its toString is sent.
        return invokeRestService("POST", REQUEST_URI, postData);
    }
    
 
     public static  String getTextContent(String documentId) {

         // For id 42 the body is
         // <xml><action>view</action><attachment><attached_document_id>42</attached_document_id></attachment></xml>,
         // and the reply text is returned as is.
         Map<String, String> map = new HashMap<String, String>();
         map.put("attached_document_id", documentId);
         String postData = AttachmentUtil.createPostData("view", map);
         return invokeRestService("POST", REQUEST_URI, postData);
     }

    public static String invokeRestService(String requestType, String requestURI, Object postData) {

        // Each call gets a new adapter and clears its request properties before setting method,
        // URI and headers, so no settings carry over between calls.
        RestServiceAdapter restServiceAdapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
        restServiceAdapter.clearRequestProperties();

        restServiceAdapter.setConnectionName(CONNECTION_NAME);
        restServiceAdapter.setRequestMethod(requestType);
        // A retry limit of 0 means a failed send is not tried again.
        restServiceAdapter.setRetryLimit(0);
        restServiceAdapter.setRequestURI(requestURI);
        restServiceAdapter.addRequestProperty("Content-Type", "application/xml");
        restServiceAdapter.addRequestProperty("Accept", "application/xml");
        restServiceAdapter.addRequestProperty("Accept-Language", "en-us");
        restServiceAdapter.addRequestProperty("Accept-Encoding", "gzip");
        restServiceAdapter.addRequestProperty("Connection", "keep-alive");

        String response = "";
        // Any failure, including a null postData, is logged, and the empty response stays. Callers
        // therefore cannot tell a failed call from an empty reply.
        try {
            response = restServiceAdapter.send(postData.toString());
        } catch (Exception e) {
            AppLogger.logError(AttachmentUtil.class, "invokeRestService(3)", AppsUtil.message(e));
        }
        return response;
    }
    

    

	/**
	 * Downloads the attachment with the given document id into the public
	 * attachments folder and returns its encoded file URL, or an empty
	 * string on failure.
	 */
	public static String downloadFile(String docuemtnId, String fileName)
			throws Exception {
        // Stays empty unless the whole download succeeds. Exceptions below reach the outer
        // handler, which logs them and leaves this empty result.
        String result="";
		RestServiceAdapter restServiceAdapter = RestServiceAdapterFactory
				.newFactory().createRestServiceAdapter();
		HttpConnection connection = null;
		try {
			restServiceAdapter.clearRequestProperties();
			String vpcEndPoint =null;
			// getHttpConnection is given a full URL, so the connection's endpoint is joined with
			// REQUEST_URI here.
			vpcEndPoint = restServiceAdapter
					.getConnectionEndPoint(CONNECTION_NAME);
			String request = vpcEndPoint + REQUEST_URI;

			HashMap<String, String> httpHeadersValue = new HashMap<String, String>();
			httpHeadersValue.put("Content-Type", "application/xml");
			httpHeadersValue.put("Accept-Language", "en-us");
			httpHeadersValue.put("Accept-Encoding", "gzip");
			httpHeadersValue.put("Connection", "keep-alive");

			Map<String, String> map = new HashMap<String, String>();
			map.put("attached_document_id", docuemtnId);

			// Same view body as getTextContent; the reply to it is the file content that is
			// streamed to disk below.
			String postData = AttachmentUtil.createPostData("view", map);

			connection = restServiceAdapter
					.getHttpConnection("POST", request,
							httpHeadersValue);
			OutputStream os = restServiceAdapter.getOutputStream(connection);

			// The body is written and its stream closed before the response stream is requested
			// below.
			try {
				os.write(Utility.stringToBytes(postData));
				os.flush();
			} catch (Exception e) {
				throw e;
			} finally {
				Utility.closeSilently(os);
			}

			// Downloads land in the attachments subfolder of the root chosen by
			// getDirectoryPathRoot(1).
			File attachmentsDir = new File(AdfmfJavaUtilities
					.getDirectoryPathRoot(1)
					+ "/attachments");

			AppLogger.logError(AttachmentUtil.class, "downloadFile(2)",
					"attachments folder is " + attachmentsDir);
			// mkdir creates only the last path level. If it fails, opening the FileOutputStream
			// below throws and the download ends with an empty result.
			if (!attachmentsDir.exists()) {
				try {
					AppLogger.logError(AttachmentUtil.class, "downloadFile(2)",
							"creating attachments folder " + attachmentsDir);
					attachmentsDir.mkdir();
				} catch (SecurityException se) {
				    AppLogger.logError(AttachmentUtil.class, "downloadFile(2)", AppsUtil.message(se));
				}
			}
			InputStream is = restServiceAdapter.getInputStream(connection);
			// fileName comes from the caller and may hold separators or "..". The path is checked
			// against the folder before anything is written.
			fileName = attachmentsDir + "/" + fileName;

			File file = new File(fileName);
			try {
				// If the name leaves the folder, the response stream is closed here before
				// rethrowing, because the outer finally closes only the connection.
				checkInsideFolder(attachmentsDir, file);
			} catch (IOException ioe) {
				Utility.closeSilently(is);
				throw ioe;
			}
			FileOutputStream fos = new FileOutputStream(file);

			// Copies one byte per read, and both streams are closed even if a read or write
			// throws.
			try {
				int res = 0;
				while ((res = is.read()) != -1) {
					fos.write(res);
				}
			} finally {
				Utility.closeSilently(is);
				Utility.closeSilently(fos);

			}
			
			result = getEncodedFileURL(file.getParent(), file.getName());

		} catch (Exception e) {
			AppLogger.logError(AttachmentUtil.class, "downloadFile(2)", AppsUtil.message(e));
		} finally {
			// Runs after success and failure alike, releasing the connection.
			restServiceAdapter.close(connection);
		}
	   return result;
    }
	
/******************************Here Request_Type and URI both are dynamic *****************/
    public static String downloadFile(String requestType, String requestURI, String postData) throws Exception {

        // Unlike the two-argument version, the caller gives the URI and the full body, and the
        // file name comes from the response. Failures are logged and rethrown rather than turned
        // into an empty string.
        RestServiceAdapter restServiceAdapter = RestServiceAdapterFactory.newFactory().createRestServiceAdapter();
        HttpConnection connection = null;
        try {
            restServiceAdapter.clearRequestProperties();
            restServiceAdapter.setRequestMethod(requestType);
            String vpcEndPoint = null;
            vpcEndPoint = restServiceAdapter.getConnectionEndPoint(CONNECTION_NAME);
            String request = vpcEndPoint + requestURI;
           
            HashMap<String, String> httpHeadersValue = new HashMap<String, String>();
            httpHeadersValue.put("Content-Type", "application/xml");
            httpHeadersValue.put("Accept-Language", "en-us");
            httpHeadersValue.put("Accept-Encoding", "gzip");
            httpHeadersValue.put("Connection", "keep-alive");

            connection = restServiceAdapter.getHttpConnection("POST", request, httpHeadersValue);
            OutputStream os = restServiceAdapter.getOutputStream(connection);
            try {
                os.write(Utility.stringToBytes(postData));
                os.flush();
            } finally {
                Utility.closeSilently(os);
            }

            InputStream is = restServiceAdapter.getInputStream(connection);
            String fileName = restServiceAdapter.getResponseHeader("Content-Disposition");

            // file name is the quoted value in the Content-Disposition header
            try {
                // For attachment; filename="q1 report.pdf" this yields "q1 report.pdf". A missing
                // header throws a NullPointerException, and a header without quotes makes
                // substring(1, -1) throw; both are logged and rethrown.
                fileName = fileName.substring(fileName.indexOf("=\"") + 2, fileName.lastIndexOf("\""));
            } catch (Exception e) {
                AppLogger.logError(AttachmentUtil.class, "downloadFile(3:1)",  AppsUtil.message(e));
                throw e;
            }

            File attachmentsDir =
                new File(AdfmfJavaUtilities.getDirectoryPathRoot(1) + "/attachments");
            AppLogger.logError(AttachmentUtil.class, "downloadFile(3)",
                        "attachments folder is " + attachmentsDir);
            if (!attachmentsDir.exists()) {
                try {
                    AppLogger.logError(AttachmentUtil.class, "downloadFile(3)",
                            "creating attachments folder " + attachmentsDir);
                    attachmentsDir.mkdir();
                } catch (SecurityException se) {
                    AppLogger.logError(AttachmentUtil.class, "downloadFile(3)", AppsUtil.message(se));
                }
            }

            // The server-supplied name is checked like a caller-supplied one, so a value such as
            // "../x" is rejected before any file is opened.
            fileName = attachmentsDir + "/" + fileName;

            File file = new File(fileName);
            try {
                checkInsideFolder(attachmentsDir, file);
            } catch (IOException ioe) {
                Utility.closeSilently(is);
                throw ioe;
            }
            FileOutputStream fos = new FileOutputStream(file);

            try {
                int res = 0;
                while ((res = is.read()) != -1) {
                    fos.write(res);
                }
            } finally {
                // Output is flushed and both streams closed whether or not the copy loop finished.
                fos.flush();
                Utility.closeSilently(fos);
                Utility.closeSilently(is);

            }
            // Built only after the streams are closed, so the file is complete when the URL is
            // used.
            return getEncodedFileURL(file.getParent(), file.getName());
        } catch (Exception e) {
            AppLogger.logError(AttachmentUtil.class, "downloadFile(3)",AppsUtil.message(e));
            throw e;
        } finally {
            restServiceAdapter.close(connection);
        }

       
    }
    
    
    private static void checkInsideFolder(File folder, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison. The separator is
        // added to the base so that /root/attachments2/x does not pass as inside
        // /root/attachments. The folder itself also fails, because its canonical path lacks the
        // trailing separator.
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Invalid attachment file name: " + file.getName());
        }
    }
    
    public static String createPostData(String actionType,Map<String,String> tags){        
        // Builds <xml><action>actionType</action><attachment>…</attachment></xml>, with one child
        // per map entry whose value is not empty; the child is named by the key and holds the
        // value as text. For the list action these children sit inside a <query> element within
        // <attachment>; for any other action they are direct children of <attachment>. On any
        // exception the error is logged and whatever the writer holds is returned, possibly an
        // empty string.
        KXmlSerializer serializer = new KXmlSerializer();
        StringWriter writer = new StringWriter();
        Document doc = new Document();
        
        try{
            // Elements are created under placeholder names and then renamed with setName.
            Element root = doc.createElement("", "parent"); 
            root.setName(XML_ELEMENT);
            
            Element action = root.createElement("", "child"); 
            action.setName(ACTION_ELEMENT); 
            action.addChild(Node.TEXT, actionType);
            root.addChild(Node.ELEMENT, action); 
            
            
            
            Element attachment = root.createElement("", "child"); 
            attachment.setName(ATTACHMENT_ELEMENT);
            Element query=null;
            boolean isQuery=false;
            
            if(LIST_ACTION.equals(actionType)){            
            query = attachment.createElement("", "child"); 
            query.setName(QUERY_ELEMENT);
            isQuery=Boolean.TRUE;
            }
            Element element=null;
            String value=null;
            int count =0;
            // Inserting at index count, the number of children added so far, appends each child in
            // the map's iteration order. A HashMap does not fix that order.
            for(String tag: tags.keySet()){
                value=tags.get(tag);
                if(!Utility.isEmpty(value))
                {
                    if(isQuery){
                    element = query.createElement("", "child"); 
                    element.setName(tag);
                    element.addChild(Node.TEXT, value);
                    query.addChild(count, Node.ELEMENT, element);
                    }
                    else{
                        element=attachment.createElement("", "child");
                        element.setName(tag);
                        element.addChild(Node.TEXT, value);
                        attachment.addChild(count, Node.ELEMENT, element);
                    }
                    count++;
                }
            }
            // The query element is attached only after it holds all its children.
            if(isQuery){
            attachment.addChild(Node.ELEMENT, query);
            }
            root.addChild(Node.ELEMENT, attachment); 
            
            
            doc.addChild(Node.ELEMENT, root); 
            doc.setEncoding("UTF-8");
            serializer.setOutput(writer);
            doc.write(serializer);
        }catch(Exception e){
            AppLogger.logError(AttachmentUtil.class, "createPostData", AppsUtil.message(e));
        }
        return  writer.toString();
    }
    
    public static String getELString(String expression){
        // Evaluates the expression in the framework's current EL context and casts the result to
        // String.
        ValueExpression ve =AdfmfJavaUtilities.getValueExpression(expression, String.class);
        String value = (String)ve.getValue(AdfmfJavaUtilities.getELContext());        
        return value;
    }
    
    public static void setELString(String expression,String value){
        // Writes value back through an expression built the same way, in the same EL context.
        ValueExpression ve =AdfmfJavaUtilities.getValueExpression(expression, String.class);
        ve.setValue(AdfmfJavaUtilities.getELContext(),value);      
    }
    
    public static String getImage(String fileName, String dataType){
        // The data type wins over the file name: web pages, and short or long text, get fixed
        // icons whatever the name. Otherwise the text after the last dot, upper-cased, picks the
        // icon. "Plan.Docx" gives DOCX and worddocument_48.png; a name without a dot, such as
        // README, is compared whole and gets the generic icon. A null name throws inside the try
        // and also gets the generic icon.
        String fileExtn="";
        try {
            if(AttachmentConstants.WEB_PAGE.equals(dataType))
            {
              return "/resources/images/web_48.png";
            }
            else if( AttachmentConstants.SHORT_TEXT.equals(dataType)
            || AttachmentConstants.LONG_TEXT.equals(dataType)) {
              return "/resources/images/text_48.png"; 
            }
            fileExtn=fileName.substring(fileName.lastIndexOf(".")+1, fileName.length());   
            fileExtn=fileExtn.toUpperCase();

            if("DOC".equals(fileExtn) || "DOCX".equals(fileExtn)) {
                return "/resources/images/worddocument_48.png"; 
            } else if("TXT".equals(fileExtn)) {
                return "/resources/images/text_48.png"; 
            } else if("XLS".equals(fileExtn) || "XLSX".equals(fileExtn)) {
                return "/resources/images/spreadsheet_48.png"; 
            } else if("PPT".equals(fileExtn) || "PPTX".equals(fileExtn)) {
                return "/resources/images/powerpoint_48.png"; 
            } else if("PNG".equals(fileExtn) || "JPG".equals(fileExtn) || "JPEG".equals(fileExtn) ||"GIF".equals(fileExtn)) {
                return "/resources/images/image_48.png"; 
            } else if("PDF".equals(fileExtn)) {
                return "/resources/images/pdf_48.png"; 
            } else {
                return "/resources/images/generic_48.png"; 
            }   
        } catch (Exception e) {
            AppLogger.logInfo(AttachmentUtil.class, "getImage", AppsUtil.message(e));
            return "/resources/images/generic_48.png";
        }
       
    }
    
    public static String getCommonLocaleValue(String messageBundleKey,  Object... args) {
        // Looks up the key in the common resource bundle and fills its placeholders from args with
        // MessageFormat. A missing key makes ResourceBundle.getString throw to the caller.
        String msg="";
        ResourceBundle rb = BundleFactory.getBundle("oracle.apps.fnd.mobile.common.bundle.EBSCommonBundle");
        msg = rb.getString(messageBundleKey);
        return MessageFormat.format(msg, args);
    }
    
    public static String getEncodedFileURL(String path, String name){
        StringBuffer StrBuffer = new StringBuffer();
        try{
            String encoded = URLEncoder.encode(name,Charset.defaultCharset().toString());
            String filePath = "file://" + path + "/" + encoded; 
            // replace spaces and '+' with %20
            String replacedString = " ";
            String replacement = "%20";
            int index1 = 0;
            int prev = 0;
            for (index1 = filePath.indexOf(replacedString, index1); index1 != -1; ) {
                StrBuffer.append(filePath.substring(prev, index1)).append(replacement);
                // Skipping exactly one character is correct only because each search string is one
                // character long.
                prev = index1 + 1;
                index1 = filePath.indexOf(replacedString, index1 + replacedString.length());
            }
            StrBuffer.append(filePath.substring(prev, filePath.length()));  
            filePath = StrBuffer.toString();
            replacedString = "+";
            replacement = "%20";
             index1 = 0;
             prev = 0;
             // The buffer is cleared so the second pass rebuilds from the space-replaced URL
             // alone.
             StrBuffer.setLength(0);
            for (index1 = filePath.indexOf(replacedString, index1); index1 != -1; ) {
                StrBuffer.append(filePath.substring(prev, index1)).append(replacement);
                prev = index1 + 1;
                index1 = filePath.indexOf(replacedString, index1 + replacedString.length());
            }
            StrBuffer.append(filePath.substring(prev, filePath.length()));
        }catch (Exception uee) {
            // If encoding fails, the unencoded name is returned in the URL.
            return "file://" + path +"/"+name;
        }
       return StrBuffer.toString();
    }

}
