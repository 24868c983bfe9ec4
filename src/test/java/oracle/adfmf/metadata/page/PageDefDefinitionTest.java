package oracle.adfmf.metadata.page;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import oracle.adfmf.metadata.ListDefinition;
import oracle.adfmf.metadata.TreeBindingDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

import org.junit.jupiter.api.Test;

/**
 * A page definition with every binding kind, loaded the way the metadata cache loads it.
 */
public class PageDefDefinitionTest {
  private static final String LOCATION = "oracle/adfmf/metadata/page/worklistPageDef.xml";

  private static PageDefDefinition load() {
    return new PageDefDefinition(XmlAnyDefinition.loadXmlFromLocation(LOCATION, "pageDefinition"));
  }

  @Test
  public void loadsEveryBindingKind() {
    PageDefDefinition pageDef = load();
    assertEquals("worklistPageDef", pageDef.getId());

    ExecutablesDefinition executables = pageDef.getExecutablesDefinition();
    assertEquals("variableIterator", executables.getIteratorById("variables").getElementName());
    BeanBindingIteratorBaseDefinition root =
      new BeanBindingIteratorBaseDefinition(executables.getIteratorById("WorklistDCIterator"));
    assertEquals("WorklistDC", root.getDataControl());
    assertEquals("root", root.getBinds());
    assertEquals(25, root.getRangeSize());
    AccessorIteratorDefinition accessor = executables.getAccessorIteratorDefinition("notificationsIterator");
    assertEquals("WorklistDCIterator", accessor.getMasterBinding());
    assertEquals("oracle.example.Notification", accessor.getBeanClass());
    assertEquals(-1, accessor.getRangeSize());
    assertNotNull(executables.getMethodIteratorDefinition("searchIterator"));
    assertNull(executables.getAccessorIteratorDefinition("searchIterator"));
    assertNull(executables.getIteratorById("runSearch"));
    ExecutableDefinition invoke =
      new ExecutableDefinition(executables.getChildDefinition("invokeAction", "id", "runSearch"));
    assertEquals("search", invoke.getBinds());
    assertEquals("#{pageFlowScope.doSearch}", invoke.getRefreshCondition());

    BindingsDefinition bindings = pageDef.getBindingsDefinition();
    AttributeValuesDefinition title =
      new AttributeValuesDefinition((XmlAnyDefinition)bindings.getAttributeValuesDefinitions().get(0));
    assertEquals("title", title.getId());
    assertEquals("WorklistDCIterator", title.getIterBinding());
    assertEquals("title", title.getAttrNameItemValue());
    ListDefinition status = new ListDefinition((XmlAnyDefinition)bindings.getListDefinitions().get(0));
    assertEquals("status", status.getAttrNameItemValue());
    assertTrue(status.isStaticList());
    assertEquals(2, status.getValueList().size());
    TreeBindingDefinition tree = new TreeBindingDefinition((XmlAnyDefinition)bindings.getTreeDefinitions().get(0));
    TreeNodeDefinition node = tree.getNodeDefinitionByDefName("oracle.example.Notification");
    assertEquals(Arrays.asList("subject", "from"), node.getAttrNames());
    assertEquals(Arrays.asList("attachments"), node.getAccessors());
    XmlAnyDefinition nodeDef = tree.getChildDefinition("nodeDefinition");
    assertTrue(new AttrNamesDefinition(nodeDef.getChildDefinition("AttrNames")).getItemDefinitions().contains("from"));

    ActionDefinition next = new ActionDefinition(bindings.getChildDefinition("action", "id", "Next"));
    assertEquals("next", next.getAction());
    assertEquals("notificationsIterator", next.getIterBinding());
    ActionDefinition search = new ActionDefinition(bindings.getChildDefinition("methodAction", "id", "search"));
    assertEquals("WorklistDC", search.getDataControl());
    List namedData = search.getNamedDataDefinitions();
    NamedDataDefinition param = new NamedDataDefinition((XmlAnyDefinition)namedData.get(0));
    assertEquals("searchText", param.getNDName());
    assertEquals("java.lang.String", param.getNDType());
    assertEquals("#{bindings.searchText.inputValue}", param.getNDValue());

    assertEquals("Worklist", pageDef.getResourceBundle().getResourceBundle().getString("title"));
  }

  @Test
  public void refreshModesFollowThePhase() {
    ExecutablesDefinition executables = load().getExecutablesDefinition();
    ExecutableDefinition ifNeeded = new ExecutableDefinition(executables.getIteratorById("WorklistDCIterator"));
    ExecutableDefinition always = new ExecutableDefinition(executables.getIteratorById("notificationsIterator"));
    ExecutableDefinition never = new ExecutableDefinition(executables.getIteratorById("searchIterator"));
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
    pageDef.mergeExecutables(include, "inc_");
    pageDef.mergeBindings(include, "inc_");
    pageDef.mergeBindings(include, "inc_");

    BindingsDefinition bindings = pageDef.getBindingsDefinition();
    assertEquals(2, bindings.getAttributeValuesDefinitions().size());
    AttributeValuesDefinition title =
      new AttributeValuesDefinition(bindings.getChildDefinition("attributeValues", "id", "inc_title"));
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
