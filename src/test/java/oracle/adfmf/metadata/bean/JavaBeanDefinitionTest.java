package oracle.adfmf.metadata.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import oracle.adfmf.util.XmlAnyDefinition;

import org.junit.jupiter.api.Test;

/**
 * A bean definition, loaded the way the metadata cache loads &lt;package path&gt;/&lt;Class&gt;.xml.
 */
public class JavaBeanDefinitionTest {

  @Test
  public void loadsAttributesAccessorsAndMethods() {
    JavaBeanDefinition jbd = new JavaBeanDefinition(
      XmlAnyDefinition.loadXmlFromLocation("oracle/adfmf/metadata/bean/Notification.xml", "JavaBean"));
    assertEquals("Notification", jbd.getId());
    assertEquals("oracle.adfmf.metadata.bean", jbd.getPackage());
    assertEquals("oracle.adfmf.metadata.bean.Notification", jbd.getBeanClass());

    assertEquals(3, jbd.getAttributeDefinitions().size());
    AttributeDefinition priority = jbd.getAttributeDefinition("priority");
    assertEquals(int.class, JavaBeanDefinition.type2Class(priority.getType()));
    AttributeDefinition amount = jbd.getAttributeDefinition("amount");
    assertEquals(BigDecimal.class, JavaBeanDefinition.type2Class(amount.getType()));
    assertEquals("0", amount.getCustomPropertyValue("fractionDigits"));
    assertEquals("0", amount.getCustomProperty("fractionDigits"));
    assertNull(jbd.getAttributeDefinition("subject").getCustomPropertiesDefinition());
    assertNull(amount.getCustomPropertyValue("IsVisible"));
    assertEquals(Object.class, JavaBeanDefinition.type2Class("no.such.Type"));

    AccessorAttributeDefinition attachments = jbd.getAccessorAttributeDefinition("attachments");
    assertTrue(attachments.isCollection());
    assertEquals("oracle.adfmf.metadata.bean.Attachment", attachments.getBeanClass());
    assertEquals("http://example.com/wf", attachments.getCustomPropertyValue("targetNamespace"));
    assertEquals("attachments", jbd.getAccessorAttributeDefinitionBySourceName("attachmentList").getId());
    assertNull(jbd.getAccessorAttributeDefinition("subject"));

    MethodAccessorDefinition respond = jbd.getMethodAccessorDefinition("respond");
    assertNull(respond.getBeanClass());
    assertEquals("Return", respond.getReturnNodeName());
    assertEquals(2, respond.getParameterInfoDefinitions().size());
    assertEquals("comment",
                 new ParameterInfoDefinition((XmlAnyDefinition)respond.getParameterInfoDefinitions().get(1)).getId());
  }
}
