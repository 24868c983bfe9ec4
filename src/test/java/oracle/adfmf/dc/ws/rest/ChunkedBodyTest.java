/*
 * Feeds hand-written chunked bodies as US-ASCII bytes to
 * RestTransportLayer.extractAllDataFromChunkedInputStream, with its boolean flag, and compares the
 * decoded bytes as text.
 */
package oracle.adfmf.dc.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Chunked response bodies are decoded to their content.
 */
public class ChunkedBodyTest {
  private static String decode(String body, boolean slow) throws Exception {
    byte[] out = RestTransportLayer.extractAllDataFromChunkedInputStream(
      new ByteArrayInputStream(body.getBytes(StandardCharsets.US_ASCII)), slow);
    return new String(out, StandardCharsets.US_ASCII);
  }

  @Test
  public void chunkExtensionIsSkipped() throws Exception {
    // The size 5 is followed by ";name=x" and the size 6 by a trailing space; both must be
    // ignored, and the 0 chunk ends the body.
    assertEquals("hello world", decode("5;name=x\r\nhello\r\n6 \r\n world\r\n0\r\n\r\n", false));
  }

  @Test
  public void bodyEndingInsideAChunkGetsNoExtraByte() throws Exception {
    // The hex size a announces 10 bytes but only 3 follow before the stream ends, and the result
    // must hold exactly those 3.
    assertEquals("abc", decode("a\r\nabc", true));
  }
}
