package oracle.adfmf.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.util.logging.Trace;

/** A Generic Virtual Type provides a virtual definition of attributes.
 * Users should override {@linkplain #attemptToGetAttribute(String) attemptToGetAttribute}
 * to provide dynamic values for attributes whose names cannot be predicted in advance.
 *
 */
public class GenericVirtualType implements GenericType
{

    /**
     * Placeholder instance instances of GenericVirtualType. 
     */
    public static final GenericVirtualType PLACEHOLDER_INSTANCE = 
        new GenericVirtualType();
    
    /**
     * Marker instance instances of GenericVirtualType. 
     */
    public static final GenericVirtualType PROVIDER_NEEDS_REFRESH = 
        new GenericVirtualType();
    
    /**
     * Null means this type has no refresh time of its own, and getLastCacheRefreshTime then asks
     * the parent chain.
     */
    private Date lastRefreshTime;
    
    /**
     * Default Generic Virtual Type.  This constructor should be used
     * in derived classes to create a form of object.
     */
    public GenericVirtualType()
    {
        // _attrInfos and _attributes are parallel lists: entry i of one describes entry i of the
        // other. Every add, insert and remove below touches both at the same index. Index lookups
        // check bounds against _attributes only, so the two lists must stay the same length.
        _attrInfos = new ArrayList<AttributeInfo>();
        _attributes = new ArrayList<Object>();
    }
    
    /**
     * GenericVirtualType primarily wraps the concept of having a variable
     * number of attributes whose names are known, but whose values are 
     * unavailable until they're asked for.
     * 
     * @param namespace Namespace
     * @param name Name
     */
    public GenericVirtualType(String namespace, String name)
    {
        this();
        _namespace = namespace;
        _name = name;
        
        // Nothing has been defined yet, so toString() returns an empty string here.
        if (Utility.FrameworkLogger.isLoggable(Level.FINER))
        {
            log(Level.FINER, "GenericVirtualType", "Creating {0}", new Object[] {toString()});
        }
    }
    
    /**
     * Use this method to define attributes for the implementation of
     * this generic type.  The attribute is defined by the namespace and
     * attribute name, and by assigning an attribute type class for it.
     * 
     * @param namespace The namespace of the attribute
     * @param name The name of the attribute
     * @param klass The Java class associated with the Java representation.
     */
    public void defineAttribute(String namespace, String name, Class klass)
    {
        defineAttribute(namespace, name, klass, null);
    }
    
    /**
     * Use this method to define attributes for the implementation of
     * this generic type.  The attribute is defined by the namespace and
     * attribute name, and by assigning an attribute type class for it.
     * And set the default value for the attribute.
     * 
     * @param namespace The namespace of the attribute
     * @param name The name of the attribute
     * @param klass The Java class associated with the Java representation.
     * @param value The default value for the attribute.
     */
    public void defineAttribute(String namespace, String name, Class klass,
                                Object value)
    {
        // An index of -1 appends the attribute at the end.
        defineAttributeAt(namespace, name, klass, value, -1);
    }
    
    /**
     * Use this method to define attributes for the implementation of
     * this generic type at a specified index.  The attribute is defined by 
     * the namespace and attribute name, and by assigning an attribute type 
     * class for it. And set the default value for the attribute.
     * 
     * @param namespace The namespace of the attribute
     * @param name The name of the attribute
     * @param klass The Java class associated with the Java representation.
     * @param value The default value for the attribute.
     * @param index  -1 to indicate to add the attribute at the end of the list or
     *        0-based index of where to add the attribute.
     */
    protected void defineAttributeAt(String namespace, String name, 
		                             Class klass, Object value, int index)
    {
        AttributeInfo ai = new AttributeInfo();
        
		// A null namespace is stored as an empty string, so namespace lookups must pass "" rather
		// than null to match it.
		ai.setNamespace(namespace == null  ?  "" :  namespace);
        ai.setName(name);
        ai.setType(klass);
		
		if (Utility.FrameworkLogger.isLoggable(Level.FINER))
		{
		    log(Level.FINER, "defineAttribute", "Registering attribute: {0}, {1}", 
				new Object[] { ai.getNamespace(), ai.getName() });
		}

		// Negative or past-the-end indexes append, so no index throws here. The index counts over
		// all attributes, not only over those sharing a name.
		if (index <= -1  ||  index >= _attrInfos.size()) {
           _attrInfos.add(ai);
           _attributes.add(value);
		}
		else {
		   _attrInfos.add(index, ai);
		   _attributes.add(index, value);
		}
        
        // A GenericType value becomes a child of this type and marks it complex. A plain value
        // leaves _complex as it was.
        if (value instanceof GenericType)
        {
            ((GenericType) value).setParent(this);
            _complex = true;
        }
    }

    /** Defines an attribute for a type whose value is another type.  This
     * form of defining an attribute is assumed to specify a complex type
     * within the type.  The complex type's namespace and name are used to 
     * define the nested attribute.
     * 
     * @param value A GenericType representing the complex type being added
     * 
     * 
     */
    public void defineAttribute(GenericType value)
    {
        AttributeInfo ai = new AttributeInfo();
        
        ai.setNamespace(value.getNamespace());
        ai.setName(value.getName());
        ai.setType(GenericType.class);
        
        if (Utility.FrameworkLogger.isLoggable(Level.FINER))
        {
            log(Level.FINER, "defineAttribute", "Registering attribute: {0}, {1}", 
                new Object[] { ai.getNamespace(), ai.getName() });
        }
        
        // This form always appends and records the type as GenericType.class.
        _attrInfos.add(ai);
        _attributes.add(value);
        value.setParent(this);
        _complex = true;
    }
    
    /**
     * @return The number of attributes 
     */
    public int getAttributeCount()
    {
        return _attributes.size();
    }    
    
    /**
     * @return The number of attribute infos.
     */
    public int getAttributeInfoCount() {
        return _attrInfos.size();
    }
    
    /**
     * Gets the attribute at the specified index
     * @param i The 0-based index of the attribute
     * @return Attribute value
     */
    public Object getAttribute(int i)
    {
        Object v = null;
        
        // Out-of-range indexes return null rather than throwing.
        if (i >= 0  &&  i < getAttributeCount())
        {
            v = _attributes.get(i);
        }
        
        return v;
    }

    /**
     * Gets the attribute at the specified index in the given format.
     * @param i The 0-based index of the attribute
     * @param format The format
     * @return Attribute value
     */
    public Object getAttribute(int i, String format) {
        // format is not used; the value is returned as stored.
        return getAttribute(i);
    }
    
    /**
     * Gets the attribute by name
     * @param name The name of the attribute
     * @return The attribute value, or null if not found
     */
    public Object getAttribute(String name)
    {
        // Matching is on name only, is case-insensitive and ignores namespace. When names repeat,
        // the first match wins. A null name throws once any attribute exists.
        int size = _attrInfos.size();
        
        for (int i = 0; i < size; i++)
        {
            AttributeInfo ai = _attrInfos.get(i);
            if (name.equalsIgnoreCase(ai.getName()))
            {
                return _attributes.get(i);
            }
        }
        
        // An override of attemptToGetAttribute that returns true must actually define the
        // attribute. The lookup runs again and would otherwise recurse without end.
        if (attemptToGetAttribute(name))
        {
            return getAttribute(name);
        }
        else if (_emptyProviders.contains(name))
        {
            // A name whose last child was taken out by removeChild answers with getEmptyProvider()
            // instead of null, until children are added again.
            return getEmptyProvider();
        }
        
        return null;
    }
    
    /**
     * Gets the attribute by namespace and name
     * @param namespace The namespace of the attribute
     * @param name The name of the attribute
     * @return The attribute value, or null if not found
     */    
    public Object getAttribute(String namespace, String name)
    {
        int size = _attrInfos.size();
        
        for (int i = 0; i < size; i++)
        {
            AttributeInfo ai = _attrInfos.get(i);
            // Once any attribute exists, both namespace and name must be non-null. Both are
            // compared case-insensitively. Attributes defined with a null namespace match only "".
            if (namespace.equalsIgnoreCase(ai.getNamespace())  &&
                name.equalsIgnoreCase(ai.getName()))
            {
                return _attributes.get(i);
            }
        }
        
        if (attemptToGetAttribute(namespace, name))
        {
            return getAttribute(namespace, name);
        }
        
        return null;
    }

    /**
     * Gets the attribute by name, if the attribute has multiple values
     * @param name The name of the attribute 
     * @param index The index of the attribute value to return
     * @return The attribute value at index
     */
    public Object getAttribute(String name, int index)
    {
        // index counts only among attributes with this name. For example, with attributes named a,
        // b, a, getAttribute("a", 1) returns the third value.
        List collection = getAttributeCollection(name);
        if (index >= 0  &&  index < collection.size())
        {
            return collection.get(index);
        }
        return null;
    }

    /**
     * Get the number of attributes with the given name.
     * @param name The attribute name
     * @return The number of attributes with the given name.
     */
    public int getAttributeCount(String name) {
        int count = 0;
        
        for (AttributeInfo ai : _attrInfos)
        {
            if (name.equalsIgnoreCase(ai.getName()))
            {
                count++;
            }
        }
     
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
        {
            // {0} is the number of matches and {1} the total number of attributes.
            log(Level.FINEST, "getAttributeCount", "There were {0} {1} attributes with the name of {2}.", new Object[] {new Integer(count), new Integer(_attrInfos.size()),  name});
        }
        return count;
    }    

    /**
     * Gets the attribute info for the attribute
     * @param name The attribute name
     * @return The AttributeInfo whose name matches
     */
    public AttributeInfo getAttributeInfo(String name)
    {

        for (AttributeInfo ai : _attrInfos)
        {

            if (name.equalsIgnoreCase(ai.getName()))
            {
                return ai;
            }
        }       
        return null;
    }    
    
    /**
     * Gets the AttributeInfo at the specified index
     * @param i The 0-based index
     * @return AttributeInfo
     */
    public AttributeInfo getAttributeInfo(int i)
    {
        if (i >= 0  &&  i < getAttributeCount())
        {
            return _attrInfos.get(i);
        }
        
        return null;
    }
    
    /**
     * Gets the type of the attribute
     * @param name The name of the attribute
     * @return Class type of the attribute
     */
    public Class getAttributeType(String name)
    {
        AttributeInfo ai = getAttributeInfo(name);
        return (Class)(ai != null  ?  ai.getType() : null);
    }
    
    /**
     * Tells if a an attribute is updateable or not.
     * 
     * @param name The name of the attribute.
     * @return <code>true</code> if the attribute is updateable, or
     * <code>false</code> otherwise.
     */
    public boolean isUpdateable(String name)
    {
        return false;
    }
    
    /**
     * @return <code>true</code> if this generic type's data is deferred and
     *             populated later, or <code>false</code> if it is available
     *             currently.
     */
    public boolean isDeferred() {
        return false;
    }
    
    /**
     * @return <code>true</code> if any of the attributes have been modified,
     * or <code>false</code> otherwise. This is enabled when all calls to
     * setAttribute are used for all attributes. Otherwise the result should be
     * ignored.
     */
    public boolean isModified()
    {
        // Only this type's own flags are checked. Nested types report upward through
        // setAttributeModified; this method does not descend into them.
        for (AttributeInfo ai : _attrInfos)
        {
            if (ai.isModified())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Marks the named attribute as modified and propagates the modification
     * up to the parent.
     */
    public void setAttributeModified(String name)
    {
        // name must match a defined attribute; otherwise ai is null and the next line throws.
        AttributeInfo ai = getAttributeInfo(name);

        ai.setModified(true);

        GenericType parent = getParent();
        
        if (parent != null)
        {
            // The parent entry is looked up by this type's own name, case-insensitively.
            ai = parent.getAttributeInfo(_name);

            if (ai == null) {
                // if we don't have a direct mapping for the parent, try
                // and resolve this based on an attribute value that is
                // of the GenericType type.
                int attrCount = parent.getAttributeCount();
                // Fallback: find the parent slot holding a GenericType with the same name. Unlike
                // the other lookups, this comparison is case-sensitive.
                for (int i = 0; i < attrCount; i++) {
                    Object attr = parent.getAttribute(i);
                    if (attr instanceof GenericType) {
                        if (_name.equals(((GenericType)attr).getName())) {
                            ai = parent.getAttributeInfo(i);
                            break;
                        }
                    }
                }

                // if one is still not found, then discontinue following
                // the modified chain.
                if (ai == null) {
                    return;
                }
            }

            // A parent entry that is already marked ends the walk. Otherwise the mark travels on
            // toward the root.
            if (!(ai.isModified()))
            {
                parent.setAttributeModified(ai.getName());
            }
        }
    }
    
    /** {@inheritDoc} */    
    public void restoreDefaults()
    {
        // Attributes without a default value keep their current value. Deferred nested types are
        // not recursed into.
        int size = _attributes.size();
        for (int i = 0; i < size; i++)
        {
            AttributeInfo ai = getAttributeInfo(i);
            ai.setModified(false);
            
            if (ai.getDefaultValue() != null) {
                setAttribute(i, ai.getDefaultValue());
            }
            
            Object attr = getAttribute(i);
            if ((attr instanceof GenericType) && 
                (!((GenericType) attr).isDeferred())) {
                ((GenericType)attr).restoreDefaults();
            }
        }
    }
    
    /**
     * Gets the namespace for this type
     * @return Namespace URI
     */
    public String getNamespace()
    {
        return _namespace;
    }
    
    /**
     * Gets the name of this type
     * @return Name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Gets the type name 
     * @return The type name defined as class name
     */
    public String getType()
    {
        return getClass().getName();
    }
    
    /**
     * @return The data provider responsible for instantiating this instance
     *              of a generic type, or null if a data provider is not
     *              associated with this type.
     */
    public Object getDataProvider()
    {
        return this;
    }
    
    /**
     * Gets the parent of this instance. Only nested attributes will have
     * a parent.
     * @return Parent generic type
     */
    public GenericType getParent()
    {
        return _parent;
    }
    
    /**
     * Get the state of whether the type contains complex values as attributes
     * (meaning other generic types are attributes of this having 1 or more attributes on them).  
     * @return If this type contains complex attributes
     */
    public boolean isComplexType()
    {
        return _complex;
    }
    /**
     * Copy the other GenericType.
     * @param gt The type to copy
     * @param shallow Ignored; the attributes of the other type are always copied.
     */
    public void copy(GenericType gt, boolean shallow)
    {
        // Both branches end in the same full copy; shallow only reaches it through one more call.
        if (shallow)
        {
            copy(gt, false);
        }
        else
        {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            {
                log(Level.FINEST, "copy", "deep copy({0}, {1})", new Object[]{gt.getNamespace(), gt.getName()});
            }  
            
            _namespace = gt.getNamespace();
            _name = gt.getName();
            // Existing attributes are discarded before gt is read, so gt must not be this
            // instance, or the result is empty.
            _attributes.clear();
            _attrInfos.clear();
            
            int attrCount = gt.getAttributeCount();
            for (int attrIndex = 0; attrIndex < attrCount; attrIndex++)
            {
                AttributeInfo ai = gt.getAttributeInfo(attrIndex);
                Class klass = null;
                // Types that are not a Class are copied as null.
                if (ai.getType() instanceof Class)
                {
                    klass = (Class) ai.getType();
                }
                // The value object is shared, not copied. defineAttribute makes this copy the
                // parent of any GenericType value, taking it over from gt. Default values from
                // gt's infos are not carried over.
                defineAttribute(ai.getNamespace(), ai.getName(), klass, gt.getAttribute(attrIndex));
            }
        }
    }

    /** Make a copy, or a logical clone, of this object.  Nested children are cloned by reference. */
    public GenericType copy(){
        // The result is always a plain GenericVirtualType, so subclass overrides such as
        // attemptToGetAttribute do not apply to it.
        GenericVirtualType gvt = new GenericVirtualType();
        gvt.copy(this, false);
        return gvt;
    }

    /**
     * Sets the attribute
     * @param name The attribute name 
     * @param value The value to set
     */
    public void setAttribute(String name, Object value)
    {   
        int size = _attrInfos.size();

        for (int i = 0; i < size; i++)
        {
            AttributeInfo ai = _attrInfos.get(i);
            // There is no break: every attribute with this name, in any namespace, receives the
            // same value.
            if (name.equalsIgnoreCase(ai.getName()))
            {
                if (Utility.FrameworkLogger.isLoggable(Level.FINER))
                {
                    log(Level.FINER, "setAttribute", "Setting the {0}th attribute ({1}) to {2}",
                                        new Object[]{new Integer(i), name, value});
                }
                setAttributeValue(i, value);
            }
        }
    }
    
    /**
     * Sets the attribute value by namespace and name
     * @param namespace The attribute namespace
     * @param name The attribute name 
     * @param value The value to set
     */
    public void setAttribute(String namespace, String name, Object value)
    {   
        int size = _attrInfos.size();

        for (int i = 0; i < size; i++)
        {
            AttributeInfo ai = _attrInfos.get(i);
            // Every attribute matching both namespace and name receives the value.
            if (namespace.equalsIgnoreCase(ai.getNamespace())  &&
                name.equalsIgnoreCase(ai.getName()))
            {
                if (Utility.FrameworkLogger.isLoggable(Level.FINER))
                {
                    log(Level.FINER, "setAttribute", "Setting the {0}th attribute ({1}) to {2}",
                        new Object[]{new Integer(i), name, value});
                }
                setAttributeValue(i, value);
            }
        }
    }
    
    /**
     * Sets the attribute value by index
     * @param i The attribute index
     * @param value The attribute value
     */
    public void setAttribute(int i, Object value)
    {
        // Out-of-range indexes are ignored without error.
        if (i >= 0  &&  i < getAttributeCount())
        {
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            {
                log(Level.FINEST, "setAttribute", "Setting attribute #{0} of {1}.{2} to {3}", new Object[] {new Integer(i), _namespace, _name, value});
            }
            setAttributeValue(i, value);
        }
    } 

    /**
     * Returns a string description of the contents. Useful for trace logging.
     * @return A string description of the contents
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        int count = getAttributeCount();
        
        // A type with no attributes that is not complex prints as an empty string.
        if ((count > 0)  ||  _complex)
        {
            buffer.append("Generic Type: [").append(_namespace).append(", ").append(_name).append("]");
        }
        
        for (int i = 0; i < count; i++)
        {
            AttributeInfo ai = _attrInfos.get(i);
            buffer.append("\n  namespace = ").append(ai.getNamespace());
            buffer.append("    name = ").append(ai.getName());
            buffer.append("    value = ").append(_attributes.get(i));
        }
        
        return buffer.toString();
    }    
    
    /**
     * Sets the parent of this type.
     * @param parent The parent 
     */
    public void setParent(GenericType parent)
    {
        _parent = parent;
    }
    
    
    protected List<? extends Object> getAttributeCollection(String name)
    {
        // Names that Utility.isEmpty accepts yield an immutable empty list.
        if (Utility.isEmpty(name))
            return Collections.emptyList();
        
        // Values come in definition order. The list is new, so changing it does not change this
        // type.
        List<Object> collection = new ArrayList<Object>();
        int size = _attrInfos.size();
        
        for (int i = 0; i < size; i++)
        {
            AttributeInfo ai = _attrInfos.get(i);
            if (name.equalsIgnoreCase(ai.getName()))
            {
                collection.add(_attributes.get(i));
            }
        }  
        return collection;
    }
    
    protected List<AttributeInfo> getAttrInfoCollection(String name)
    {
        // Unlike getAttributeCollection, there is no empty check here, so name must be non-null
        // whenever attributes exist.
        List<AttributeInfo> collection = new ArrayList<AttributeInfo>();
        int size = _attrInfos.size();
        
        for (int i = 0; i < size; i++)
        {
            AttributeInfo ai = _attrInfos.get(i);
            if (name.equalsIgnoreCase(ai.getName()))
            {
                collection.add(_attrInfos.get(i));
            }
        }
        
        return collection;
    }

    /**
     * Used to log a message & method without specifying any params
     * @param level
     * @param method
     * @param msg
     */
    protected void log(Level level, String method, String msg)
    {
        log(level, method, msg, null);
    }

    protected void log(Level level, String method, String msg, Object[] params)
    {
        Trace.log(Utility.FrameworkLogger, level, getClass(), method, msg, params);
    }
    
    protected void log(Level level, String method, String bundleName, String key, Object[] params)
    {
        Trace.log(Utility.FrameworkLogger, level, getClass(), method, bundleName, key, params);
    }
    
    private void setAttributeValue(int i, Object value)
    {
        // Storing a GenericType value re-parents it to this type.
        if (value instanceof GenericType) 
        { 
            GenericType gt = (GenericType) value; 
            gt.setParent(this); 
            _complex = true; 
        }

        AttributeInfo ai = getAttributeInfo(i);
        // The attribute is marked modified, with propagation to the parent, before the value is
        // stored.
        setAttributeModified(ai.getName());
         
        _attributes.set(i, value);
    }

    /**
     * Add a collection of children, all of which must share the same attribute accessor
     * and attribute value (class) types.
     * @param accessorName
     * @param children
     * @return The number of children added to this object tree.
     */
    @Override
    public int addChildren(String accessorName, java.util.List<? extends GenericType> children) {
        int addedChildCount; 
        // addChildren, insertChild, removeChild and indexOfChild all lock this instance, so the
        // before and after counts are not mixed with those calls.
        synchronized(this){
            int preInsertCount = getAttributeCount(accessorName);
            for (GenericType child : children) {
                // Children are appended with a null type. The child's namespace is kept, but the
                // attribute name is the accessor, not the child's own name.
                defineAttribute(child.getNamespace(), accessorName, null, child);
            }
            // Now check how many children were added to verify that each one got inserted successfully.
            addedChildCount = getAttributeCount(accessorName) - preInsertCount;
            // Once a child exists, the accessor leaves the empty set, and
            // getAttribute(accessorName) stops falling back to getEmptyProvider().
            if (addedChildCount > 0) {
                if (_emptyProviders.contains(accessorName)) {
                    _emptyProviders.remove(accessorName);
                }
            }
        }
        return addedChildCount;
    }

    /**
     * Insert a child at the specified index.
     * @param accessorName
     * @param index
     * @param child
     * @return The child if it gets inserted successfully, otherwise <b>null</b> is returned.
     */
    @Override
    public Object insertChild(String accessorName, int index, Object child) {
        Object insertedChild;
        synchronized(this){
            int preInsertCount = getAttributeCount(accessorName);
            // index counts only among this accessor's children. Out-of-range
            // indexes append, and the null namespace is stored as "".
            defineAttributeAt(null, accessorName, null, child, attributeIndexOfChild(accessorName, index));
            int postInsertCount = getAttributeCount(accessorName);
            
            // Verify that the insertion was successful.
            if (postInsertCount > preInsertCount) {
                if (_emptyProviders.contains(accessorName)) {
                    _emptyProviders.remove(accessorName);
                }
                insertedChild = child;
            }
            else {
                insertedChild = null;
            }
        }
        return insertedChild;
    }

    /**
     * Remove the child at the specified index.
     * @param accessorName
     * @param index
     * @return The child if it is removed successfully, otherwise <b>null</b> is returned.
     */
    @Override
    public synchronized Object removeChild(String accessorName, int index) {
        Object removedChild = null;
        // Here index counts only among this accessor's children.
        List<? extends Object> listAttrs = getAttributeCollection(accessorName);
        int preRemovalCount = listAttrs.size();
         if (index >= 0 && index < preRemovalCount) {
             Object objToBeRemoved = listAttrs.get(index);
             int indexOfObjToBeRemoved = attributeIndexOfChild(accessorName, index);
             _attrInfos.remove(indexOfObjToBeRemoved);
             _attributes.remove(indexOfObjToBeRemoved);
             
             // Verify that the removal was successful.
             int postRemovalCount = getAttributeCount(accessorName);
             if (postRemovalCount < preRemovalCount) {
                 removedChild = objToBeRemoved;
                 // Removing the last child records the accessor as empty for getAttribute(String).
                 if (postRemovalCount == 0) {
                     _emptyProviders.add(accessorName);
                 }
             }
         }
         return removedChild;
     }

    /**
     * Index of the specified child.
     * @param accessorName
     * @param child
     * @return The 0-based index of the child, or -1 if not found.
     */    
    @Override
    public synchronized int indexOfChild(String accessorName, Object child) {
        // Children are compared by identity. Because the scan runs from the end, a child present
        // more than once yields its last position. Each getAttribute call rebuilds the collection,
        // so the scan is quadratic in the child count.
        for (int i = getAttributeCount(accessorName) - 1; i >= 0; --i) {
            Object p = getAttribute(accessorName, i);
            if (p == child) {
                return i;
            }
        }
        return -1;
    }    
    
    /**
     * Called when getAttribute(String name) is called to attempt to 
     * dynamically define an attribute using the attribute name, if valid.
     * @param name The name of the attribute
     * @return <code>true</code> if the attribute was defined, otherwise
     *  <code>false</code>.
     */
    protected boolean attemptToGetAttribute(String name)
    {
        // By default nothing is defined, so unknown names fall through to the empty-provider
        // check.
        return false;
    }

    /**
     * Called when getAttribute(String namespace, String name) is called to 
     * attempt to dynamically define an attribute using the attribute namespace 
     * and names, if valid.
     * @param namespace The name space of the attribute
     * @param name The name of the attribute
     * @return <code>true</code> if the attribute was defined, otherwise
     *      <code>false</code>.
     */
    protected boolean attemptToGetAttribute(String namespace, String name)
    {
        return false;
    }
    
    /**
     * May be overridden to provide a customized "empty" implementation of this GVT.
     * @return a provider with no attributes
     */
    protected GenericVirtualType getEmptyProvider()
    {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public Date getLastCacheRefreshTime() {
        // If no ancestor has a time either, the result is null.
        if (lastRefreshTime != null) {
            return lastRefreshTime;
        } else {
            GenericType parent = getParent();
            return (parent == null) ? null : parent.getLastCacheRefreshTime();
        }    
    }

    /** {@inheritDoc} */
    @Override
    public void setLastCacheRefreshTime(Date lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }


    /** {@inheritDoc} */
    @Override
    public boolean hasMoreChildren(String accessorName) {
        // Always false here; setHasMoreChildren does not change it.
        return false;
    }

    /** Does nothing in this implementation. */
    public void setHasMoreChildren(String accessorName, boolean moreChildren) {
    }

    private int attributeIndexOfChild(String accessorName, int index)
    {
        int seen = 0;
        int size = _attrInfos.size();
        for (int i = 0; i < size; i++)
        {
            if (accessorName.equalsIgnoreCase(_attrInfos.get(i).getName()) && seen++ == index)
            {
                return i;
            }
        }
        return -1;
    }

    private boolean _complex = false;
    private String _namespace = null;
    private String _name = null;
    private List<Object> _attributes = null;
    private List<AttributeInfo> _attrInfos = null;
    private GenericType _parent = null;
    private Set<String> _emptyProviders = new HashSet<String>();
}
