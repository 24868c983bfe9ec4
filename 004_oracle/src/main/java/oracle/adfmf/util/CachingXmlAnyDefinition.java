/*
 * Extends XmlAnyDefinition so that each added child first passes through the subclass's
 * createTargetChild. It also keeps a map of lookup maps, one per name and attribute, that
 * subclasses fill through getCachedChildren. Built from another caching definition, it shares that
 * definition's cache; built from any other definition, it re-adds each old child so that each one
 * is converted.
 */
package oracle.adfmf.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

abstract public class CachingXmlAnyDefinition extends XmlAnyDefinition
{
	protected CachingXmlAnyDefinition(XmlAnyDefinition any,
		String[] attributes,
		String[] children)
	{
		super(any, attributes, children);
		
		if (any instanceof CachingXmlAnyDefinition)
		{
			// The same map object is shared, so entries cached through either definition are
			// visible to both.
			cachedChildren = ((CachingXmlAnyDefinition)any).cachedChildren;
		}
		else 
		{
			// replace parents children with new objects:
			List oldChildren = this.children;
			this.children = new ArrayList();
			for (Iterator it = oldChildren.iterator(); it.hasNext();)
			{
				XmlAnyDefinition child = (XmlAnyDefinition)it.next();
				addChild(child);
			}
		}
	}
	
  abstract protected XmlAnyDefinition createTargetChild(XmlAnyDefinition child);
  
	protected Map getCachedChildren(String name, String attr)
	{
		String lowerName = Utility.toLowerCase(name);
		String lowerAttr = Utility.toLowerCase(attr);
		String key = lowerName + "." + lowerAttr;
		
		Map cache = (Map)cachedChildren.get(key);
		// A missing map is created empty and stored, so later calls with the same key return the
		// instance the caller filled.
		if (cache == null)
		{
			cache = new HashMap();
			cachedChildren.put(key,cache);
		}
		return cache;
	}
	
	@Override
	public void addChild(XmlAnyDefinition child)
	{
		super.addChild(createTargetChild(child));
	}

	private Map cachedChildren = new HashMap();
}
