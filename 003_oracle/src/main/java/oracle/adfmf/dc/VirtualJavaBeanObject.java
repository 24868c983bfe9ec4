/*
 * Builds a bean object from a JavaBeanDefinition: its Attribute children become typed attributes,
 * its AccessorAttribute children become nested bean objects, and its MethodAccessor children are
 * turned into operations that are registered with the feature's operation delegate manager.
 * Attribute storage and most accessors are delegated to the GenericVirtualType held in gtImpl,
 * while namespace, name and type are read from the definition. A static stack of bean class names
 * under construction lets nested construction detect recursive types and use deferred objects for
 * them. Values can be read back with JSON-oriented coercion driven by custom properties, and toXML
 * serializes the object in definition order.
 */
package oracle.adfmf.dc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;

import oracle.adfmf.dc.ws.rest.RestGenericType;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.metadata.bean.AccessorAttributeDefinition;
import oracle.adfmf.metadata.bean.AttributeDefinition;
import oracle.adfmf.metadata.bean.CustomPropertiesDefinition;
import oracle.adfmf.metadata.bean.JavaBeanDefinition;
import oracle.adfmf.metadata.bean.MethodAccessorDefinition;
import oracle.adfmf.metadata.bean.ParameterInfoDefinition;
import oracle.adfmf.metadata.bean.PropertyDefinition;
import oracle.adfmf.misc.ISO8601DateTimeUtil;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericVirtualType;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/*
 * A Java Bean Object whose attributes are described by a JavaBeanDefinition
 * and stored in a delegated GenericVirtualType.
 */
public class VirtualJavaBeanObject extends JavaBeanObject {
    /**
     * Custom property whose presence makes a defined attribute serialize as a child element
     * instead of an XML attribute in toXML.
     */
    private static final String LEAFELEMENT_HINT = "LeafElement_hint";
    /**
     * Bean class names whose constructor is currently running registerJavaBean. It is static, so
     * one stack is shared by every instance and every nested construction, and
     * registerAccessorAttribute searches it to spot recursion.
     */
    private static Stack currentTypeStack = new Stack();
    /**
     * Backing store for attribute values and attribute infos. The deferred constructor leaves it
     * unassigned, so a subclass using that constructor must set it before any delegating method is
     * called.
     */
    protected GenericVirtualType gtImpl;

    /**
     * Exposes the backing store; copy() uses it to copy one object's store into another's.
     */
    public GenericVirtualType getGenericVirtualType() {
        return this.gtImpl;
    }
    
    /** 
     * creates a "java" object
     */
    public VirtualJavaBeanObject() {
        // The store is created with no namespace or name, and no definition is registered here,
        // unlike the four-argument constructor.
        this.gtImpl = createGenericVirtualType(null, null);
        this.type = JavaBeanObject.class.getName();

        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            log(Level.FINE, "VirtualJavaBeanObject", "Creating {0}", new Object[]{getClass().getName()});
        }
    }

    /**
     * Sets only the type; gtImpl is not created, so the subclass calling this is responsible for
     * it.
     */
    protected VirtualJavaBeanObject(boolean deferred) {
        this.type = JavaBeanObject.class.getName();
    }

    public VirtualJavaBeanObject(final String namespace, final String name, final JavaBeanDefinition jbd) {
        // Defaults the reported type to the JavaBeanObject class name.
        this(namespace, name, jbd, JavaBeanObject.class.getName());
    }

    public VirtualJavaBeanObject(final String namespace, final String name, final JavaBeanDefinition jbd,
                                 final String type) {
        // The store is created before registerJavaBean runs, so any defineAttribute call made
        // during registration has somewhere to write.
        this.gtImpl = createGenericVirtualType(namespace, name);
        this.type = type != null ? type : JavaBeanObject.class.getName();

        // The bean class stays on the shared stack for all of registerJavaBean, so accessor
        // registration run during it sees this type as in progress. Popping afterwards lets
        // sibling accessors of the same type build full objects again. Example: constructing A
        // pushes A; an accessor of type A inside A is then found on the stack and gets a deferred
        // object instead of recursing without end.
        VirtualJavaBeanObject.currentTypeStack.push(jbd.getBeanClass());
        registerJavaBean(jbd);
        VirtualJavaBeanObject.currentTypeStack.pop();
    }

    /**
     * Factory for the backing store, called by the public constructors; overriding it lets a
     * subclass supply a different GenericVirtualType.
     */
    protected GenericVirtualType createGenericVirtualType(String namespace, String name) {
        return new GenericVirtualType(namespace, name);
    }

    /**
     * Wraps each element of params, which must be an XmlAnyDefinition, as a
     * ParameterInfoDefinition and adds it to the operation as an input parameter in list order.
     * The declared type string is mapped to a class with JavaBeanDefinition.type2Class. Any other
     * element type throws ClassCastException.
     */
    protected void addInputParameters(final JavaBeanOperation jbo, final List params) {
        ParameterInfoDefinition pi = null;
        Iterator pidi = null;

        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            log(Level.FINEST, "addInputParameters", "Adding input parameters for {0}: {1}",
                new Object[]{jbo.getName(), jbo.getOperation()});
        }

        /*
         * Add the parameters to the operation
         */
        pidi = params.iterator();

        while (pidi.hasNext()) {
            pi = null;
            pi = new ParameterInfoDefinition((XmlAnyDefinition) pidi.next());

            jbo.addInputParameter(pi.getNamespace(), pi.getId(), JavaBeanDefinition.type2Class(pi.getType()));
        }
    }

    /**
     * Logs a warning with the operation name and parameter count and returns null.
     * registerOperation treats null as a failure, so inline-parameter operations register only
     * when a subclass overrides this.
     */
    protected JavaBeanOperation createOperation(final String name, final List params) {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger, VirtualJavaBeanObject.class, "createOperation",
                             "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11007",
                             new Object[]{name, new Integer(params.size())});
        }

        return null;
    }

    /**
     * Counterpart for dereferenced parameters: logs the operation name and the parameter bean
     * class, then returns null with the same effect in registerOperation.
     */
    protected JavaBeanOperation createOperation(final String name, final JavaBeanDefinition pbd) {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger, VirtualJavaBeanObject.class, "createOperation",
                             "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11008", new Object[]{name, pbd.getBeanClass()});
        }

        return null;
    }

    /**
     * Restore default values for the attributes.
     */
    protected void applyDefaultValues() {
        // Runs the same registration pass as registerAttributes, but with the bean class's default
        // values attached.
        registerAttributes(true);
    }

    /**
     * Defines one attribute per visible Attribute child definition, with its class derived from
     * the definition's type string. With withDefaultValues, each name's default comes from the
     * DefaultValues map for the bean class. A non-null default is also stored on the
     * AttributeInfo, and the attribute is marked modified. A null default leaves the attribute
     * unmodified.
     */
    private void registerAttributes(boolean withDefaultValues) {
        List lst = null;
        XmlAnyDefinition any = null;
        AttributeDefinition ad = null;
        lst = this.jbd.getChildDefinitions("Attribute");
        any = null;
        ad = null;
        // The defaults map is fetched once per pass and then looked up per attribute name.
        Map defaultValues = DefaultValues.getDefaults(jbd.getBeanClass());

        for (Iterator ai = lst.iterator(); ai.hasNext(); ) {
            any = (XmlAnyDefinition) ai.next();
            ad = new AttributeDefinition(any);

            /*
             * Check for an IsVisible custom property. If it exists and it is
             * false,
             * then do not register this attribute.
             */
            String isVisible = ad.getCustomPropertyValue("IsVisible");

            // Boolean.valueOf returns true only for "true", ignoring case. Any other value, such
            // as "false", "no" or "1", hides the attribute. Only a missing property or "true"
            // keeps it.
            if (null != isVisible && !Boolean.valueOf(isVisible)) {
                continue;
            }

            String name = ad.getName();
            Object value = withDefaultValues ? DefaultValues.getDefaultValue(defaultValues, name) : null;
            this.defineAttribute(null, name, JavaBeanDefinition.type2Class(ad.getType()), value);

            // Only attributes that received a default are marked modified, so a pass with
            // withDefaultValues false never marks anything.
            if (value != null) {
                AttributeInfo a = getAttributeInfo(name);
                a.setDefaultValue(value);
                setAttributeModified(name);
            }

            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                log(Level.FINEST, "registerAttributes", "Registering attribute: {0}", new Object[]{ad.getName()});
            }
        }
    }

    protected void registerAttributes() {
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            log(Level.FINEST, "registerAttributes", "Registering the Java Bean attributes.");
        }

        registerAttributes(false);
    }

    /**
     * For each AccessorAttribute child that names a bean class, looks up that class's definition
     * and stores a nested bean object as the attribute value, typed by the nested object's runtime
     * class. The local jbd shadows the field; the child list itself comes from this.jbd.
     */
    protected void registerAccessorAttribute() {
        List lst = null;
        XmlAnyDefinition any = null;
        AccessorAttributeDefinition ad = null;

        lst = this.jbd.getChildDefinitions("AccessorAttribute");

        any = null;
        ad = null;

        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            log(Level.FINEST, "registerAccessorAttribute", "Registering the Java Bean accessor attributes.");
        }

        String beanClassName;
        JavaBeanDefinition jbd;
        JavaBeanObject jbo;

        for (Iterator ai = lst.iterator(); ai.hasNext(); ) {
            any = (XmlAnyDefinition) ai.next();
            ad = new AccessorAttributeDefinition(any);

            /*
             * If there is no bean class, then skip processing this attribute.
             */
            beanClassName = ad.getBeanClass();

            // A blank bean class skips the accessor entirely, so no attribute is defined for it.
            if (Utility.isEmpty(beanClassName)) {
                continue;
            }

            /*
             * If the type is already being built further up, this is a
             * recursive definition, so a deferred object is used instead.
             */
            jbd = this.mdfm.getJavaBeanDefinitionByName(beanClassName);

            // Stack.search returns -1 when the name is absent, and otherwise its 1-based distance
            // from the top. Example: while building A, a nested B pushes B; an accessor of type A
            // inside B gives 2, so a deferred object ends the A, B, A cycle. A full object pushes
            // its own class while it registers.
            int pos = VirtualJavaBeanObject.currentTypeStack.search(beanClassName);
            if (pos < 0) {
                jbo = new VirtualJavaBeanObject(jbd.getPackage(), jbd.getId(), jbd);
            } else {
                jbo = new VirtualJavaBeanObjectDeferred(jbd);
            }

            // Deferred and full objects are different classes, so the declared attribute class
            // records which kind was stored.
            this.defineAttribute(null, ad.getId(), jbo.getClass(), jbo);

            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                log(Level.FINEST, "registerAccessorAttribute", "Registering accessor attribute: {0}",
                    new Object[]{ad.getId()});
            }
        }
    }

    protected void registerMethodAccessors() {
    }

    /**
     * Each MethodAccessor child is parsed and passed to registerOperation in definition order. The
     * info message is logged only when at least one exists.
     */
    protected void registerAnyOperations() {
        List ml = this.jbd.getChildDefinitions("MethodAccessor");
        XmlAnyDefinition any = null;
        MethodAccessorDefinition mad = null;

        if (ml.size() > 0 && Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(Utility.FrameworkLogger, VirtualJavaBeanObject.class, "registerAnyOperations",
                          "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40029",
                          new Object[]{this.jbd.getId(), new Integer(ml.size())});
        }

        for (Iterator mi = ml.iterator(); mi.hasNext(); ) {
            any = (XmlAnyDefinition) mi.next();
            mad = new MethodAccessorDefinition(any);

            registerOperation(mad);
        }
    }

    /**
     * Builds a JavaBeanOperation for one MethodAccessor, describes its return value, registers the
     * return bean type with GenericJavaBeanDataControlManager, and finally registers the operation
     * under this bean's id.
     */
    protected void registerOperation(final MethodAccessorDefinition mad) {
        String opn = mad.getId();
        String obc = mad.getBeanClass();
        String rtn = mad.getType();
        JavaBeanDefinition obd = null;
        JavaBeanDefinition pbd = null;
        List pl = null;
        JavaBeanOperation op = null;
        AccessorAttributeDefinition aad = null;

        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            log(Level.FINE, "registerOperation", "Registering the {0} operation.", new Object[]{mad.getId()});
        }

        /*
         * See if there is a parameters structure associated with this operation.
         */
        aad = this.jbd.getAccessorAttributeDefinition(opn + "_parameters");

        /*
         * If we find the parameter structure, then derefence the parameters and
         * setup the operation.
         */
        if (aad != null) {
            // A parameter structure is found by naming convention: an operation "find" looks for
            // an accessor attribute "find_parameters", and that accessor's bean class describes
            // the parameters.
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                log(Level.FINEST, "registerOperation", "Operation {0} uses dereference parameters.",
                    new Object[]{opn});
            }

            pbd = this.mdfm.getJavaBeanDefinitionByName(aad.getBeanClass());
            op = createOperation(opn, pbd);
        }
        /*
         * Otherwise, go with the inlined parameters.
         */
        else {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                log(Level.FINEST, "registerOperation", "Operation {0} uses inline parameters.",
                    new Object[]{opn});
            }

            pl = mad.getParameterInfoDefinitions();
            op = createOperation(opn, pl);
        }

        /*
         * If we have no operation, then flag this as an error.
         */
        if (op == null) {
            // Returning here skips both the return-type registration and the operation
            // registration below.
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, VirtualJavaBeanObject.class, "registerOperation",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11014",
                                new Object[]{mad.getId()});
            }

            return;
        }

        // A null bean class on the method accessor means the result is a simple value, named by
        // the return node name and typed by the accessor's own type.
        if (obc == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                log(Level.FINEST, "registerOperation", "Operation {0} return type is a primitive.", new Object[]{opn});
            }

            op.setReturnPropertyName(mad.getReturnNodeName());
            op.setReturnType(mad.getType());
            op.setReturnIsPrimitive(true);

            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                log(Level.FINEST, "registerOperation", "Operation {0} return type is {1}", new Object[]{opn, rtn});
            }
        } else {
            List lst = null;

            obd = this.mdfm.getJavaBeanDefinitionByName(obc);

            lst = obd.getAccessorAttributeDefinitions();

            // A return bean must wrap its result in exactly one accessor attribute, whose id and
            // bean class become the return property name and type. With any other count the error
            // is logged and registration continues with the return fields unset.
            if (lst.size() == 1) {
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    log(Level.FINEST, "registerOperation", "Operation {0} return type is a dereferenced type",
                        new Object[]{opn});
                }

                aad = new AccessorAttributeDefinition((XmlAnyDefinition) lst.get(0));

                op.setReturnPropertyName(aad.getId());
                op.setReturnType(aad.getBeanClass());
                op.setReturnIsPrimitive(false);
            } else {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, VirtualJavaBeanObject.class, "registerOperation",
                                    "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11014",
                                    new Object[]{opn});
                }
            }
        }

        /*
         * If we have a return type, then register it so that it can be used.
         */
        if (obd != null) {
            // A full bean object for the return type is built each time an operation returning it
            // is registered, and is added under its bean class name. The operation is then
            // registered with the current feature context's operation delegate manager, keyed by
            // this bean's id and the operation's name.
            JavaBeanObject jbo = new VirtualJavaBeanObject(obd.getPackage(), obd.getId(), obd);

            GenericJavaBeanDataControlManager.addJavaBeanObject(obd.getBeanClass(), jbo);
        }

        /*
         * Add the new operation
         */
        ((EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext()).getOperationDelegateManager()
                                                                         .register(this.jbd.getId(), op.getOperation(),
                                                                                   op);

        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            log(Level.FINE, "registerOperation", "Registering the {0} operation complete.", new Object[]{mad.getId()});
        }
    }

    // delegate implementations to gtImpl
    public int getAttributeCount() {
        return this.gtImpl.getAttributeCount();
    }

    public int getAttributeInfoCount() {
        return this.gtImpl.getAttributeInfoCount();
    }

    public Object getAttribute(final int i) {
        // Index order is that of the backing store, which getAttributeInfo(int) shares.
        return this.gtImpl.getAttribute(i);
    }

    /**
     * With a fractionDigits custom property of "0", returns the value as a
     * BigInteger; otherwise returns the value unchanged.
     * 
     * @param value decimal to be converted
     * @param cpd custom property definitions associated with the value
     * @return the converted value
     */
    private Object coerceType(BigDecimal value, CustomPropertiesDefinition cpd) {
        // toBigInteger drops the fraction without rounding: 12.7 gives 12 and -12.7 gives -12. Any
        // other fractionDigits value, or none, returns the BigDecimal itself.
        Object o = value;

        if (cpd != null) {
            PropertyDefinition fd = cpd.getPropertyDefinition("fractionDigits");
            if (fd != null && "0".equals(fd.getValue())) {
                o = value.toBigInteger();
            }
        }

        return o;
    }

    /**
     * Formats the date as an ISO 8601 string, using the type custom property
     * (dateTime, date or time) when present.
     * 
     * @param value date to be converted
     * @param cpd custom property definitions associated with the value
     * @return the formatted string
     */
    private Object coerceType(Date value, CustomPropertiesDefinition cpd) {
        Object o = value;

        // The type property's value selects the ISO 8601 variant. With no custom properties or no
        // type property, the default format is used.
        if (cpd != null) {
            PropertyDefinition pd = cpd.getPropertyDefinition("type");
            if (pd != null) {
                o = ISO8601DateTimeUtil.format(value, pd.getValue());
            } else {
                o = ISO8601DateTimeUtil.format(value);
            }
        } else {
            o = ISO8601DateTimeUtil.format(value);
        }

        return o;
    }

    /**
     * With type=hexBinary, returns the bytes as space separated hex values;
     * otherwise returns an empty string.
     * 
     * @param value bytes to be converted
     * @param cpd custom property definitions associated with the value
     * @return the converted string
     */
    private Object coerceType(Byte[] value, CustomPropertiesDefinition cpd) {
        String o = "";

        if (cpd != null) {
            PropertyDefinition pd = cpd.getPropertyDefinition("type");
            if (pd != null && "hexBinary".equalsIgnoreCase(pd.getValue())) {
                // Integer.toHexString works on the sign-extended int with no padding, so {5, 127,
                // -1} gives "5 7f ffffffff " with a trailing space.
                StringBuilder sb = new StringBuilder(value.length);
                for (int i = 0; i < value.length; i++) {
                    sb.append(Integer.toHexString(value[i].intValue()));
                    sb.append(" ");
                }
                o = sb.toString();
            }
        }

        return o;
    }

    /**
     * Returns the value as a string; with type=base64Binary, the string is
     * Base64 decoded and returned as a space separated list of bytes.
     */
    private Object coerceType(Object value, CustomPropertiesDefinition cpd) {
        Object o = value;

        // The value is converted to a string before the type check, so every value reaching this
        // overload comes back as a String; for example, Integer 5 becomes "5".
        o = o.toString();
        
        if (cpd != null) {
            PropertyDefinition pd = cpd.getPropertyDefinition("type");
            if (pd != null && "base64Binary".equalsIgnoreCase(pd.getValue())) {
                // getBytes("UTF8") can throw UnsupportedEncodingException, an IOException, and the
                // decoder throws IllegalArgumentException on malformed Base64. In either case o
                // keeps the plain string.
                try {
                    byte[] decoded = Base64.getDecoder().decode(o.toString().getBytes("UTF8"));
                    StringBuilder sb = new StringBuilder(decoded.length);
                    for (int i = 0; i < decoded.length; i++) {
                        // Bytes are appended as signed decimals, each followed by a space, so a
                        // byte 0xFF appears as "-1 ".
                        sb.append(decoded[i]);
                        sb.append(" ");
                    }
                    o = sb.toString();
                } catch (IOException | IllegalArgumentException ioe) {
                    // did our best to decode, pass thru
                }
            }
        }

        return o;
    }
    
    /**
     * Converts the value according to the attribute's custom properties;
     * only the JSON format is handled.
     */
    private Object _formatAttribute(String attrName, Object value, String format) {

        // Coercion applies only for the "JSON" format, and only to non-null values that are not
        // GenericType instances and whose attribute definition has custom properties. Every other
        // case returns the value unchanged, including when jbd is null.
        if ("JSON".equals(format) && !(value instanceof GenericType) && value != null) {
            AttributeDefinition ad = (jbd != null) ? jbd.getAttributeDefinition(attrName) : null;
            CustomPropertiesDefinition cpd = (ad != null) ? ad.getCustomPropertiesDefinition() : null;
            if (cpd != null) {
                // The overload is chosen by these instanceof tests, not by the static type. Date
                // here is java.sql.Date, so a java.util.Date of another class falls through to the
                // Object branch and becomes its toString text.
                if (value instanceof BigDecimal) {
                    value = coerceType((BigDecimal) value, cpd);
                } else if (value instanceof Date) {
                    value = coerceType((Date) value, cpd);
                } else if (value instanceof Byte[]) {
                    value = coerceType((Byte[]) value, cpd);
                } else {
                    value = coerceType(value, cpd);
                }
            }
        }

        return value;
    }

    public Object getAttribute(final int i, final String format) {
        // The name comes from the info at the same index so that _formatAttribute can look up that
        // attribute's custom properties.
        Object value = getAttribute(i);
        AttributeInfo ai = getAttributeInfo(i);
        String name = ai.getName();

        return _formatAttribute(name, value, format);
    }

    public Object getAttribute(final String name) {
        return this.gtImpl.getAttribute(name);
    }

    public Object getAttribute(final String name, final int index) {
        return this.gtImpl.getAttribute(name, index);
    }

    public Object getAttribute(final String namespace, final String name) {
        return this.gtImpl.getAttribute(namespace, name);
    }

    public int getAttributeCount(final String name) {
        return this.gtImpl.getAttributeCount(name);
    }

    public AttributeInfo getAttributeInfo(final int i) {
        return this.gtImpl.getAttributeInfo(i);
    }

    public AttributeInfo getAttributeInfo(final String name) {
        return this.gtImpl.getAttributeInfo(name);
    }

    public Class getAttributeType(final String name) {
        return this.gtImpl.getAttributeType(name);
    }

    public boolean isDeferred() {
        return this.gtImpl.isDeferred();
    }

    public boolean isModified() {
        return this.gtImpl.isModified();
    }

    public void setAttributeModified(final String name) {
        this.gtImpl.setAttributeModified(name);
    }

    public void restoreDefaults() {
        this.gtImpl.restoreDefaults();
    }

    public boolean isUpdateable(final String name) {
        return this.gtImpl.isUpdateable(name);
    }

    public String getNamespace() {
        // Namespace, name and type come from the definition, not from the namespace and name that
        // were given to gtImpl.
        return this.jbd.getPackage();
    }

    public String getName() {
        return this.jbd.getId();
    }

    public String getType() {
        return this.jbd.getBeanClass();
    }

    public GenericType getParent() {
        return this.gtImpl.getParent();
    }

    public boolean isAttributeCollection(final String name) {
        // Only accessor attributes can report a collection; plain attributes and unknown names
        // give false.
        AccessorAttributeDefinition accessorDef = jbd.getAccessorAttributeDefinition(name);
        if (accessorDef == null) {
            return false;
        }
        
        return accessorDef.isCollection();
    }

    public boolean isComplexType() {
        return this.gtImpl.isComplexType();
    }

    public void copy(final GenericType gt, final boolean shallow) {
        this.gtImpl.copy(gt, shallow);
    }

    public GenericType copy() {
        // The new object is built from the same definition, which reruns registration and nested
        // accessor construction. This object's store is then deep-copied (shallow false) into it.
        VirtualJavaBeanObject o = new VirtualJavaBeanObject(this.getNamespace(), this.getName(), this.jbd, this.getType());
        o.getGenericVirtualType().copy(this.getGenericVirtualType(), false);
        return (GenericType) o;
    }

    public void setAttribute(final String name, final Object value) {
        this.gtImpl.setAttribute(name, value);
    }

    public void setParent(final GenericType parent) {
        this.gtImpl.setParent(parent);
    }

    public void defineAttribute(final String namespace, final String name, final Class klass, final Object value) {
        this.gtImpl.defineAttribute(namespace, name, klass, value);
    }

    public int addChildren(final String accessorName, final List children) {
        return this.gtImpl.addChildren(accessorName, children);
    }

    public Object insertChild(final String accessorName, final int index, final Object child) {
        return this.gtImpl.insertChild(accessorName, index, child);
    }

    public Object removeChild(final String accessorName, final int index) {
        return this.gtImpl.removeChild(accessorName, index);
    }

    public int indexOfChild(final String accessorName, final Object child) {
        return this.gtImpl.indexOfChild(accessorName, child);
    }

    public String toXML(final String rootNodeName) {
        return toXML(rootNodeName, null);
    }

    /**
     * Builds the XML by string concatenation. The root element takes XML attributes from keys that
     * isNodeAttribute accepts, child elements from other keys, nested bean objects through their
     * own toXML without a namespace, and "_text" as raw text content. Values are first formatted
     * as for JSON and then escaped. Example: root "item" with an attribute id "7" (no leaf hint)
     * and a leaf-hinted name "a&b" gives <item id="7"><name>a&amp;b</name></item>.
     */
    public String toXML(final String rootNodeName, final String namespace) {
        String xmlStr = "<" + rootNodeName;
        String attrValue = "";
        String strValue = "";
        String key = "";
        if (namespace != null) {
            //add namespace
            xmlStr += " xmlns=\"" + namespace + "\"";
        }

        //attribute and accessor names in definition order
        List keys = _getKeysInJBDOrder();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            key = (String) it.next();
            int attrCount = getAttributeCount(key);
            // A key can hold several values, and each occurrence index is written as its own
            // entry.
            for (int i = 0; i < attrCount; i++) {
                Object value = getAttribute(key, i);
                value = _formatAttribute(key, value, "JSON");
                // minOccurs stays 1 when no child definition is found, so such a key is always
                // written, even as an empty element.
                int minOccursValue = 1;
                XmlAnyDefinition nodeDef = RestGenericType.getChildDefinition(this.getDefinition(), key);
                if (null != nodeDef) {
                    minOccursValue = nodeDef.getMinOccursCustomPropertyValue();
                }
                // Optional nodes (minOccurs 0) are skipped when null or empty
                if (minOccursValue != 0 || (value != null &&
                                            !(value instanceof String && Utility.isEmpty((String) value)) &&
                                            !((value instanceof VirtualJavaBeanObject) &&
                                              isVirtualJavaBeanObjectCompletelyNull((VirtualJavaBeanObject) value)))) {
                    // A nested object becomes an element named by the key; its content follows the
                    // same rules.
                    if (value instanceof VirtualJavaBeanObject) {
                        strValue += ((VirtualJavaBeanObject) value).toXML(key);
                    } else {
                        if (null == value) {
                            //if null, set the node to an empty string
                            value = "";
                        } else {
                            //cast value to string and escape the markup characters
                            value = escapeXml(value.toString());
                        }
                        // Branch order decides the output: "_text" first, then XML attribute, then
                        // element. An empty value therefore yields key="" for an attribute and
                        // <key/> for an element.
                        if (key.equals("_text")) {
                            //append the value for the text node
                            strValue += value;
                        } else if (isNodeAttribute(key)) {
                            //append the attribute
                            attrValue += " " + key + "=\"" + value + "\"";
                        } else if (Utility.isEmpty((String) value)) {
                            //append an empty tag if the key does not have a value
                            strValue += "<" + key + "/>";
                        } else {
                            //append the normal xml node types
                            strValue += "<" + key + ">" + value + "</" + key + ">";
                        }
                    }
                }
            }
        }
        //finish the parent tag with the appended attributes
        xmlStr += attrValue;
        // The root is self-closed when no child or text content was produced, even if XML
        // attributes were added, e.g. <item id="7"/>.
        if (Utility.isEmpty(strValue)) {
            xmlStr += "/>";
        } else {
            //finish the tag if it has children nodes or a text value
            xmlStr += ">" + strValue + "</" + rootNodeName + ">";
        }
        return xmlStr;
    }

    public boolean hasMoreChildren(final String name) {
        return this.gtImpl.hasMoreChildren(name);
    }

    /**
     * Each character is checked once, so an '&' already in the input is escaped again: "a<b &
     * \"c\"" gives "a&lt;b &amp; &quot;c&quot;".
     */
    private static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // Both quote kinds are escaped because toXML places values inside double-quoted
                // attribute values as well as element content.
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void setHasMoreChildren(final String name, final boolean hasMore) {
        this.gtImpl.setHasMoreChildren(name, hasMore);
    }

    /**
     * Return back if the VirtualJavaBeanObject is completely null
     * @param virtualJBO
     * @return true if every attribute is null or empty
     */
    private boolean isVirtualJavaBeanObjectCompletelyNull(VirtualJavaBeanObject virtualJBO) {
        // Recurses into nested bean objects and stops at the first non-empty value; a null
        // argument counts as completely null. Example: values null, "" and a nested object holding
        // only nulls give true. Adding an Integer 0 gives false, since any non-null non-string
        // counts.
        boolean ret = true;
        Object attr;

        if (null != virtualJBO) {
            int attrCount = virtualJBO.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                attr = virtualJBO.getAttribute(i);
                if (attr instanceof VirtualJavaBeanObject) {
                    ret = isVirtualJavaBeanObjectCompletelyNull((VirtualJavaBeanObject) attr);
                } else if (attr instanceof String) {
                    if (!Utility.isEmpty((String) attr)) {
                        ret = false;
                    }
                } else if (null != attr) {
                    ret = false;
                }
                if (!ret) {
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * This method checks to see if the attrName needs to be converted to an node
     * attribute.
     * @param attrName
     * @return true if the attribute has no leaf element hint
     */
    private boolean isNodeAttribute(String attrName) {
        // Names with no attribute definition return false and are written as elements. A defined
        // attribute becomes an XML attribute unless it carries the leaf element hint, whatever the
        // hint's value.
        boolean isAttribute = false;
        AttributeDefinition ad = this.jbd.getAttributeDefinition(attrName);
        if (ad != null) {
            String leafElement = ad.getCustomPropertyValue(LEAFELEMENT_HINT);
            if (null == leafElement) {
                isAttribute = true;
            }
        }
        return isAttribute;
    }

    /**
     * Create a list of attribute names and children names in
     * Java Bean Definition order.
     * @return a List of attribute/children names 
     */
    private List _getKeysInJBDOrder() {

        // Attribute children are named by their "Name" attribute and AccessorAttribute children by
        // "id". Other element types and blank names are skipped, and duplicates are kept.
        // Attributes hidden by IsVisible are still listed.
        List list = new ArrayList();
        Iterator it = jbd.getChildren().iterator();
        while (it.hasNext()) {
            XmlAnyDefinition any = (XmlAnyDefinition) it.next();
            String elementName = any.getElementName();
            if (Utility.isEmpty(elementName)) {
                continue;
            }
            String attrName;
            if (elementName.equals("Attribute")) {
                attrName = "Name";
            } else if (elementName.equals("AccessorAttribute")) {
                attrName = "id";
            } else {
                // other element types are skipped
                continue;
            }
            String name = (String) any.getAttributeValue(attrName);
            if (Utility.isEmpty(name)) {
                continue;
            }
            list.add(name);
        }
        return list;
    }
}
