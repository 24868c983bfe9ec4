/*
 * Invokes the node's "binding" method expression with the incoming AMX event, once the base class
 * has matched the event name to the node's type attribute.
 */
package oracle.maf.impl.amx.taghandler;

import javax.el.MethodExpression;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.maf.api.amx.Node;

/**
 * Concrete implementation of {@code TagHandler}
 * for correctly calling actionListener lifecycle calls on
 * overriding method signatures.
 * 
 */
public class ActionListenerTagHandler extends BaseActionListenerHandler
{

  public ActionListenerTagHandler()
  {
    super();
  }

  @Override
  public void handleFilteredAmxEvent(Node node, String topic, AMXEvent event)
  {
    MafElContext mctx = EmbeddedFeatureContextManager.getInstance().getMafELContext();
    MethodExpression mexpr =  node.getMethodExpression("binding");
    Class<? extends AMXEvent> paramType = event.getClass();

    try
    {
      // The stored expression expects an AMXEvent. For a subclass event it is rebuilt from the
      // same expression string, with the event's concrete class as its only parameter type, so
      // that a method declared for that subclass resolves.
      if (!paramType.equals(AMXEvent.class))
      {
        mexpr = node.createMethodExpression(mctx, mexpr.getExpressionString(),
                                            null,
                                            new Class<?>[]{paramType});
      }
      mexpr.invoke(mctx, new Object[] {event});
    }
    catch (Throwable t)
    {
      throw t;
    }
  }
}
