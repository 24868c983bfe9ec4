/*
 * Maps page-definition element names to small factory objects and uses them to build the control
 * binding for one element of a container. A static block fills the map once, when the class loads,
 * and then snapshots its keys. createBinding looks up the factory by the element's name and
 * delegates to it, returning null for an unknown name or for any exception thrown while building.
 * getBindingElementNames hands out that snapshot, so callers can tell which element names produce
 * bindings.
 */
package oracle.adfmf.bindings.dbf;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

public class AmxBindingFactory {
    /**
     * Keys are element names and values are BindingFactory instances; the map is written only in
     * the static block and only read afterwards.
     */
    private static final Map bindingTypesMap = new HashMap(); // contains all factories by element name
    private static final Object[] bindingElementNames;  // all known binding element names

    static {
        bindingTypesMap.put("action", new ActionFactory());
        bindingTypesMap.put("attributeValues", new AttributeFactory());
        // A "button" element builds the same list-backed attribute binding as "list".
        bindingTypesMap.put("button", new ListFactory());
        bindingTypesMap.put("list", new ListFactory());
        bindingTypesMap.put("invokeAction", new InvokeActionFactory());
        bindingTypesMap.put("iterator", new IteratorFactory());
        bindingTypesMap.put("accessorIterator", new AccessorIteratorFactory());
        bindingTypesMap.put("methodIterator", new MethodIteratorFactory());
        bindingTypesMap.put("methodAction", new ActionFactory());
        bindingTypesMap.put("tree", new TreeFactory());
        bindingTypesMap.put("variableIterator", new VariableIteratorFactory());

        // Taken after every put, so the array holds all eleven names; its order follows HashMap
        // iteration, not the order of the puts above.
        bindingElementNames = bindingTypesMap.keySet().toArray();
    }

    static AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                           AmxBindingContainer container) {
        try {
            // Lookup is by exact, case-sensitive element name; for example "methodAction" and
            // "action" both reach an ActionFactory, while a name absent from the map yields null
            // and falls through to the warning.
            BindingFactory factory = (BindingFactory)bindingTypesMap.get(metadata.getElementName());
            if (factory != null) {
                return factory.createBinding(metadata, container);
            }

            if ( Utility.FrameworkLogger.isLoggable(Level.WARNING ) ) {
                if ( Utility.FrameworkLogger.isLoggable(Level.WARNING) ) {
                    // Unknown element names are reported at WARNING and the method returns null
                    // instead of throwing.
                    Trace.logWarning(Utility.FrameworkLogger, AmxBindingFactory.class, "createBinding",
                                     "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40044",
                                     new Object[]{metadata.getElementName()});
                }
            }
        }
        catch (Exception e) {
            // Exceptions from a factory or a binding constructor are printed and swallowed, so the
            // caller sees null just as for an unknown name.
            e.printStackTrace();
        }

        return null;
    }

    static Object[] getBindingElementNames() {
        // Returns the shared array itself, so a caller that writes into it changes what every
        // later caller sees.
        return bindingElementNames;
    }

    /**
     * Each subclass is stateless and turns one element's metadata into a binding owned by the
     * given container.
     */
    private abstract static class BindingFactory {
        abstract AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                                 AmxBindingContainer container);
    }

    private static class ActionFactory extends BindingFactory {
        private ActionFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            String action = (String)metadata.getAttributeValue("Action");

            // Only the exact Action value "invokeMethod" gives a method action binding; a missing
            // attribute (null) or any other value gives a plain action binding. A non-String
            // attribute value would make the cast above throw, which createBinding catches and
            // turns into null.
            if ("invokeMethod".equals(action)) {
                return new AmxMethodActionBinding(metadata, container);
            } else {
                return new AmxActionBinding(metadata, container);
            }
        }
    }

    private static class AttributeFactory extends BindingFactory {
        private AttributeFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            return new AmxAttributeBinding(metadata, container);
        }
    }

    private static class ListFactory extends BindingFactory {
        private ListFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            // Builds the same binding class as AttributeFactory; the extra true flag is what sets
            // "list" and "button" elements apart from "attributeValues" ones.
            return new AmxAttributeBinding(metadata, container, true);
        }
    }

    private static class InvokeActionFactory extends BindingFactory {
        private InvokeActionFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            return new AmxInvokeAction(metadata, container);
        }
    }

    private static class IteratorFactory extends BindingFactory {
        private IteratorFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            return new AmxIteratorBinding(metadata, container);
        }
    }

    private static class AccessorIteratorFactory extends BindingFactory {
        private AccessorIteratorFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            return new AmxAccessorIteratorBinding(metadata, container);
        }
    }

    private static class MethodIteratorFactory extends BindingFactory {
        private MethodIteratorFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            return new AmxMethodIteratorBinding(metadata, container);
        }
    }

    private static class TreeFactory extends BindingFactory {
        private TreeFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            return new AmxTreeBinding(metadata, container);
        }
    }

    private static class VariableIteratorFactory extends BindingFactory {
        private VariableIteratorFactory() {
            super();
        }

        AmxControlBinding createBinding(XmlAnyDefinition metadata,
                                       AmxBindingContainer container) {
            return new AmxVariableIteratorBinding(metadata, container);
        }
    }
}
