/*
 * Runs VersionHelper's command-line entry point end to end. Each test builds a small file tree
 * under a JUnit temporary folder with write, calls main with a "-c" mode, a "-s" source folder and
 * a "-d" destination folder, and then checks the resulting files and the adfmf-manifest.properties
 * that load reads back. The modes used are 2 (compare two trees and write a manifest), 3 (copy
 * what that manifest marks as changed), 0 with "-l" (drop other languages) and 1 (copy extensible
 * files with a manifest). The two tests without arguments swap System.in and System.out, which are
 * JVM-wide, and restore them in finally.
 */
package oracle.adfmf.config.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * VersionHelper run through its main on small trees in a temporary folder.
 */
public class VersionHelperTest
{
  /**
   * JUnit injects a fresh empty directory for each test, so fixed names such as "src" or "old"
   * never collide between tests.
   */
  @TempDir
  Path tmp;

  @Test
  public void compareThenCompressKeepsOnlyTheChangedFiles()
    throws Exception
  {
    Path old = tmp.resolve("old"), now = tmp.resolve("new"), out = tmp.resolve("out");
    // The old tree has a.amx "one" and b.amx "same". The new tree changes a.amx, keeps b.amx
    // identical and adds c.amx, so the manifest should mark a and c raw and b clone.
    write(old.resolve("FARs/A/public_html/a.amx"), "one");
    write(old.resolve("FARs/A/public_html/b.amx"), "same");
    write(now.resolve("FARs/A/public_html/a.amx"), "two");
    write(now.resolve("FARs/A/public_html/b.amx"), "same");
    write(now.resolve("FARs/A/public_html/c.amx"), "new");

    // Mode 2 compares the -s tree against the -d tree and writes the manifest into the -d tree,
    // which is where the next line reads it.
    VersionHelper.main(new String[] { "-c", "2", "-s", old.toString(), "-d", now.toString() });
    Properties manifest = load(now.resolve("adfmf-manifest.properties"));
    // There is one entry per file of the new tree, so a file that exists only in the old tree
    // would show up as a fourth entry; the message argument prints the manifest on failure.
    assertEquals(3, manifest.size(), manifest.toString());
    assertTrue(manifest.getProperty("FARs/A/public_html/a.amx").contains("\"raw\""), manifest.toString());
    assertTrue(manifest.getProperty("FARs/A/public_html/b.amx").contains("\"clone\""), manifest.toString());
    assertTrue(manifest.getProperty("FARs/A/public_html/c.amx").contains("\"raw\""), manifest.toString());

    // Mode 3 takes the tree and manifest written above as its source. Only the raw entries a.amx
    // and c.amx are copied, and the clone entry b.amx stays out of the output.
    VersionHelper.main(new String[] { "-c", "3", "-s", now.toString(), "-d", out.toString() });
    assertEquals("two", Files.readString(out.resolve("FARs/A/public_html/a.amx")));
    assertEquals("new", Files.readString(out.resolve("FARs/A/public_html/c.amx")));
    assertFalse(Files.exists(out.resolve("FARs/A/public_html/b.amx")));
    // Properties equality compares every key and value, so the manifest must be copied into the
    // output unchanged.
    assertEquals(manifest, load(out.resolve("adfmf-manifest.properties")));
  }

  @Test
  public void cleanupKeepsTheGivenLanguageOnly()
    throws Exception
  {
    Path src = tmp.resolve("src"), dst = tmp.resolve("dst");
    write(src.resolve("fr.lproj/Localizable.strings"), "fr");
    write(src.resolve("de.lproj/Localizable.strings"), "de");
    write(src.resolve("www/js/resource/messages.js"), "base");
    write(src.resolve("www/js/resource/messages_fr.js"), "fr");
    write(src.resolve("www/js/resource/messages_de.js"), "de");

    // Mode 0 with "-l fr" copies the tree but drops the de.lproj folder and messages_de.js, while
    // the unsuffixed messages.js is kept as the base bundle.
    VersionHelper.main(new String[] { "-c", "0", "-s", src.toString(), "-d", dst.toString(), "-l", "fr" });
    assertTrue(Files.exists(dst.resolve("fr.lproj/Localizable.strings")));
    assertFalse(Files.exists(dst.resolve("de.lproj")));
    assertTrue(Files.exists(dst.resolve("www/js/resource/messages.js")));
    assertTrue(Files.exists(dst.resolve("www/js/resource/messages_fr.js")));
    assertFalse(Files.exists(dst.resolve("www/js/resource/messages_de.js")));
  }

  @Test
  public void extractCopiesOnlyTheExtensibleFiles()
    throws Exception
  {
    Path src = tmp.resolve("src"), dst = tmp.resolve("dst");
    // Only the page under FARs and the file under META-INF count as extensible; the jar under lib
    // must not be copied.
    write(src.resolve("FARs/A/public_html/a.amx"), "page");
    write(src.resolve("META-INF/connections.xml"), "conn");
    write(src.resolve("lib/app.jar"), "code");

    // Mode 1 copies the two extensible files and writes a manifest with exactly those two paths,
    // each marked raw.
    VersionHelper.main(new String[] { "-c", "1", "-s", src.toString(), "-d", dst.toString() });
    assertEquals("page", Files.readString(dst.resolve("FARs/A/public_html/a.amx")));
    assertEquals("conn", Files.readString(dst.resolve("META-INF/connections.xml")));
    assertFalse(Files.exists(dst.resolve("lib/app.jar")));
    Properties manifest = load(dst.resolve("adfmf-manifest.properties"));
    assertEquals(2, manifest.size(), manifest.toString());
    assertTrue(manifest.getProperty("META-INF/connections.xml").contains("\"raw\""), manifest.toString());
  }

  @Test
  public void withoutArgumentsItAsksForTheCommandLine()
    throws Exception
  {
    Path src = tmp.resolve("src"), dst = tmp.resolve("dst");
    write(src.resolve("www/js/app.js"), "js");
    // The original streams are saved so that finally can put them back, even if main throws.
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // The first line of input is empty and the arguments follow on the second line, so main has to
    // read past a blank line instead of running or stopping on it.
    System.setIn(new ByteArrayInputStream(("\n-c 1 -s " + src + " -d " + dst + "\n").getBytes(StandardCharsets.UTF_8)));
    // Autoflush pushes each printed line into shown, so the prompt can be checked after main
    // returns.
    System.setOut(new PrintStream(shown, true));
    try
    {
      VersionHelper.main(new String[0]);
    }
    finally
    {
      System.setIn(in);
      System.setOut(out);
    }
    assertTrue(shown.toString().startsWith("Enter in the command line arguments."), shown.toString());
    // Files under www/js are copied by mode 1 as well.
    assertEquals("js", Files.readString(dst.resolve("www/js/app.js")));
  }

  @Test
  public void withoutArgumentsItEndsWhenTheInputEnds()
  {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    // An empty stream gives end of input on the first read.
    System.setIn(new ByteArrayInputStream(new byte[0]));
    System.setOut(new PrintStream(shown, true));
    try
    {
      // main runs on a separate thread that is abandoned after 10 seconds, so a loop that keeps
      // prompting at end of input fails the test instead of hanging it.
      assertTimeoutPreemptively(Duration.ofSeconds(10), () -> VersionHelper.main(new String[0]));
    }
    finally
    {
      System.setIn(in);
      System.setOut(out);
    }
  }

  /**
   * Creates any missing parent folders first, so a test can write deep paths in one call; the text
   * is written as UTF-8.
   */
  private static void write(Path p, String text)
    throws IOException
  {
    Files.createDirectories(p.getParent());
    Files.writeString(p, text);
  }

  /**
   * Reads a properties file with Properties.load, which decodes the stream as ISO-8859-1.
   */
  private static Properties load(Path p)
    throws IOException
  {
    Properties props = new Properties();
    try (InputStream in = Files.newInputStream(p))
    {
      props.load(in);
    }
    return props;
  }
}
