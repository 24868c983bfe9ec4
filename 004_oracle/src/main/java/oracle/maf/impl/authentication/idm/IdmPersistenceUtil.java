/*
 * Joins collections into one comma-separated string for storage and parses such strings back into
 * a HashSet, ArrayList or HashMap. The writers use StringBuilder.append, so a null element is
 * written as the text null. The readers split on commas, and for maps on colons, with no escaping,
 * so a value that itself contains a comma or colon does not come back as written. Null or empty
 * input always gives a null result rather than an empty string or collection, so callers must
 * check for null.
 */
package oracle.maf.impl.authentication.idm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.adfmf.util.Utility;

/**
 * Converts sets, lists and maps to and from comma separated strings.
 * Map entries are written as key:value.
 */
public class IdmPersistenceUtil 
{
  public IdmPersistenceUtil()
  {
    super();
  }

  /**
   * The output order follows the set's own iteration order, so a HashSet gives no fixed order
   * between runs.
   */
  public static String getAsCommaSeparatedString(Set<?> value)
  {
    String commaSeparatedString = null;
    if( value != null && !value.isEmpty() )
    {
        // The first flag puts a comma before every element except the first, so [a, b, c] gives
        // "a,b,c".
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for( Object obj : value )
        {
          if( first )
          {
              first = false;
          }
          else
          {
              sb.append(',');
          }
          sb.append(obj);
        }
        
        commaSeparatedString = sb.toString();
    }
    
    return commaSeparatedString;
  }

  public static String getAsCommaSeparatedString(List<?> value)
  {
    String commaSeparatedString = null;
    if( value != null && !value.isEmpty() )
    {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        Iterator<?> iterator = value.iterator();
        while( iterator.hasNext() )
        {
          if( first )
          {
              first = false;
          }
          else
          {
              sb.append(',');
          }
          sb.append(iterator.next());
        }
        
        commaSeparatedString = sb.toString();
    }
    
    return commaSeparatedString;
  }

  public static String getAsCommaSeparatedKeyValueString(Map<?,?> value)
  {
    String commaSeparatedString = null;
    if( value != null && !value.isEmpty() )
    {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        Set<?> entrySet = value.entrySet();
        Iterator<?> iterator = entrySet.iterator();
        while( iterator.hasNext() )
        {
          if( first )
          {
              first = false;
          }
          else
          {
              sb.append(',');
          }
          
          Map.Entry<?, ?> entry = (Map.Entry<?, ?>)iterator.next();
          // Each entry is written as key:value in the map's iteration order, so {x=1, y=2} gives
          // "x:1,y:2".
          sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        
        commaSeparatedString = sb.toString();
    }
    
    return commaSeparatedString;
  }

  public static Set<String> getCommaSeparatedStringAsSet(String commaSeparated)
  {
    Set<String> values = null;
    if( Utility.isNotEmpty(commaSeparated) )
    {
      // String.split drops trailing empty pieces, so "a,b," gives two values while "a,,b" keeps an
      // empty middle value; the set then merges duplicates.
      String valuesStr[] = commaSeparated.split(",");
      values = new HashSet<String>();
      for( String value : valuesStr )
      {
        values.add(value);
      }
    }
    
    return values;
  }

  public static ArrayList<String> getCommaSeparatedStringAsArrayList(String commaSeparated)
  {
    // The cast holds because the list method builds an ArrayList, and a null result casts to null.
    return (ArrayList<String>)getCommaSeparatedStringAsList(commaSeparated);
  }

  public static List<String> getCommaSeparatedStringAsList(String commaSeparated)
  {
    List<String> values = null;
    if( Utility.isNotEmpty(commaSeparated) )
    {
      String valuesStr[] = commaSeparated.split(",");
      values = new ArrayList<String>(valuesStr.length);
      for( String value : valuesStr )
      {
        values.add(value);
      }
    }
    
    return values;
  }

  public static HashMap<String, String> getCommaSeparatedKeyValueStringAsHashMap(String keyValueString)
  {
    // The cast holds because the map method builds a HashMap, and a null result casts to null.
    return (HashMap<String, String>)getCommaSeparatedKeyValueStringAsMap(keyValueString);
  }

  public static Map<String, String> getCommaSeparatedKeyValueStringAsMap(String keyValueString)
  {
    Map<String, String> map = null;
      
    if( Utility.isNotEmpty(keyValueString) )
    {
      String entries[] = keyValueString.split(",");
      map = new HashMap<String, String>(entries.length);
      for( String entry : entries )
      {
        // entries that are not exactly key:value are skipped
        String data[] = entry.split(":");
        if( data != null && data.length == 2 )
        {
          // A repeated key keeps its last value, so "a:1,a:2" gives {a=2}, while "c:2:3" splits
          // into three parts and is dropped.
          map.put(data[0], data[1]);
        }
      }
    }

    return map;
  }
}
