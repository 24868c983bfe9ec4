/*
 * Loads two cpx files from the classpath and merges the second into a clone of the first, checking
 * that the merged ApplicationDefinition answers lookups from both while the loaded first
 * definition keeps only its own entries.
 */
package oracle.adfmf.metadata.cpx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import oracle.adfmf.util.XmlAnyDefinition;

import org.junit.jupiter.api.Test;

/**
 * Two DataBindings.cpx files merged the way the metadata manager merges a feature's cpx files.
 */
public class ApplicationDefinitionTest {
  private static XmlAnyDefinition load(String name) {
    // Reads the named resource from the classpath, with "Application" as the expected root
    // element.
    return XmlAnyDefinition.loadXmlFromLocation("oracle/adfmf/metadata/cpx/" + name, "Application");
  }

  @Test
  public void mergeLeavesTheLoadedDefinitionUnchanged() {
    XmlAnyDefinition first = load("FirstDataBindings.cpx");
    assertNull(new ApplicationDefinition(first).getDataControlUsageDefinition("WorklistDC"));

    // The merge works on clones, so the definition loaded from the first file must keep its single
    // pageMap child and none of the second file's usages.
    ApplicationDefinition merged = new ApplicationDefinition((XmlAnyDefinition)first.clone());
    merged.merge((XmlAnyDefinition)load("SecondDataBindings.cpx").clone());

    assertEquals("second_detailsPageDef", merged.getPageMapDefinition("/details.amx").getUsageId());
    assertEquals("oracle.adfmf.metadata.page.worklistPageDef",
                 merged.getPageUsageDefinition("first_worklistPageDef").getPath());
    assertEquals("oracle.example.WorklistDC", merged.getDataControlUsageDefinition("WorklistDC").getPath());
    assertEquals(1, first.getChildDefinition("pageMap").getChildren().size());
    assertNull(new ApplicationDefinition(first).getPageUsageDefinition("second_detailsPageDef"));
  }
}
