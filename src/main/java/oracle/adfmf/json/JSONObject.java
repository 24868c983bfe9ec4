/*
 * Keeps name/value pairs in a LinkedHashMap, so keys iterate and print in insertion order, and a
 * later put for an existing key replaces its value in place. Text is parsed by JSONTokener, which
 * builds nested objects and arrays through put; toString writes the map back with quote and
 * valueToString. wrap turns Java Maps, Collections and arrays into nested JSONObjects and
 * JSONArrays. put and JSONArray.put reject NaN and infinite numbers.
 */
package oracle.adfmf.json;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An unordered set of name/value pairs, read from and written as JSON text. Values are Boolean,
 * Number, String, JSONObject, JSONArray or {@link #NULL}.
 */
public class JSONObject
{
  /** The JSON null value; it equals null and prints as "null". */
  public static final Object NULL = new Object()
  {
    @Override
    public boolean equals(Object o)
    {
      // Equals Java null as well as itself, which lets optString and valueToString cover both
      // cases with one NULL.equals(value) test.
      return o == null || o == this;
    }

    @Override
    public int hashCode()
    {
      return 0;
    }

    @Override
    public String toString()
    {
      return "null";
    }
  };

  public JSONObject()
  {
  }

  public JSONObject(String source)
  {
    JSONTokener t = new JSONTokener(source);
    Object value = t.nextValue();
    if (!(value instanceof JSONObject))
      throw t.error("A JSON object text must begin with '{'");
    t.end();
    // Copies the parsed pairs. The text must hold one object followed only by white space.
    _map.putAll(((JSONObject) value)._map);
  }

  public JSONObject(Map<?, ?> map)
  {
    if (map != null)
    {
      for (Map.Entry<?, ?> e : map.entrySet())
      {
        // Entries with null values are dropped, and keys become strings through String.valueOf, so
        // a key 1 is stored as "1".
        if (e.getValue() != null)
          _map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
      }
    }
  }

  /**
   * The values of the bean's public getters ("getX"/"isX"), under the property names.
   */
  public JSONObject(Object bean)
  {
    for (Method m : bean.getClass().getMethods())
    {
      String name = m.getName();
      int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
      // Skips a bare "get" or "is", methods with parameters, static methods and methods declared
      // by Object, which keeps getClass out.
      if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0 ||
          Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class)
        continue;
      String key = name.substring(prefix);
      // The first letter is lowercased unless the second letter is uppercase too: getName gives
      // "name" and getX gives "x", but getURL stays "URL".
      if (key.length() == 1 || !Character.isUpperCase(key.charAt(1)))
        key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
      try
      {
        Object value = m.invoke(bean);
        // A getter that returns null is left out, so the property does not appear as JSON null.
        if (value != null)
          _map.put(key, wrap(value));
      }
      catch (Exception e)
      {
        // a getter that fails is left out
      }
    }
  }

  public Object get(String key)
  {
    Object value = opt(key);
    // Every insertion path above avoids Java null, so null here means only a missing or null key.
    // A JSON null is the NULL object and is returned.
    if (value == null)
      throw new JSONException("JSONObject[" + quote(key) + "] not found.");
    return value;
  }

  public Object opt(String key)
  {
    return key == null ? null : _map.get(key);
  }

  public String getString(String key)
  {
    return get(key).toString();
  }

  public String optString(String key)
  {
    Object value = opt(key);
    // A missing key and a JSON null both give an empty string.
    return value == null || NULL.equals(value) ? "" : value.toString();
  }

  public boolean getBoolean(String key)
  {
    Object value = get(key);
    if (value instanceof Boolean)
      return (Boolean) value;
    // The strings "true" and "false" are accepted in any letter case.
    if ("true".equalsIgnoreCase(value.toString()))
      return true;
    if ("false".equalsIgnoreCase(value.toString()))
      return false;
    throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
  }

  public int getInt(String key)
  {
    // Truncates toward zero through a double, so 3.9 gives 3, and numeric strings such as "12" are
    // parsed too.
    return (int) getDouble(key);
  }

  public long getLong(String key)
  {
    Object value = get(key);
    if (value instanceof Number)
      return ((Number) value).longValue();
    try
    {
      // Parsing as a long first keeps full precision above 2^53, where a double would round. Text
      // such as "1e3" fails here and falls back to getDouble, giving 1000.
      return Long.parseLong(value.toString());
    }
    catch (NumberFormatException e)
    {
      return (long) getDouble(key);
    }
  }

  public double getDouble(String key)
  {
    Object value = get(key);
    try
    {
      return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }
    catch (NumberFormatException e)
    {
      throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
    }
  }

  public JSONObject getJSONObject(String key)
  {
    Object value = get(key);
    if (value instanceof JSONObject)
      return (JSONObject) value;
    throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
  }

  public JSONArray getJSONArray(String key)
  {
    Object value = get(key);
    if (value instanceof JSONArray)
      return (JSONArray) value;
    throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
  }

  public boolean has(String key)
  {
    return _map.containsKey(key);
  }

  public Iterator keys()
  {
    return _map.keySet().iterator();
  }

  public Set<String> keySet()
  {
    return _map.keySet();
  }

  public JSONArray names()
  {
    // Returns null, not an empty array, when there are no keys; getNames does the same.
    if (_map.isEmpty())
      return null;
    JSONArray names = new JSONArray();
    for (String k : _map.keySet())
      names.put(k);
    return names;
  }

  public static String[] getNames(JSONObject jo)
  {
    return jo.length() == 0 ? null : jo._map.keySet().toArray(new String[0]);
  }

  public int length()
  {
    return _map.size();
  }

  /**
   * Puts a value under the key; a null value removes the key.
   */
  public JSONObject put(String key, Object value)
  {
    if (key == null)
      throw new JSONException("Null key.");
    // Removing instead of storing null keeps Java nulls out of the map, so opt's null keeps
    // meaning a missing key.
    if (value == null)
    {
      _map.remove(key);
    }
    else
    {
      _checkNumber(value);
      _map.put(key, value);
    }
    return this;
  }

  public JSONObject put(String key, boolean value)
  {
    return put(key, Boolean.valueOf(value));
  }

  public JSONObject put(String key, int value)
  {
    return put(key, Integer.valueOf(value));
  }

  public JSONObject put(String key, long value)
  {
    return put(key, Long.valueOf(value));
  }

  public JSONObject put(String key, double value)
  {
    return put(key, Double.valueOf(value));
  }

  public Object remove(String key)
  {
    return _map.remove(key);
  }

  /**
   * The string as a JSON string literal, quotes included.
   */
  public static String quote(String string)
  {
    // Null and empty input both give a pair of quotes with nothing between them.
    if (string == null || string.isEmpty())
      return "\"\"";
    StringBuilder sb = new StringBuilder(string.length() + 4);
    sb.append('"');
    char prev = 0;
    for (int i = 0; i < string.length(); i++)
    {
      char c = string.charAt(i);
      switch (c)
      {
        case '\\':
        case '"':
          sb.append('\\').append(c);
          break;
        case '/':
          // "</" is escaped so the text can sit inside an HTML script element
          if (prev == '<')
            sb.append('\\');
          sb.append(c);
          break;
        case '\b': sb.append("\\b"); break;
        case '\t': sb.append("\\t"); break;
        case '\n': sb.append("\\n"); break;
        case '\f': sb.append("\\f"); break;
        case '\r': sb.append("\\r"); break;
        default:
          // Control characters below space, and U+2028 and U+2029, are written as a backslash, a u
          // and four hex digits, so character 1 gets the digits 0001.
          if (c < ' ' || (c >= '\u2028' && c <= '\u2029'))
            sb.append(String.format("\\u%04x", (int) c));
          else
            sb.append(c);
      }
      prev = c;
    }
    return sb.append('"').toString();
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("{");
    for (Map.Entry<String, Object> e : _map.entrySet())
    {
      // A length above 1 means a pair has already been written after the opening brace.
      if (sb.length() > 1)
        sb.append(',');
      sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
    }
    return sb.append('}').toString();
  }

  /** Text of a JSON value. */
  static String valueToString(Object value)
  {
    if (value == null || NULL.equals(value))
      return "null";
    if (value instanceof Number)
    {
      if (value instanceof Double || value instanceof Float)
      {
        double d = ((Number) value).doubleValue();
        // Whole doubles below 1e15 in magnitude print without a fraction, so 3.0 gives "3", while
        // 2.5 and 1e15 keep Double's own text.
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
          return Long.toString((long) d);
      }
      return value.toString();
    }
    if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray)
      return value.toString();
    // Raw Maps and Collections are wrapped first, so they print as JSON rather than as their Java
    // toString text.
    if (value instanceof Map || value instanceof Collection)
      return wrap(value).toString();
    // Everything else, beans included, prints as the quoted string of its toString.
    return quote(value.toString());
  }

  /** Number, Boolean or NULL from the text of a literal; other text stays a String. */
  static Object stringToValue(String s)
  {
    if ("true".equalsIgnoreCase(s))
      return Boolean.TRUE;
    if ("false".equalsIgnoreCase(s))
      return Boolean.FALSE;
    if ("null".equalsIgnoreCase(s))
      return NULL;
    // Needs non-empty text; JSONTokener._literal throws before it would pass an empty string.
    char c = s.charAt(0);
    if ((c >= '0' && c <= '9') || c == '-' || c == '.')
    {
      try
      {
        // Text without a fraction or exponent becomes an Integer when it fits in an int and a Long
        // otherwise: "42" gives Integer 42 and "3000000000" gives a Long.
        if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
        {
          long l = Long.parseLong(s);
          return (l == (int) l) ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
        }
        // Other number-like text becomes a Double, as "1.5" does. Text such as "-" fails to parse
        // and stays a String.
        return Double.valueOf(s);
      }
      catch (NumberFormatException e)
      {
        // not a number: kept as text
      }
    }
    return s;
  }

  /** Maps, collections and arrays as JSON objects and arrays; other values as they are. */
  static Object wrap(Object value)
  {
    if (value == null)
      return NULL;
    if (value instanceof Map)
      return new JSONObject((Map<?, ?>) value);
    if (value instanceof Collection)
    {
      // The collection is copied into a list, and the JSONArray constructor wraps each element.
      return new JSONArray(new ArrayList<Object>((Collection<?>) value));
    }
    if (value.getClass().isArray())
    {
      JSONArray a = new JSONArray();
      // Primitive and object arrays alike are read through reflection, with each element wrapped
      // in turn, so nested arrays become nested JSONArrays.
      for (int i = 0; i < Array.getLength(value); i++)
        a.put(wrap(Array.get(value, i)));
      return a;
    }
    if (value instanceof Character || value instanceof Enum)
      return value.toString();
    return value;
  }

  static void _checkNumber(Object value)
  {
    // Only Double and Float are checked; other Number types pass as they are.
    if ((value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) ||
        (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite())))
      throw new JSONException("JSON does not allow non-finite numbers.");
  }

  private final Map<String, Object> _map = new LinkedHashMap<String, Object>();
}
