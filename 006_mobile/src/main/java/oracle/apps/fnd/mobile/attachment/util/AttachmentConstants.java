/*
 * Element names and datatype codes shared by the attachment code: the tag that wraps each
 * attachment record and the datatype values that getImage compares against.
 */
package oracle.apps.fnd.mobile.attachment.util;

public class AttachmentConstants {
   public static final String ATTACHMENT="attachment";
   
   public static final String TEXT_TAG="text";
    
   public static final String URL_TAG="url";
   
   public static final String FILE="FILE";
    
   public static final String SHORT_TEXT="SHORT_TEXT";
   
   public static final String LONG_TEXT="LONG_TEXT";
   
   public static final String WEB_PAGE="WEB_PAGE";
}
