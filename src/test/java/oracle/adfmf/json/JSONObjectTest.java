/*
 * Parses JSON text with JSONObject and JSONArray, reads values back by type, and checks that
 * printing gives the same text again, including key order, number forms and escapes; malformed
 * text and wrong lookups must throw JSONException.
 */
package oracle.adfmf.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * JSON text read into objects and arrays and printed back.
 */
public class JSONObjectTest
{
  @Test
  public void nestedObjectsAndArraysParseAndPrint()
  {
    // The subject holds escaped quotes, and big exceeds the int range, so it must be read with
    // getLong.
    String text = "{\"id\":15,\"subject\":\"Approve \\\"PO\\\" 42\",\"amount\":12.5,\"open\":true," +
                  "\"owner\":null,\"lines\":[{\"n\":1},{\"n\":2,\"tags\":[\"a\",\"b\"]}],\"big\":9876543210}";
    JSONObject o = new JSONObject(text);

    assertEquals(15, o.getInt("id"));
    assertEquals("Approve \"PO\" 42", o.getString("subject"));
    assertEquals(12.5, o.getDouble("amount"));
    assertTrue(o.getBoolean("open"));
    assertEquals(JSONObject.NULL, o.get("owner"));
    // A JSON null is stored as JSONObject.NULL, which get returns, while optString turns it into
    // an empty string.
    assertEquals("", o.optString("owner"));
    assertEquals(9876543210L, o.getLong("big"));
    JSONArray lines = o.getJSONArray("lines");
    assertEquals(2, lines.length());
    assertEquals("b", lines.getJSONObject(1).getJSONArray("tags").getString(1));

    // printed text reads back to the same values, in the same order
    assertEquals(text, o.toString());
    // Printing, parsing the printed text and printing again must give the same string.
    assertEquals(o.toString(), new JSONObject(o.toString()).toString());
  }

  @Test
  public void arraysOfMixedValuesAndEscapes()
  {
    JSONArray a = new JSONArray("[1, -2.5e1, \"x\\ny\", [], {}, false]");
    assertEquals(6, a.length());
    assertEquals(-25.0, ((Number) a.get(1)).doubleValue());
    assertEquals("x\ny", a.getString(2));
    // Printing normalizes -2.5e1 to -25 and writes the newline back as the two-character escape.
    assertEquals("[1,-25,\"x\\ny\",[],{},false]", a.toString());
    // put turns a Map into a nested object and a List into an array, so both print as JSON.
    assertEquals("{\"attrs\":{\"id\":\"v\"},\"keys\":[0]}",
                 new JSONObject().put("attrs", java.util.Map.of("id", "v")).put("keys", java.util.List.of(0)).toString());
  }

  @Test
  public void badTextAndMissingKeysFail()
  {
    // Each line fails for one reason: an unclosed object, a missing colon, text after the array, a
    // missing key, and a string read as an object.
    assertThrows(JSONException.class, () -> new JSONObject("{\"a\":1"));
    assertThrows(JSONException.class, () -> new JSONObject("{\"a\" 1}"));
    assertThrows(JSONException.class, () -> new JSONArray("[1,2] 3"));
    assertThrows(JSONException.class, () -> new JSONObject("{}").get("missing"));
    assertThrows(JSONException.class, () -> new JSONObject("{\"a\":\"x\"}").getJSONObject("a"));
  }
}
