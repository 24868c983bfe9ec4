/*
 * Loads one page definition from the classpath and checks two things: how each iterator's refresh
 * setting answers needsRefresh for a phase, and how mergeExecutables and mergeBindings copy an
 * include's entries with an id prefix, rewriting the references between them. Each test calls
 * load(), so every definition is a fresh parse and no merge touches another test's copy.
 */
package oracle.adfmf.metadata.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.adfmf.util.XmlAnyDefinition;

import org.junit.jupiter.api.Test;

/**
 * A page definition loaded the way the metadata cache loads it: its refresh rules and the merge of an include.
 */
public class PageDefDefinitionTest {
  private static final String LOCATION = "oracle/adfmf/metadata/page/worklistPageDef.xml";

  private static PageDefDefinition load() {
    return new PageDefDefinition(XmlAnyDefinition.loadXmlFromLocation(LOCATION, "pageDefinition"));
  }

  @Test
  public void refreshModesFollowThePhase() {
    ExecutablesDefinition executables = load().getExecutablesDefinition();
    // The three iterators carry different refresh settings; each is wrapped in an
    // ExecutableDefinition to ask needsRefresh.
    ExecutableDefinition ifNeeded = new ExecutableDefinition(executables.getIteratorById("WorklistDCIterator"));
    ExecutableDefinition always = new ExecutableDefinition(executables.getIteratorById("notificationsIterator"));
    ExecutableDefinition never = new ExecutableDefinition(executables.getIteratorById("searchIterator"));
    // The if-needed iterator refreshes in phase 0 but not phase 1, the always one refreshes in
    // phase 1, and the never one not even in phase 0.
    assertTrue(ifNeeded.needsRefresh(0));
    assertFalse(ifNeeded.needsRefresh(1));
    assertTrue(always.needsRefresh(1));
    assertFalse(never.needsRefresh(0));
    assertEquals(ExecutableDefinition.REFRESH_IF_NEEDED, ifNeeded.getRefreshIntValue());
  }

  @Test
  public void mergePrefixesIdsAndReferencesOnce() {
    PageDefDefinition pageDef = load();
    PageDefDefinition include = load();
    // The include is a second parse of the same file, so every id it brings clashes with the
    // page's own unless the prefix is added.
    pageDef.mergeExecutables(include, "inc_");
    pageDef.mergeBindings(include, "inc_");
    // Merging the same bindings twice must not add a second copy: the count stays at two, the
    // original title and inc_title.
    pageDef.mergeBindings(include, "inc_");

    BindingsDefinition bindings = pageDef.getBindingsDefinition();
    assertEquals(2, bindings.getAttributeValuesDefinitions().size());
    AttributeValuesDefinition title =
      new AttributeValuesDefinition(bindings.getChildDefinition("attributeValues", "id", "inc_title"));
    // References inside the copied entries get the same prefix, so the copied title points at the
    // copied iterator and the accessor at its copied master.
    assertEquals("inc_WorklistDCIterator", title.getIterBinding());
    ExecutablesDefinition executables = pageDef.getExecutablesDefinition();
    AccessorIteratorDefinition accessor = executables.getAccessorIteratorDefinition("inc_notificationsIterator");
    assertEquals("inc_WorklistDCIterator", accessor.getMasterBinding());
    assertEquals("notifications", accessor.getBinds());
    assertEquals("inc_search",
                 executables.getChildDefinition("invokeAction", "id", "inc_runSearch").getAttributeValue("Binds"));
    // the original keeps its own values
    assertEquals("WorklistDCIterator",
                 new AttributeValuesDefinition(bindings.getChildDefinition("attributeValues", "id", "title")).getIterBinding());
  }
}
