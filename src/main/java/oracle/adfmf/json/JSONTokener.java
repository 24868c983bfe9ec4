/*
 * Parses JSON text with a single cursor, _pos, that every method advances. nextValue dispatches on
 * the first non-space character to the object, array, string or literal reader, and those readers
 * call nextValue again for nested values. Callers such as the JSONObject and JSONArray
 * constructors read one value, then call end to reject any trailing text.
 */
package oracle.adfmf.json;

/**
 * Reads JSON values from text: objects, arrays, strings, numbers, true, false and null.
 */
class JSONTokener
{
  JSONTokener(String text)
  {
    _text = text;
  }

  Object nextValue()
  {
    char c = nextClean();
    switch (c)
    {
      case '{':
        return _object();
      case '[':
        return _array();
      case '"':
      case '\'':
        return _string(c);
      default:
        // Steps back so that _literal sees the character nextClean consumed.
        _pos--;
        return _literal();
    }
  }

  /** Fails unless only white space is left. */
  void end()
  {
    if (nextClean() != 0)
      throw error("Unexpected text after the value");
  }

  JSONException error(String message)
  {
    // The reported position is the index just past the last character read.
    return new JSONException(message + " at character " + _pos);
  }

  private char nextClean()
  {
    while (_pos < _text.length())
    {
      char c = _text.charAt(_pos++);
      if (!Character.isWhitespace(c))
        return c;
    }
    // Moving past the end lets a caller's _pos-- undo this read without landing on the last real
    // character. At end of text, _literal then finds nothing and throws "Missing value".
    _pos++;
    return 0;
  }

  private JSONObject _object()
  {
    JSONObject obj = new JSONObject();
    if (nextClean() == '}')
      return obj;
    _pos--;
    while (true)
    {
      // A key is read as any value and turned into text, so an unquoted a or 1 becomes the key "a"
      // or "1". A repeated key overwrites the earlier value.
      Object key = nextValue();
      if (nextClean() != ':')
        throw error("Expected ':' after a key");
      obj.put(key.toString(), nextValue());
      char c = nextClean();
      if (c == '}')
        return obj;
      if (c != ',')
        throw error("Expected ',' or '}'");
    }
  }

  private JSONArray _array()
  {
    JSONArray arr = new JSONArray();
    if (nextClean() == ']')
      return arr;
    _pos--;
    while (true)
    {
      arr.put(nextValue());
      char c = nextClean();
      if (c == ']')
        return arr;
      if (c != ',')
        throw error("Expected ',' or ']'");
    }
  }

  private String _string(char quote)
  {
    StringBuilder sb = new StringBuilder();
    while (true)
    {
      if (_pos >= _text.length())
        throw error("Unterminated string");
      char c = _text.charAt(_pos++);
      if (c == quote)
        return sb.toString();
      if (c != '\\')
      {
        sb.append(c);
        continue;
      }
      if (_pos >= _text.length())
        throw error("Unterminated string");
      c = _text.charAt(_pos++);
      switch (c)
      {
        case 'b': sb.append('\b'); break;
        case 't': sb.append('\t'); break;
        case 'n': sb.append('\n'); break;
        case 'f': sb.append('\f'); break;
        case 'r': sb.append('\r'); break;
        case 'u':
          if (_pos + 4 > _text.length())
            throw error("Bad \\u escape");
          try
          {
            sb.append((char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16));
          }
          catch (NumberFormatException e)
          {
            throw error("Bad \\u escape");
          }
          _pos += 4;
          break;
        // Other escaped characters, such as the quote, the backslash and the slash, are kept as
        // themselves.
        default:
          sb.append(c);
      }
    }
  }

  private Object _literal()
  {
    int start = _pos;
    // A literal runs up to white space or a structural character; in [12,true], for example, the
    // reader stops at the comma after 12.
    while (_pos < _text.length() && ",:]}/\\\"[{;=#".indexOf(_text.charAt(_pos)) < 0 &&
           !Character.isWhitespace(_text.charAt(_pos)))
      _pos++;
    String s = _text.substring(start, _pos);
    if (s.isEmpty())
      throw error("Missing value");
    return JSONObject.stringToValue(s);
  }

  private final String _text;
  private int _pos;
}
