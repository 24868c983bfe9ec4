/*
 * Turns date text into java.util.Date values or normalised strings in one UTC mask, formats dates
 * back into that mask, and clamps a date to the bounds of its local day. Both EbsDateToIso8601
 * methods pad and rewrite text the same way; only the first parses the result.
 */
package oracle.apps.fnd.mobile.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class EBSDateUtility {
    private static final String ISO_CANONICAL_FORMAT_MASK =
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final Locale ISO_CANONICAL_LOCALE = Locale.US;
    /**
     * Paired with the literal 'Z' in the mask, text is read and written as UTC whatever the device
     * time zone is.
     */
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");


    public static Date EbsDateToIso8601ToDate(String ebsDate) throws ParseException{
        if(!(ebsDate==null) && !ebsDate.equals("") ){
            Date iso8601date;
          
        // Padding a yyyy-MM-dd value makes index 10 exist; after the rewrite below it reads
        // yyyy-MM-ddT00:00:00.0Z.
        if (ebsDate.length()<=10){
                ebsDate= ebsDate+" 00:00:00.0";
            }
        SimpleDateFormat sfTo =
                new SimpleDateFormat(ISO_CANONICAL_FORMAT_MASK, ISO_CANONICAL_LOCALE);
        
        sfTo.setTimeZone(UTC_TIMEZONE);

        // Any character other than T at index 10 becomes 'T' and 'Z' is appended; text already
        // holding 'T' there is parsed as is, so it must already end in 'Z' or parse throws
        // ParseException.
        if(!(ebsDate.charAt(10)=='T' || ebsDate.charAt(10)=='t'))
        {
            String dTostr=ebsDate.substring(0,10)+"T"+ebsDate.substring(11)+"Z";
            iso8601date =  sfTo.parse(dTostr);
        }
        else
        {
        iso8601date =  sfTo.parse(ebsDate);
        }
        return  iso8601date;   
        }
        else
        {
            return null;
        }
        
    }
    public static String EbsDateToIso8601ToString(String ebsDate) throws ParseException{
        if(!(ebsDate==null) && !ebsDate.equals("") ){
            if (ebsDate.length()<=10){
                ebsDate= ebsDate+" 00:00:00.0";
            }
            
            SimpleDateFormat sfTo =
                        new SimpleDateFormat(ISO_CANONICAL_FORMAT_MASK, ISO_CANONICAL_LOCALE);
                
                sfTo.setTimeZone(UTC_TIMEZONE);

                if(!(ebsDate.charAt(10)=='T' || ebsDate.charAt(10)=='t'))
                {
                String dTostr=ebsDate.substring(0,10)+"T"+ebsDate.substring(11)+"Z";
                return dTostr ;
                }
                else
                {
                    return  ebsDate;  
                }
        }
        else
        {
          return null;  
        }
    }

    /**
     * Output fits the parse mask and has 'T' at index 10, so EbsDateToIso8601ToDate can read it
     * back unchanged.
     */
    public static String localDateToEBSDate(Date localDate){
        SimpleDateFormat sfTo =
            new SimpleDateFormat(ISO_CANONICAL_FORMAT_MASK, ISO_CANONICAL_LOCALE);
               
        sfTo.setTimeZone(UTC_TIMEZONE);
               
        
        return  sfTo.format(localDate); 
        
        
    }
    
    public static Date getStartofDay(Date pdate){
        Calendar tmpdate = new GregorianCalendar();
        tmpdate.setTime(pdate);
        tmpdate.set(tmpdate.get(Calendar.YEAR),tmpdate.get(Calendar.MONTH),tmpdate.get(Calendar.DAY_OF_MONTH),0,0,0);
        // The six-field set leaves milliseconds untouched, so they are cleared here; the day is
        // taken in the default time zone, not UTC.
        tmpdate.set(Calendar.MILLISECOND, 0);
        return tmpdate.getTime();
        
    }
    
    public static Date getEndofDay(Date pdate){
        Calendar tmpdate = new GregorianCalendar();
        tmpdate.setTime(pdate);
        tmpdate.set(tmpdate.get(Calendar.YEAR),tmpdate.get(Calendar.MONTH),tmpdate.get(Calendar.DAY_OF_MONTH),23,59,59);
        // Ends the same local day at 23:59:59.999.
        tmpdate.set(Calendar.MILLISECOND, 999);
        return tmpdate.getTime();
    }
}
