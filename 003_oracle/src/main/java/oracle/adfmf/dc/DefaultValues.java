/*
 * Loads per-class metadata from an XML resource at persdef/<class path>.xml and keeps it in maps
 * held by the EmbeddedFeatureContext singleton, keyed by class name. getDefaults and
 * getClassValidators are the entry points. Each returns the cached map, or creates one, stores it,
 * then fills it by parsing the resource through addDefaults or addValidators. Parsing defaults
 * also records the class's key attribute, so getKeyAttribute only returns a value once getDefaults
 * has run for that class. getDefaultValue and getAttributeValidators read single attributes from
 * the maps those entry points return.
 */
package oracle.adfmf.dc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Reads the default values and the key attribute of a view object's attributes
 * from its persdef XML resource and caches them per class in the
 * EmbeddedFeatureContext.
 * 
 * The list of attached validators can be also retrieved.
 */
public class DefaultValues
{
    /**
     * Wraps the raw text of a TransientExpression element so it can be stored in the defaults map
     * without being evaluated, and so getDefaultValue can tell it apart from a plain default
     * value.
     */
    static class TransientExpression
    {
        final String value;

        TransientExpression(String value)
        {
            this.value = value;
        }
    }
    /**
     * Root folder of the resources; the dots in the class name become path separators under it.
     */
    private static final String PERSDEF= "persdef";
        private static final String PDEF_VIEW_OBJECT = "PDefViewObject";
        
            private static final String PDEF_ATTRIBUTE = "PDefAttribute";
                private static final String NAME = "Name";
                private static final String DEFAULT_VALUE = "DefaultValue";
                private static final String TRANSIENT_EXPRESSION = "TransientExpression";
                private static final String PRIMARYKEY_ATTRIBUTE = "PrimaryKey";
                /**
                 * Passed as the name to getChildDefinitions when addValidators collects an
                 * attribute's validators.
                 */
                private static final String VALIDATION= "validation:";
    /**
     * Only static methods are offered, so no instances are made.
     */
    private DefaultValues()
    {
    }

    public static Map getDefaults(String className)
    {
        Map defaultValues = EmbeddedFeatureContext.getInstance().getDefaultValuesMap();

        // A hit returns the map already built for this class, with no reparsing.
        Map values = (Map) defaultValues.get(className);

        if (values != null)
            return values;

        values = new HashMap<String, Object>();

        // The map is registered before it is filled, so every later call for this class gets this
        // same instance.
        defaultValues.put(className, values);

        // Fills the map in place and may also set this class's entry in the key attributes map.
        addDefaults(className, values);

        return values;
    }
    
    public static String getKeyAttribute(String className)
    {
        Map keyAttributes= EmbeddedFeatureContext.getInstance().getKeyAttributesMap();

        // Nothing here parses the resource. The entry exists only after addDefaults has seen a
        // PrimaryKey value of true for this class, so call getDefaults first; otherwise null is
        // returned.
        return (String) keyAttributes.get(className);    
    }

    public static Map getClassValidators(String className)
    {
        Map classValidators = EmbeddedFeatureContext.getInstance().getClassValidatorsMap();

        Map values = (Map) classValidators.get(className);

        if (values != null)
            return values;

        values = new HashMap<String, Object>();

        // Registered before it is filled, as in getDefaults.
        classValidators.put(className, values);

        addValidators(className, values);

        return values;
    }
    
    public static Object getDefaultValue(Map defaultValues, String attrName)
    {
            // A null map yields null, and an attribute absent from the map also yields null
            // through get.
            if (defaultValues== null)
            {
                return null;
            }
            
            Object value = defaultValues.get(attrName);

            // A transient expression is kept as text only, so asking for its value raises an
            // AdfException carrying the expression text instead of returning a value.
            if (value instanceof TransientExpression)
            {
                TransientExpression transExpr = (TransientExpression) value;

                // Transient expressions cannot be evaluated here
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11103", new Object[]{transExpr.value});
            }

            return value;
        
    }
    
    public static List getAttributeValidators(Map classValidators, String attrName)
    {
            if (classValidators== null)
            {
                return null;
            }
            
            // Lists are stored only when non-empty, so null here means the attribute has no
            // validators or is unknown.
            List validators= (List)classValidators.get(attrName);
            
            return validators;
    }
    private static void addDefaults(String className, Map values)
    {
        //Constructs the PDef Resource Path, Ex:persdef/com/acme/model/employee/Employees.xml
        String location= PERSDEF + "/" + className.replace('.', '/') + ".xml";

        // Any exception raised after loading, including an AdfException, is wrapped in a new
        // AdfException naming the resource location and the cause's message.
        try
        {
            XmlAnyDefinition pdefViewObjXmlAny= null;
            // Only a failure while loading the resource is swallowed here; errors later in parsing
            // fall to the outer catch.
            try
            {
                pdefViewObjXmlAny = XmlAnyDefinition.loadXmlFromLocation(location,
                                                                         PDEF_VIEW_OBJECT);
            }
            catch (AdfException oAdfEx)
            {
                // A missing or unreadable resource means there are no defaults
                pdefViewObjXmlAny= null;
            }

            if (null == pdefViewObjXmlAny)
            {
                return;
            }

            /////////////////
            // Process PDefAttribute element and add names and their DefaultValue to map's values.
            /////////////////
            List pdefAttrChildren= pdefViewObjXmlAny.getChildDefinitions(PDEF_ATTRIBUTE);
            
            // A view object with no PDefAttribute children leaves the map empty.
            if (pdefAttrChildren.isEmpty())
            {
                return;
            }
            
            String name;

            Object primaryKey, defaultValue;
            
            String transientExprValue;
            
            XmlAnyDefinition pdefAttrXmlAny;
            
            Iterator it= pdefAttrChildren.iterator();
            
            while (it.hasNext())
            {
                pdefAttrXmlAny= (XmlAnyDefinition)it.next();
                
                name= (String) pdefAttrXmlAny.getAttributeValue(NAME);
                
                // Attributes without a Name cannot be keyed and are skipped.
                if (Utility.isEmpty(name))
                {
                    continue;
                }

                //Check if it is PrimaryKey Attribute and overwrite any key attribute
                //already registered for the class.
                primaryKey= pdefAttrXmlAny.getAttributeValue(PRIMARYKEY_ATTRIBUTE);
                
                // The match is on the exact string true, so True or TRUE does not mark a key. If
                // several attributes are marked, the last one read wins.
                if (null != primaryKey && "true".equals(primaryKey))
                {
                    EmbeddedFeatureContext.getInstance().getKeyAttributesMap().put(className, name);
                }


                //Processing DefaultValue, If exists
                defaultValue = pdefAttrXmlAny.getAttributeValue(DEFAULT_VALUE);
                
                // A DefaultValue takes precedence, so any TransientExpression child of the same
                // attribute is not read. For example, an attribute with DefaultValue 0 and a
                // TransientExpression maps to 0.
                if (null != defaultValue)
                {
                    values.put(name, defaultValue);
                    
                    continue;
                }
                
                XmlAnyDefinition transientExpression = pdefAttrXmlAny.getChildDefinition(TRANSIENT_EXPRESSION);

                if (null != transientExpression)
                {
                    transientExprValue = transientExpression.getText();

                    // Empty expression text is ignored. The attribute is then left out of the map,
                    // so getDefaultValue returns null for it.
                    if (!Utility.isEmpty(transientExprValue))
                    {
                        values.put(name, new TransientExpression(transientExprValue));
                        
                        continue;
                    }
                }

            }
        }
        catch (Exception ex)
        {
            //Wrap any Exception
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11086", new Object[]{location, ex.getMessage()});
        }
    }
    
    
    
    private static void addValidators(String className, Map classValidators)
    {
        //Constructs the PDef Resource Path, Ex:persdef/com/acme/model/employee/Employees.xml
        String location= PERSDEF + "/" + className.replace('.', '/') + ".xml";

        // As in addDefaults, later failures are wrapped in an AdfException naming the location and
        // the cause's message.
        try
        {
            XmlAnyDefinition pdefViewObjXmlAny= null;
            try
            {
                pdefViewObjXmlAny = XmlAnyDefinition.loadXmlFromLocation(location,
                                                                         PDEF_VIEW_OBJECT);
            }
            catch (AdfException oAdfEx)
            {
                // A missing or unreadable resource means there are no validators
                pdefViewObjXmlAny= null;
            }

            if (null == pdefViewObjXmlAny)
            {
                return;
            }

            /////////////////
            // Process PDefAttribute element and add names and their Validators to map's values.
            /////////////////
            List pdefAttrChildren= pdefViewObjXmlAny.getChildDefinitions(PDEF_ATTRIBUTE);
            
            if (pdefAttrChildren.isEmpty())
            {
                return;
            }
            
            String name;

            XmlAnyDefinition pdefAttrXmlAny;
            
            Iterator it= pdefAttrChildren.iterator();
            
            while (it.hasNext())
            {
                pdefAttrXmlAny= (XmlAnyDefinition)it.next();
                
                name= (String) pdefAttrXmlAny.getAttributeValue(NAME);
                
                // Unnamed attributes are skipped, as in addDefaults.
                if (Utility.isEmpty(name))
                {
                   continue;
                }

                List attributeValidators= pdefAttrXmlAny.getChildDefinitions(VALIDATION, 1);
                
                // The returned list is stored as is under the attribute name, and only when it has
                // at least one entry.
                if (attributeValidators.size() > 0)
                {
                    classValidators.put(name, attributeValidators);
                }
            }
        }
        catch (Exception ex)
        {
            //Wrap any Exception
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11104", new Object[]{location, ex.getMessage()});
        }
    }

}
