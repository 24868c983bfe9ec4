/*
 * Maps an XML response string onto beans of type T by matching element names to bean properties,
 * and separately gathers error text from a response document. EBSListXMLToListBean indexes the
 * properties of the target class, moves to the top element, records its count attribute, then
 * hands each child element to readXMLChildData, which fills one new bean and appends it to the
 * caller's list. The one-argument constructor suits only EBSXMLToError.
 */
package oracle.apps.fnd.mobile.common.util;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import oracle.adfmf.beans.Introspector;
import oracle.adfmf.beans.PropertyDescriptor;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.attachment.util.ParserUtil;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class EBSXML<T> {
    private String _xmldoc;
    private String _topElement;
    private String _childElement;
    private Class<T> _class;
    /**
     * Taken from the top element's count attribute, not from the rows added; stays 0 until a list
     * is parsed.
     */
    private int rowCount;
    
    public int getRowCount() {
        return rowCount;
    }
    
    public EBSXML(String xmldoc, String topElement, String childElement, Class<T> pclass) {
        _xmldoc = xmldoc;
        _topElement = topElement;
        _childElement = childElement;
        _class = pclass;
        
    }

    public EBSXML(String xmldoc) {
        _xmldoc = xmldoc;
    }
    public String EBSXMLToError() throws Exception{
        String error=null;
        KXmlParser parser = new KXmlParser();
        Reader reader;
        reader = new StringReader(_xmldoc);
        parser.setInput(reader);
        parser.nextTag();
        // The root must be named response. Each child's text is read with nextText, so a child
        // with nested elements throws; ERROR children, matched in any case, are joined with a
        // space, two giving "a b", and null means there were none.
        parser.require(XmlPullParser.START_TAG, null, "response");
        
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            String name = parser.getName().toUpperCase();
            String message = parser.nextText();
            if (name.equals("ERROR")) {
                error = (error == null) ? message : error + " " + message;
            }
            
        }
        parser.require(XmlPullParser.END_TAG, null, "response");
        return error;
    }
    

    public void EBSListXMLToListBean(List<T> responseChildren) throws Exception {
        long millis = System.currentTimeMillis();
        AppLogger.logInfo(this.getClass(), "EBSListXMLToListBean()","Start");
        KXmlParser parser = new KXmlParser();
        PropertyDescriptor[] fds1;
        Hashtable aht = new Hashtable();
        
        fds1 = Introspector.getBeanInfo(_class).getPropertyDescriptors();
        for (int j = 0; j < fds1.length; j++) {
            // Keys are upper-cased so elements match properties in any case: element qty or QTY
            // both reach property qty.
            aht.put(fds1[j].getName().toUpperCase(), fds1[j]);
        }
        Reader reader;
        reader = new StringReader(_xmldoc);
        parser.setInput(reader);
        
        parser.nextTag();
        ParserUtil.gotoElement(parser, _topElement);
        // Integer.parseInt throws NumberFormatException if the count attribute is missing or not
        // numeric.
        rowCount = Integer.parseInt(ParserUtil.readAttributeValue(parser,"count"));
        AppLogger.logInfo(EBSXML.class, "EBSListXMLToListBean", "rowCount:::"+rowCount);
        
        int i = 0;
        // Each START_TAG under the top element is one row; the first END_TAG reached, normally the
        // top element's close, ends the loop, so an empty top element yields no rows.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            readXMLChildData(parser, aht, responseChildren);
        }
        
        reader.close();
        AppLogger.logInfo(this.getClass(), "EBSListXMLToListBean()","End time=" + (System.currentTimeMillis()-millis));
    }

    private void readXMLChildData(KXmlParser parser, Hashtable aht,
                                  List<T> children) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, null);
        Method fds;
        PropertyDescriptor pd;
        T tmpObject;
        // T needs a public no-argument constructor; one instance is made per row element.
        tmpObject = _class.newInstance();
        
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            parser.require(XmlPullParser.START_TAG, null, null);

            String name = parser.getName().toUpperCase();
            // Upper-casing first leaves the colon alone, so a prefix such as ns: is still
            // stripped.
            name = ParserUtil.removePrefix(name);

            pd = (PropertyDescriptor)aht.get(name);
            Object value;
            Class fdType;
            // Read before the property check so the parser always reaches this element's END_TAG,
            // even for names with no property, which are simply skipped.
            String text = parser.nextText();

            if (pd != null) {
                fds = pd.getWriteMethod();
                fdType = pd.getPropertyType();

                // Empty text leaves the property at its default. Only Date, String, Integer,
                // BigInteger and BigDecimal properties are set; other types such as primitives are
                // skipped silently, while unparseable numbers throw NumberFormatException.
                if (text != null && !text.equals("")) {
                    if (fdType == Date.class) {
                        value = EBSDateUtility.EbsDateToIso8601ToDate(text);
                        fds.invoke(tmpObject, new Object[] { value });
                    }
                    else if (fdType == String.class) {
                        fds.invoke(tmpObject, new Object[] { text });
                    }
                    else if (fdType==Integer.class) {
                        value= new Integer(text);
                        fds.invoke(tmpObject, new Object[] { value });
                    }
                    else if (fdType==BigInteger.class) {
                        value= new BigInteger(text);
                        fds.invoke(tmpObject, new Object[] { value });
                    }
                    else if (fdType== BigDecimal.class) {
                        value= new BigDecimal(text);
                        fds.invoke(tmpObject, new Object[] { value });
                    }
                    
                }
            }
            parser.require(XmlPullParser.END_TAG, null, parser.getName());

        }
        // Rows are appended in document order after any entries already in the caller's list.
        children.add(tmpObject);
    }

}
