/*
 * Holds JSON values in an ArrayList in insertion order. Text is parsed through JSONTokener, and
 * toString writes each element back with JSONObject.valueToString. A Java null is stored as
 * JSONObject.NULL, so index lookups fail only for positions outside the list.
 */
package oracle.adfmf.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered sequence of JSON values, read from and written as JSON text.
 */
public class JSONArray
{
  public JSONArray()
  {
  }

  public JSONArray(String source)
  {
    // Fails unless the text is exactly one array followed only by white space. The parsed array's
    // elements are then copied into this one.
    JSONTokener t = new JSONTokener(source);
    Object value = t.nextValue();
    if (!(value instanceof JSONArray))
      throw t.error("A JSON array text must begin with '['");
    t.end();
    _list.addAll(((JSONArray) value)._list);
  }

  JSONArray(Collection<?> values)
  {
    for (Object v : values)
      _list.add(JSONObject.wrap(v));
  }

  public Object get(int index)
  {
    // An out-of-range index yields null and so throws below. A stored JSON null is the NULL object
    // and is returned, so getString gives "null" for it.
    Object value = (index < 0 || index >= _list.size()) ? null : _list.get(index);
    if (value == null)
      throw new JSONException("JSONArray[" + index + "] not found.");
    return value;
  }

  public String getString(int index)
  {
    return get(index).toString();
  }

  public JSONObject getJSONObject(int index)
  {
    Object value = get(index);
    if (value instanceof JSONObject)
      return (JSONObject) value;
    throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
  }

  public int length()
  {
    return _list.size();
  }

  public JSONArray put(Object value)
  {
    JSONObject._checkNumber(value);
    _list.add(value == null ? JSONObject.NULL : value);
    return this;
  }

  public Object remove(int index)
  {
    return (index < 0 || index >= _list.size()) ? null : _list.remove(index);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < _list.size(); i++)
    {
      if (i > 0)
        sb.append(',');
      sb.append(JSONObject.valueToString(_list.get(i)));
    }
    return sb.append(']').toString();
  }

  private final List<Object> _list = new ArrayList<Object>();
}
