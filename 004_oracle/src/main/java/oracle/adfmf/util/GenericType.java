/*
 * Declares a generic data node read and written through attributes addressed by name, index or
 * namespace. The same node carries attribute metadata and modification tracking. It links to a
 * parent and exposes a data provider. It has typed child lists that can be added to, inserted
 * into, searched and removed from. Each child type also has its own more-children flag, and the
 * node as a whole has a cache refresh time.
 */
package oracle.adfmf.util;

import java.util.Date;
import java.util.List;

public interface GenericType
{
	public abstract int getAttributeCount();
	
	public abstract int getAttributeInfoCount();
	
	public abstract Object getAttribute(int index);

	public abstract Object getAttribute(int index, final String namespace);

	public abstract Object getAttribute(final String attributeName);

	public abstract Object getAttribute(final String attributeName, final String namespace);

	public abstract Object getAttribute(final String attributeName, final int index);
	
	/**
	 * Unlike getAttributeCount(), this takes an attribute name, and it pairs with
	 * getAttribute(String, int), which also takes a name and an index.
	 */
	public abstract int getAttributeCount(final String attributeName);

	public abstract AttributeInfo getAttributeInfo(final String attributeName);
	
	public abstract AttributeInfo getAttributeInfo(int attrIndex);
	
	public abstract Class getAttributeType(final String attributeName);
	
	public abstract boolean isUpdateable(final String attributeName);
	
	public abstract boolean isDeferred();

	/**
	 * Return true if the item is modified, else false.
	 *
	 * @return a boolean indicating if the item is modified
	 */
	public abstract boolean isModified();

	/**
	 * Set this attribute as modified.
	 *
	 * @param attributeName the name of the attribute
	 */
	public abstract void setAttributeModified(final String attributeName);

	/**
	 * Restore all default attributes
	 *
	 */
	public abstract void restoreDefaults();

	public abstract String getNamespace();

	public abstract String getName();

	public abstract String getType();
	
	public abstract GenericType getParent();

	public abstract Object getDataProvider();

	public abstract boolean isComplexType();
	
	public abstract void copy(GenericType other, boolean copyChildren);

	public abstract GenericType copy();

	public abstract void setAttribute(final String attributeName, Object value);
	
	public abstract void setParent(GenericType parent);

	public abstract int addChildren(String childType, List<? extends GenericType> newChildren);

	public abstract Object insertChild(String childType, int index, Object child);

	public abstract Object removeChild(String childType, int index);

	public abstract int indexOfChild(String childType, Object child);

	public abstract Date getLastCacheRefreshTime();

	public abstract void setLastCacheRefreshTime(Date date);

	/**
	 * This and setHasMoreChildren take a child type string, so the flag is read and written per
	 * child type.
	 */
	public abstract boolean hasMoreChildren(String childType);

	public abstract void setHasMoreChildren(String childType, boolean hasMore);
}
