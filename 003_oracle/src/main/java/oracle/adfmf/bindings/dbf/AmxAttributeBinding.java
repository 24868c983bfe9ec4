/*
 * Wraps one page-definition attribute or list binding so the UI can read and write a value and,
 * for lists, get a list of SelectItem choices. The constructor wraps the metadata and picks one
 * behavior object, and every public value and item call is passed to it. Iterators are resolved
 * through the binding container, and data-change filters are attached to them on first use. Those
 * filters turn provider and property change events into PropertyChangeEvents named
 * "bindings.<id>.inputValue" or "bindings.<id>.items", and re-fire them through this binding's own
 * PropertyChangeSupport. Display hints are built lazily from page-definition, variable and persdef
 * metadata.
 */
package oracle.adfmf.bindings.dbf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.bindings.Hints;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.framework.event.DataChangeFilter;
import oracle.adfmf.framework.event.DataChangeFilterable;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.adfmf.metadata.ItemDefinition;
import oracle.adfmf.metadata.ListDefinition;
import oracle.adfmf.metadata.PersdefDefinition;
import oracle.adfmf.metadata.SchemaBasedPropertiesUtils;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.metadata.page.AccessorIteratorDefinition;
import oracle.adfmf.metadata.page.AttributeValuesDefinition;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.metadata.page.PageDefResourceBundleDefinition;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * The binding owns its metadata wrapper, a cached attribute name, the chosen behavior and the
 * PropertyChangeSupport that every inner filter fires into.
 */
public class AmxAttributeBinding extends AmxControlBinding {

    /**
     * Strategy interface behind the public getInputValue, setInputValue and getItems; getBehavior
     * creates exactly one implementation per binding.
     */
    private abstract class AttrBindingBehavior {
        
        abstract String getAttrName();

        abstract List getItems();

        abstract Object getInputValue();

        abstract void setInputValue(Object value);
    }

    /**
     * Default behavior: reads and writes a single attribute on the current row of the binding's
     * own iterator, and has no item list.
     */
    private class BasicBehavior extends AttrBindingBehavior {        
        
        @Override
        String getAttrName() {
            AmxAttributeBinding parent = AmxAttributeBinding.this;
            // The resolved name is cached in the outer binding's _attrName, so the metadata is
            // parsed only on the first call.
            if (parent._attrName == null) {
                List attrNames = parent.getAllNameValues(parent._metadata.getAttrNames());
                // Metadata with several AttrNames items only logs a warning; the binding still
                // uses the value picked by getSingleNameValue.
                if (attrNames.size() > 1 && Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                    Trace.logWarning(Utility.FrameworkLogger, AmxAttributeBinding.class, "getAttrName",
                                     "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40043", new Object[] { parent.getName() });
                }
                parent._attrName = parent.getSingleNameValue(parent._metadata.getAttrNames());
            }
            return parent._attrName;
        }

        @Override
        List getItems() {
            // A plain attribute has no choices, so callers of getItems get null rather than an
            // empty list.
            return null;
        }

        @Override
        Object getInputValue() {
            // getIterator also registers this binding's event filters the first time it finds a
            // filterable iterator, so reading the value is what subscribes the binding to change
            // events.
            BasicIterator iterator = getIterator();
            if (null == iterator) {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11145", null);
            }
            return iterator.getAttributeValue(getAttrName());
        }

        @Override
        void setInputValue(Object value) {
            BasicIterator iterator = getIterator();
            if (null == iterator) {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11144", null);
            }
            // The incoming value, often a UI string, is coerced to the attribute's declared class
            // before it is stored, so the iterator receives a typed value.
            Class expectedType = iterator.getAttributeType(getAttrName()); 
            Object convertedValue = EmbeddedUtility.coerce(expectedType, value);
            iterator.setAttributeValue(getAttrName(), convertedValue);
        }
    }
 
    /**
     * Base behavior for list attribute bindings
     **/
    private class ListBehavior extends BasicBehavior {

        /**
         * Only valid when the binding was constructed with isList true, because only then is
         * _metadata a ListDefinition.
         */
        protected ListDefinition getListMetadata() {
            return (ListDefinition)_metadata;
        }
        
        /**
         * The ListIter id is resolved in the same binding container; the result is null when the
         * container has no executable under that id.
         */
        protected AmxIteratorBinding getListIterBinding() {
            String listIterId = getListMetadata().getListIter();
            return (AmxIteratorBinding)
                AmxAttributeBinding.this.getContainer().get(listIterId);           
        }

        protected BasicIterator getListIterator() {
            BasicIterator listIter = null;
            AmxIteratorBinding listIterBinding = getListIterBinding();
            if (null != listIterBinding) {
                listIter = listIterBinding.getIterator();
            }
            return listIter;
        }

        /**
         * Subscribes the binding to change events of the list iterator so its items can be
         * rebuilt. For an accessor iterator it also subscribes on the master iterator, whose row
         * changes alter the detail list. Each registration is keyed, and checking the key first
         * keeps repeated calls from adding duplicate filters.
         */
        protected void registerListIteratorListeners() {
            AmxIteratorBinding listIterBinding = getListIterBinding();
            if (listIterBinding != null) {
                BasicIterator listIter = listIterBinding.getIterator();
                // The ListEventFilter fires "bindings.<name>.items" whenever an event arrives
                // whose provider key equals the list iterator binding's Binds value.
                if( listIter instanceof DataChangeFilterable ) {
                    DataChangeFilterable dcfIter = (DataChangeFilterable) listIter;
                    if (!dcfIter.hasDataChangeEventFilter(getName())) {
                        ListEventFilter filter = new ListEventFilter(getName(), listIterBinding.getBinds(), AmxAttributeBinding.this, getName());
                        dcfIter.addDataChangeEventFilter(getName(), filter);
                    }
                }
                if (listIterBinding.getMetadataDefinition() instanceof AccessorIteratorDefinition) {
                    AccessorIteratorDefinition accessorIterDef =
                        (AccessorIteratorDefinition)listIterBinding.getMetadataDefinition();
                    Object masterIterBinding = getExecutable(accessorIterDef.getMasterBinding());
                    if (masterIterBinding instanceof AmxExecutableBinding) {
                        BasicIterator master = ((AmxExecutableBinding)masterIterBinding).getIterator();
                        if (master instanceof DataChangeFilterable) {
                            DataChangeFilterable dcfIter = (DataChangeFilterable)master;
                            String attrName = getName();

                            if (!dcfIter.hasDataChangeEventFilter(attrName)) {
                                ListEventFilter filter = new ListEventFilter(attrName, listIterBinding.getBinds(), 
                                                                              AmxAttributeBinding.this, attrName);
                                dcfIter.addDataChangeEventFilter(attrName, filter);
                            }

                            // The second master filter watches the list's item-value provider and
                            // re-fires it as this binding's inputValue; e.g. binding "deptList"
                            // with item value "DeptId" gives the key "deptList_DeptId".
                            String masterProviderName = getListMetadata().getAttrNameItemValue();
                            String masterIteratorFilterName = attrName + "_" + masterProviderName;
                            if (masterProviderName != null && !dcfIter.hasDataChangeEventFilter(masterIteratorFilterName)) {
                                // In this filter the provider name and the attribute name are both
                                // the item-value provider, and the master iterator serves as the
                                // value source.
                                ProviderEventFilter filter = 
                                    new ProviderEventFilter(attrName, masterProviderName, masterProviderName, master, masterIteratorFilterName);
                                dcfIter.addDataChangeEventFilter(masterIteratorFilterName, filter);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * AmxAttributeBinding used for a static ListAttrBinding
     **/
    private class StaticListBehavior extends ListBehavior {
        /**
         * Built once from the ValueList metadata and then reused; later metadata changes are not
         * picked up.
         */
        private List<SelectItem> staticValueList = null;
        
        @Override
        List getItems() {
            //Get ValueList from Metadata
            if (staticValueList == null) {
                staticValueList = new ArrayList<SelectItem>();
                List<XmlAnyDefinition> items = getListMetadata().getValueList();
                for (XmlAnyDefinition item : items) {
                    // Each static entry's "value" attribute is used as both the stored value and
                    // the label.
                    String value = (String) item.getAttributeValue("value");
                    staticValueList.add(new SelectItem(value, value));
                }
            }
            return staticValueList;
        }

        @Override
        Object getInputValue() {
            return super.getInputValue();
        }
        @Override
        void setInputValue(Object value) {            
            super.setInputValue(value);
        }    
    }
 
    /**
     * AmxAttributeBinding used for a dynamic ListAttrBinding populated from a list iterator
     **/
    private class DynamicListBehavior extends ListBehavior {
        
        /**
         * Listeners are registered at construction, so the list iterator binding must already be
         * resolvable from the container when the binding is created.
         */
        public DynamicListBehavior(){
            registerListIteratorListeners();
        }
        
        /**
         * Builds one SelectItem for each row of the list iterator. The value comes from the
         * ListAttrNames item, and the label is made from the ListDisplayAttrNames values. Returns
         * null when there is no list iterator or no list attribute name.
         */
        @Override
        List getItems() {
            BasicIterator listIter = getListIterator();
            if (listIter != null) {
                //Utilize List Iterator to create List
                ListDefinition parentMdDef = getListMetadata();
                ItemDefinition item = parentMdDef.getListAttrNamesItem();
                String listAttrName = (item != null) ? item.getValue() : null;
                if (Utility.isNotEmpty(listAttrName)) {
                    List listDisplayAttrNames =
                        AmxAttributeBinding.this.getAllNameValues(parentMdDef.getListDisplayAttrNames());
                    // Without display attributes, the label falls back to the stored value itself;
                    // this relies on getAllNameValues returning a fresh, mutable list.
                    if (listDisplayAttrNames.isEmpty()) {
                        listDisplayAttrNames.add(listAttrName);
                    }
                    List items = new ArrayList();
                    for (int i = 0; i < listIter.getTotalRowCount(); i++) {
                        String strLabel = "";
                        Object value = listIter.getAttributeValueAtIndex(i, listAttrName);
                        // A null row value becomes "", so every SelectItem has a non-null value.
                        value = (value != null) ? value : "";
                        for (int j = 0; j < listDisplayAttrNames.size(); j++) {
                            Object labelAttrValue =
                                listIter.getAttributeValueAtIndex(i, (String) listDisplayAttrNames.get(j));
                            String label = (labelAttrValue != null) ? labelAttrValue.toString() : "";
                            // Non-empty display values are joined with single spaces and empty
                            // ones are skipped; e.g. "Ann" and null give "Ann " and trim to "Ann",
                            // while "Ann" and "Lee" give "Ann Lee".
                            strLabel += (label + ((Utility.isEmpty(label)) ? "" : " "));
                        }
                        items.add(new SelectItem(value, strLabel.trim()));
                    }
                    return items;
                }
            }
            return null;
        }

        @Override
        Object getInputValue() {
            return super.getInputValue();
        }
        @Override
        void setInputValue(Object value) {            
            super.setInputValue(value);
        }    
    }

    /**
     * AmxAttributeBinding used for a ModelListAttrBinding
     * For a model list of values we have to get the List Values from the applicable List VO
     **/
    private class ModelListBehavior extends ListBehavior {

        /**
         * Both caches are filled on first access and kept for the binding's lifetime.
         */
        private XmlAnyDefinition lovDef = null;
        private XmlAnyDefinition viewAccessorDef = null;
        
        /**
         * Locates the persdef XML from the iterator's BeanClass: class "a.B" becomes the fully
         * qualified name "persdef.a.B", which MetaDataFrameworkManager maps to a ".xml" location.
         */
        private XmlAnyDefinition getPersDef(){
            String className = (String)getIteratorBinding().getMetadataDefinition().getAttributeValue("BeanClass");
            String location = 
                MetaDataFrameworkManager.getInstance().getLocationFromFullyQualifiedName("persdef." + 
                                                                                         className, ".xml");
            XmlAnyDefinition persDef = MetaDataFrameworkManager.getInstance().getPersdefDefinitionByLocation(location);
            return persDef;            
        }
        
        private XmlAnyDefinition getLOVDef(){
            if (lovDef == null){
                // Selects the ListBinding entry whose Name matches this binding's Uses attribute.
                lovDef = getPersDef().getChildDefinition("ListBinding", "Name", getListMetadata().getUses());
            }
            return lovDef;
        }

        private XmlAnyDefinition getViewAccessorDef(){
            if (viewAccessorDef == null){
                // The view accessor is the ViewAccessor entry named by the LOV's ListVOName
                // attribute.
                viewAccessorDef = getPersDef().getChildDefinition("ViewAccessor", "Name",(String)getLOVDef().getAttributeValue("ListVOName"));
            }
            return viewAccessorDef;
        }
 
        private void throwMetadataError()
        {
          // Any failure to read the model LOV metadata ends up here as error ADF-MF-11120,
          // reported with the Uses name.
          throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11120", new Object[] { getListMetadata().getUses() });
        }
      
    
        @Override
        String getAttrName() {
            try{
                // For a model list, the attribute written on the bound row comes from the LOV's
                // AttrNames, not from the binding's own AttrNames.
                return getSingleNameValue(getLOVDef().getChildDefinition("AttrArray", "Name", "AttrNames"));
            }
            catch(Exception ex){
                throwMetadataError();
            }
            // Only reached after throwMetadataError, which always throws; the return exists for
            // the compiler.
            return null;
        }

        /**
         * Starts at the provider wrapped by the iterator's data control and follows one
         * getAttribute per token. Token 0 is skipped, so "X.emps.list" reads "emps" and then
         * "list".
         */
        private GenericType getProviderFromViewAccessor(String[] viewInstanceNameTokens) {
            String dcId = (String)getIteratorBinding().getMetadataDefinition().getAttributeValue("DataControl");
            GenericJavaBeanDataControlAdapter dc = (GenericJavaBeanDataControlAdapter)getDataControl(dcId);
            GenericType provider = (GenericType)dc.getWrappedDataProvider();
            // A token that resolves to null makes the next getAttribute call fail, and getItems
            // turns that into the metadata error.
            for (int i = 1; i < viewInstanceNameTokens.length; i++) {
                provider = (GenericType)provider.getAttribute(viewInstanceNameTokens[i]);
            }
            return provider;
        }

        /**
         * Resolves the list provider from the view accessor's ViewInstanceName and builds a
         * SelectItem for each of its rows, with labels made the same way as in the dynamic list.
         * The result is empty rather than null when no list attribute is configured, and any
         * exception becomes ADF-MF-11120.
         */
        @Override
        List getItems() {
            List items = new ArrayList();
            String providerAttrName = null;
            String listAttrName = null;
            String[] viewInstanceNameTokens = null;
            try{
              //Get ViewInstanceName value (the property used to access this provider)
                String viewInstanceName = (String)getViewAccessorDef().getAttributeValue("ViewInstanceName");
                // The last token names the collection attribute under the resolved provider's
                // parent that holds the list rows.
                viewInstanceNameTokens = Utility.tokenize(viewInstanceName, ".");
                //The last token represents the provider name used to access the associated ListVO
                providerAttrName = viewInstanceNameTokens[viewInstanceNameTokens.length - 1];                            
                
                //Get ListAttrName Value
                listAttrName = getSingleNameValue(getLOVDef().getChildDefinition("AttrArray", "Name","ListAttrNames"));
                if (Utility.isNotEmpty(listAttrName)) {
                    //Get ListDisplayAttrNames Value
                    List listDisplayAttrNames =
                    getAllNameValues(getLOVDef().getChildDefinition("AttrArray", "Name","ListDisplayAttrNames"));
                    if (listDisplayAttrNames.isEmpty()) {
                        listDisplayAttrNames.add(listAttrName);
                    }
                    //Resolve the provider by walking the ViewInstanceName tokens from the data control
                    GenericType provider = getProviderFromViewAccessor(viewInstanceNameTokens);
                    //Number of rows for the view associated with the list
                    int count = provider.getParent().getAttributeCount(providerAttrName);                                 
                    // Each pass reads the next row through the parent of the previous row's
                    // provider, using the same collection attribute and the row index.
                    for (int i = 0; i < count; i++) {
                        String label = "";                                  
                        String strLabel = "";
                        //Fetch the provider for the current index
                        provider = (GenericType) provider.getParent().getAttribute(providerAttrName,i);                                        
                        Object value = provider.getAttribute(listAttrName, i);
                        value = (value != null) ? value : "";          
                        //List display attribute value
                        for (int j = 0; j < listDisplayAttrNames.size(); j++) {
                            Object labelAttrValue =
                                provider.getAttribute((String) listDisplayAttrNames.get(j), i);
                            label = (labelAttrValue != null) ? labelAttrValue.toString() : "";
                            strLabel = strLabel + (label + ((Utility.isEmpty(label)) ? "" : " "));
                        }
                      items.add(new SelectItem(value, strLabel.trim()));
                    }
                }            
            }catch(Exception ex){
              throwMetadataError();
            }
            return items;
        }

        @Override
        Object getInputValue() {
            return super.getInputValue();
        }
        @Override
        void setInputValue(Object value) {            
            super.setInputValue(value);
        }    
   }

     /**
     * AmxAttributeBinding used for a collection based ListAttrBinding object
     **/
    private class CollectionBasedListBehavior extends ListBehavior {
        
        /**
         * Construction registers list-iterator listeners; the navigation and multi-select
         * subclasses inherit this through the implicit super() call.
         */
        public CollectionBasedListBehavior(){
            registerListIteratorListeners();
        }
        
        /**
         * Items use the list iterator's row keys as values and join the binding's own AttrNames
         * values as labels. keys[i] is read for every row index, so getKeys must return at least
         * getTotalRowCount entries.
         */
        @Override
        List getItems() {
            BasicIterator listIter = getListIterator();
            if (null != listIter) {
                ListDefinition parentMdDef = getListMetadata();
                List attrNames = getAllNameValues( parentMdDef.getAttrNames());
                if (null != attrNames){                
                        Object[] keys = listIter.getKeys();
                        List items = new ArrayList();
                        for (int i = 0; i < listIter.getTotalRowCount(); i++) {
                            StringBuilder strLabel = new StringBuilder();                    
                            for (int j = 0; j < attrNames.size(); j++) {                            
                                Object labelAttrValue = listIter.getAttributeValueAtIndex(i, (String)attrNames.get(j));
                                String label = (labelAttrValue != null)?labelAttrValue.toString():"";
                                strLabel.append(label);
                                strLabel.append((Utility.isEmpty(label))?"":" ");
                            }
                            items.add(new SelectItem(keys[i], strLabel.toString().trim())); 
                        }
                        return items ;
                    }
                }
            return null;
        }
    }
    
    /**
     * AmxAttributeBinding used for a navigation based ListAttrBinding object
     **/
    private class NavigationListBehavior extends CollectionBasedListBehavior {
        
        /**
         * Selecting an item moves the list iterator's current row to the row with that key, rather
         * than writing an attribute; a null value fails at toString.
         */
        @Override
        void setInputValue(Object value) {
            BasicIterator listIter = getListIterator();
            if (null != listIter) {
                listIter.setCurrentRowWithKeyValue(value.toString());
            }
        }
        
        /**
         * The shown value is the attribute of the list iterator's current row, or null when no
         * list iterator is bound.
         */
        @Override
        Object getInputValue() {
            Object retVal = null;
            BasicIterator listIter = getListIterator();
            if (null != listIter) {
                retVal = listIter.getAttributeValue(getAttrName());
            }
            return retVal;
        }
    }

    /**
     * AmxAttributeBinding used for a multi select based ListAttrBinding object
     **/
    private class MultiSelectListBehavior extends CollectionBasedListBehavior {
        
        /**
         * Selection state is not stored through this binding: writes are ignored and reads return
         * null.
         */
        @Override
        void setInputValue(Object value) {
         //Multi select ListAttrBindings are read only
        }
        
        @Override
        Object getInputValue() {
           return null;
        }
    }
  
    /**
     * Turns iterator change events into PropertyChangeEvents for one binding and attribute.
     * Subclasses decide how to handle events from providers other than providerName.
     */
    private abstract class EventFilter implements DataChangeFilter {
        static final String INPUTVALUE = ".inputValue";
        /**
         * Not final: filterEvent appends a suffix temporarily and then restores it, and the change
         * in this value is how it decides whether an event matched.
         */
        protected String bindingsId;
        protected final String providerName;
        protected final String attrName;
        protected final BasicIterator iterator;
        protected final String filterId;

        EventFilter( String bindingsId,
                     String providerName,
                     String attrName,
                     BasicIterator iterator,
                     String filterId) {
            // The stored id carries the "bindings." prefix, so emitted property names take the
            // form "bindings.<id>.<property>".
            this.bindingsId = "bindings." + bindingsId;
            this.providerName = providerName;
            this.attrName = attrName;
            this.iterator = iterator;
            this.filterId = filterId;
        }

        protected abstract Object processOtherProviderNames(ProviderChangeEvent event);

        /**
         * A GenericType new value is taken to be the changed row, so the attribute is read from
         * it; otherwise the iterator's current row is read.
         */
        private Object getAttrNewValue(ProviderChangeEvent event) {
            if (event.getNewValue() instanceof GenericType) {
                return ((GenericType) event.getNewValue()).getAttribute(attrName);
            } else {
                return iterator.getAttributeValue(attrName);
            }
        }

        /**
         * Events for this filter's provider match in three cases: a column attribute naming this
         * attribute, an event with no row key, or a row key equal to the iterator's current row
         * key. Other providers are passed to processOtherProviderNames. A match emits an event
         * even when the new value is null, because the decision rests on the changed bindingsId
         * and not on the value.
         */
        @Override
        public Object filterEvent(ProviderChangeEvent event) {
            return MonitorUtil.monitorFunction("Filter provider change event", Level.FINER,
                                                        "Bindings.Providers.FilterEvents", () -> {
                    String unmodifiedBindingsId = bindingsId;
                    Object newValue = null;
                    if (providerName.equals(event.getProviderKey())) {
                        //The event is related to the iterator associated with this binding
                        Object key = event.getCurrentRowKey();
                        if (key == null) {
                            //The change event does not specify the row that has changed.
                            String columnAttr = event.getColumnAttribute();
                            if (columnAttr != null) {
                                //If COLUMN_ATTRIBUTE exists, then it is "attrName.property"
                                int i = columnAttr.lastIndexOf('.');
                                // The column attribute must contain a dot; e.g. binding "Sal" with
                                // column "Sal.label" yields the property ".label" and the event
                                // name "bindings.Sal.label".
                                if (attrName.equals(columnAttr.substring(0, i))) {
                                    newValue = event.getNewValue();
                                    String property = columnAttr.substring(i);
                                    bindingsId += property;
                                }
                            } else {
                                //Otherwise the event is for the current row
                                newValue = getAttrNewValue(event);
                                bindingsId += ".inputValue";
                            }
                        } else if (key.equals(iterator.getCurrentRowKey())) {
                            //The event is referring to the current row
                            newValue = getAttrNewValue(event);
                            bindingsId += ".inputValue";
                        }
                    } else {
                        newValue = processOtherProviderNames(event);
                    }
                    PropertyChangeEvent filteredDCVE = null;
                    // bindingsId is restored before listeners are notified, so the filter is back
                    // in its base state for the next event.
                    if (!(bindingsId.equals(unmodifiedBindingsId))) {
                        filteredDCVE =
                                new PropertyChangeEvent(iterator.getDataProvider(), bindingsId, null, newValue, event.getTimestamp());
                        bindingsId = unmodifiedBindingsId;
                        _notifyListenersOfPropertyChange(filteredDCVE);
                    }
                    // Returns null when nothing matched, and otherwise the filtered event; the
                    // binding's own listeners have already been notified by then.
                    return filteredDCVE;
                }
                                                        );
        }

        @Override
        public Object filterEvent(PropertyChangeEvent event) {
            return MonitorUtil.monitorFunction("Filter property change event", Level.FINER, "Bindings.Providers.FilterEvents", () -> {
                PropertyChangeEvent returnValue = null;
                // A direct change of the bound attribute keeps both its old and new value under
                // the inputValue name.
                if (attrName.equals(event.getPropertyName())) {
                    returnValue =
                            new PropertyChangeEvent(iterator.getDataProvider(), bindingsId + INPUTVALUE, event.getOldValue(),
                                                    event.getNewValue(), event.getTimestamp());
                } else {
                    XmlAnyDefinition imd = iterator.getMetadataDefinition();
                    // "Binds" names the property on which the iterator's collection or object
                    // hangs; an event for that property means the whole bound object was replaced.
                    Object ib = imd != null ? imd.getAttributeValue("Binds") : null;
                    //The event replaces the object the iterator binds to
                    if ((ib != null) && (ib.equals(event.getPropertyName()))) {
                        Object v = event.getNewValue();
                        if (v instanceof GenericType) {
                            GenericType gt = ((GenericType) v);
                            // The value is forwarded only when the replacement exposes this
                            // attribute, either as a GenericType attribute type or as a bean read
                            // accessor; otherwise nothing is emitted.
                            if (gt != null && gt.getAttributeType(attrName) != null) {
                                Object nv = gt.getAttribute(attrName);
                                returnValue =
                                        new PropertyChangeEvent(iterator.getDataProvider(), bindingsId + INPUTVALUE, null,
                                                                nv, event.getTimestamp());
                            }
                        } else if (Utility.getReadAccessorFromPropertyName(v, attrName) != null) {
                            Object nv = Utility.attemptToGetPropertyValue(v, attrName);
                            // For a plain bean, the replacement object itself becomes the event
                            // source instead of the iterator's data provider.
                            returnValue = new PropertyChangeEvent(v, bindingsId + INPUTVALUE, null, nv, event.getTimestamp());
                        }
                    }
                }
                if (returnValue != null) {
                    _notifyListenersOfPropertyChange(returnValue);
                }
                return returnValue;
            });
        }

        /**
         * Re-fires the filtered change as an "inputValue" event whose source is this binding, but
         * only when listeners are registered.
         */
        private void _notifyListenersOfPropertyChange(PropertyChangeEvent event) {
            PropertyChangeSupport changeSupport = AmxAttributeBinding.this._propertyChangeSupport;
            if (changeSupport.hasListeners()) {
                changeSupport.firePropertyChange(new PropertyChangeEvent(AmxAttributeBinding.this, "inputValue", event.getOldValue(),
                        event.getNewValue(), event.getTimestamp()));
            }
        }
    }
    
    /**
     * Used on the binding's own iterator. An event whose provider key equals attrName also counts
     * as a change to this binding's value.
     */
    private final class ProviderEventFilter extends EventFilter {
        ProviderEventFilter( String bindingsId, String providerName, String attrName,
                             BasicIterator iterator,
                             String filterId) {
            super(bindingsId, providerName, attrName, iterator, filterId);
        }  

        @Override
        protected Object processOtherProviderNames(ProviderChangeEvent event) {
            if (attrName.equals(event.getProviderKey())) {
                bindingsId += ".inputValue";
                return event.getNewValue();
            } else {
                return null;
            }
        }
    }
    
    /**
     * Used on a master iterator. It reacts only to events for the detail provider name and ignores
     * every other provider.
     */
    private final class ParentEventFilter extends EventFilter {
        ParentEventFilter( String bindingsId, String providerName, String attrName,
                            BasicIterator iterator,
                            String filterId) {
            super(bindingsId, providerName, attrName, iterator, filterId);
        }  

        @Override
        protected Object processOtherProviderNames(ProviderChangeEvent event) {
            return null;
        }
    }
    
    /**
     * Watches a list source and, when an event arrives for its provider, recomputes the parent's
     * items and fires them as "bindings.<id>.items".
     */
    private final class ListEventFilter implements DataChangeFilter {
        static final String ITEMS = ".items";
        protected String bindingsId;
        protected final String providerName;
        protected final AmxAttributeBinding parent;
        private final String filterId;

        ListEventFilter( String bindingsId, String providerName, AmxAttributeBinding parent, String filterId ) {
            this.bindingsId = "bindings." + bindingsId;
            this.providerName = providerName;
            this.parent = parent;
            this.filterId = filterId;
        }
    
        @Override
        public Object filterEvent(ProviderChangeEvent event) {
            Object newValue = null;
                if (providerName.equals(event.getProviderKey())) {
                    //The event is related to the list iterator associated with this binding
                    newValue = parent.getItems();
                }
            PropertyChangeEvent filteredDCVE = null;
            // A behavior that returns null items fires nothing, even when the provider matched.
            if( newValue != null ) {
                filteredDCVE =
                        new PropertyChangeEvent(parent, bindingsId + ITEMS, null, newValue, event.getTimestamp());
                // Unlike EventFilter, this fires straight into the binding's PropertyChangeSupport
                // without checking for listeners first.
                AmxAttributeBinding.this._propertyChangeSupport.firePropertyChange(filteredDCVE);
            }
            return filteredDCVE;
        }

        @Override
        public Object filterEvent(PropertyChangeEvent event) {
            // Property-level changes of the list source are ignored; only provider events rebuild
            // the items.
            return null;
        }
    }
    
  /**
   * Builds a plain attribute binding, not a list binding.
   */
  public AmxAttributeBinding(XmlAnyDefinition metadata, AmxBindingContainer container) {
        this(metadata, container, false);
    }
    /**
     * The isList flag decides which wrapper is put around the raw metadata, and through it which
     * behaviors getBehavior can choose.
     */
    public AmxAttributeBinding(XmlAnyDefinition metadata, AmxBindingContainer container, boolean isList) {
        super(container);
        this._isList = isList;
        if (_isList) {
            _metadata = new ListDefinition(metadata);
        } else {
            _metadata = new AttributeValuesDefinition(metadata);
        }
        // _id must be set before getBehavior runs, because list behaviors register filters in
        // their constructors, keyed by getName().
        this._id = _metadata.getId();
        this._attrBehavior = getBehavior();
    }


    //Determine the behavior for this binding:
    //static, dynamic, model, multiselect or navigation list, or a plain attribute
    private AttrBindingBehavior getBehavior() {
        // The checks run in priority order: static list first, then an iterator-backed list chosen
        // by ListOperMode, then a model LOV named by Uses. A list that has none of these, and any
        // non-list binding, falls back to BasicBehavior.
        if (this._isList) {
            ListDefinition list = (ListDefinition)_metadata;
            if (list.isStaticList()) {
                return new StaticListBehavior();
            }                
            if(list.getListIter() != null){
                String listOperMode = list.getListOperMode();
                if ("navigation".equals(listOperMode)) {
                    return new NavigationListBehavior();
                }
                else if ("multiSelect".equals(listOperMode) ) {
                    return new MultiSelectListBehavior();
                }
                else {                    
                    // Any ListOperMode other than "navigation" or "multiSelect", including none,
                    // gives a dynamic value list.
                    return new DynamicListBehavior();
                }                                               
            }
            if (list.getUses() != null) {
                return new ModelListBehavior();
            } 
        }
        return new BasicBehavior();
    }

    /**
     * Asks the behavior, so for a model list this is the LOV's attribute name rather than the
     * binding's own AttrNames.
     */
    private String getAttrName() {
        return this._attrBehavior.getAttrName();
    }


     /**
      * Lazily created display hints; the setters below also go through getHints, so defaults are
      * loaded before any override is stored.
      */
     private Hints _hints;
     
     public Hints getHints() {
         if (_hints == null) {
             _hints = new Hints();           
             populateHintsMap(_hints);
         }
         return _hints;
     }



    /**
     * Returns the value of the Item child, or null when the definition or its Item is missing.
     */
    protected String getSingleNameValue(XmlAnyDefinition namesDef) {
        if (namesDef == null)
            return null;           
            XmlAnyDefinition item = namesDef.getChildDefinition("Item");
            if (item == null)
                return null;  
            ItemDefinition itemDef = new ItemDefinition(item);
            return itemDef.getValue();          
    }


    /**
     * Collects every non-null Item value in document order. It always returns a new, mutable list,
     * which is empty when namesDef is null, and callers may append to it.
     */
    protected List getAllNameValues(XmlAnyDefinition namesDef) {
        List<String> retStrList = new ArrayList<String>();
        String value;
        if (null != namesDef) {
            List<XmlAnyDefinition> listAllItems = namesDef.getChildDefinitions("Item");
            for (XmlAnyDefinition item : listAllItems) {
                if (item != null) {
                    ItemDefinition itemDef = new ItemDefinition(item);
                    value = itemDef.getValue();
                    if (value != null) {
                        retStrList.add(value);
                    }
                }
            }
        }
        return retStrList;
    }


    @Override
    public String getName() {
        return this._id;
    }

    
    @Override
    public AmxExecutableBinding getExecutable() {
        // The executable is the one whose id matches the metadata's IterBinding attribute.
        return getExecutable(_metadata.getIterBinding());
    }
           
    /**
     * The value source depends on the behavior: the bound iterator's current row, the list
     * iterator for navigation lists, or null for multi-select lists.
     */
    public Object getInputValue() {
        return this._attrBehavior.getInputValue();
    }

    public void setInputValue(Object value) {
        this._attrBehavior.setInputValue(value);
    }

    /**
     * Only GenericType providers track a cache refresh time; any other provider gives null.
     */
    public Date getLastCacheRefreshTime() {
        Object provider = getIterator().getDataProvider();
        if(provider instanceof GenericType) {
            return ((GenericType)provider).getLastCacheRefreshTime(); 
        }
        return null;
    }
    
    public List getItems() {
        return this._attrBehavior.getItems();
    }

    public AmxIteratorBinding getIteratorBinding() {
            return (AmxIteratorBinding)getExecutable();
    }

    /**
     * Editability is decided by the bound iterator for the behavior's attribute name; getIterator
     * also registers filters the first time it runs.
     */
    public boolean isUpdateable() {
        BasicIterator iterator = getIterator();
        return iterator.isUpdateable(this.getAttrName());
    }



    /**
     * Each getter reads a hint by key and casts it to String; the field-order key is the lowercase
     * "fieldorder".
     */
    public String getLabel() { return (String)getHints().get("label"); }
    public String getFormat() { return (String)getHints().get("format"); }
    public String getAutoSubmit() { return (String)getHints().get("autoSubmit"); }
    public String getCategory() { return (String)getHints().get("category"); }
    public String getControlType() { return (String)getHints().get("controlType"); }
    public String getDisplayHeight() { return (String)getHints().get("displayHeight"); }
    public String getDisplayHint() { return (String)getHints().get("displayHint"); }
    public String getDisplayWidth() { return (String)getHints().get("displayWidth"); }
    public String getFieldOrder() { return (String)getHints().get("fieldorder"); }
    public String getFormatter() { return (String)getHints().get("formatter"); }
    public String getMandatory() { return (String)getHints().get("mandatory"); }
    public String getPrecision() { return (String)getHints().get("precision"); }
    public String getTooltip() { return (String)getHints().get("tooltip"); }
    
    /**
     * Each setter stores its value in the shared hints map, replacing any value populateHintsMap
     * loaded for that key.
     */
    public void setLabel(String label) {Map hints = getHints(); hints.put("label", label); }
    public void setFormat(String format) {Map hints = getHints(); hints.put("format", format); }
    public void setAutoSubmit(String autoSubmit) {Map hints = getHints(); hints.put("autoSubmit", autoSubmit); }
    public void setCategory(String categoryName) {Map hints = getHints(); hints.put("category", categoryName); }
    public void setControlType(String controlType) {Map hints = getHints(); hints.put("controlType", controlType); }
    public void setDisplayHeight(String displayHeight) {Map hints = getHints(); hints.put("displayHeight", displayHeight); }
    public void setDisplayHint(String displayHint) {Map hints = getHints(); hints.put("displayHint", displayHint); }
    public void setDisplayWidth(String displayWidth) {Map hints = getHints(); hints.put("displayWidth", displayWidth); }
    public void setFieldOrder(String fieldOrder) {Map hints = getHints(); hints.put("fieldorder", fieldOrder); }
    public void setFormatter(String formatter) {Map hints = getHints(); hints.put("formatter", formatter); }
    public void setMandatory(String mandatory) {Map hints = getHints(); hints.put("mandatory", mandatory); }
    public void setPrecision(String precision) {Map hints = getHints(); hints.put("precision", precision); }
    public void setTooltip(String tooltip) {Map hints = getHints(); hints.put("tooltip", tooltip); }

      
    @Override
    public AttributeValuesDefinition getMetadataDefinition() {
        return _metadata;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }


    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
            _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Resolves the bound iterator binding and its iterator, then subscribes this binding once to a
     * filterable iterator. The master-iterator filter is added only in the same call that first
     * adds the detail filter.
     */
    private BasicIterator getIterator() {
        AmxIteratorBinding iterBinding = (AmxIteratorBinding)getExecutable(_metadata.getIterBinding());
        // The true argument is passed on every access to the value and editability.
        BasicIterator iterator = iterBinding.getIterator(true);
        //Set EventFilter if this iterator is DataChangeFilterable
        if(iterator instanceof DataChangeFilterable) {
            DataChangeFilterable dcfIter = (DataChangeFilterable) iterator;
            if (!dcfIter.hasDataChangeEventFilter(getName())) {
                // The provider name is the iterator binding's Binds value, so only provider events
                // keyed with that name are treated as changes to this binding's own rows.
                EventFilter filter = new ProviderEventFilter(getName(), iterBinding.getBinds(), getAttrName(), iterator, getName());
                dcfIter.addDataChangeEventFilter(getName(), filter);
                //For an accessor iterator also listen on the master iterator
                if( iterBinding.getMetadataDefinition() instanceof AccessorIteratorDefinition ) {
                    AccessorIteratorDefinition accessorIterDef = (AccessorIteratorDefinition) iterBinding.getMetadataDefinition();
                    Object masterIterBinding = getExecutable(accessorIterDef.getMasterBinding());
                        if (masterIterBinding instanceof AmxExecutableBinding) {
                            BasicIterator master = ((AmxExecutableBinding)masterIterBinding).getIterator();
                            if( master instanceof DataChangeFilterable ) {
                                dcfIter = (DataChangeFilterable) master;
                                if (!dcfIter.hasDataChangeEventFilter(getName())) {
                                    // The master filter still uses the detail iterator as its
                                    // value source; master events keyed with the detail Binds name
                                    // refresh this binding's value.
                                    filter = new ParentEventFilter(getName(), iterBinding.getBinds(), getAttrName(), iterator, getName());
                                    dcfIter.addDataChangeEventFilter(getName(), filter);
                                }
                            }
                        }
                    }
            }
        }
        return iterator;
    }


  /**
   * Fills the hints with defaults and metadata. The label starts as the binding name, and the
   * resource bundle comes from the page definition. Properties are then added from the variable,
   * or from the persdef attribute, that the first AttrNames item names.
   */
  private void populateHintsMap(Hints hintsMap) {
      // Any entry written later under "label" replaces this default.
      hintsMap.put("label", getName());
      
      PageDefDefinition pageDef = parentContainer.getPageDefDefinition();
      
      PageDefResourceBundleDefinition resBundleDef =
        pageDef.getResourceBundle();

      if (resBundleDef != null) {
          hintsMap.setResourceBundle(resBundleDef.getResourceBundle());        
      }
      
      //Look up the definition of the attribute named by the first AttrNames item
      List attrs = _metadata.getAttrNamess();
      if (attrs != null && attrs.size()>0) {
          // Only the first AttrNames entry's Item is used to find the attribute's definition.
          XmlAnyDefinition item = ((XmlAnyDefinition)(attrs.get(0))).getChildDefinition("Item");
          if (item != null) {
              ItemDefinition itemDef = new ItemDefinition(item);
              String varName = itemDef.getValue();
              String iterBinding = _metadata.getIterBinding();
              // The iterator definition is looked up by the same IterBinding id the binding reads
              // its values from.
              XmlAnyDefinition iteratorDef =  pageDef.getExecutablesDefinition().getIteratorById(iterBinding);
              if( null != iteratorDef ) {
                  String iteratorDefElementName = iteratorDef.getElementName();
                  if( null != iteratorDefElementName ) {
                      if( iteratorDefElementName.equals("variableIterator") ) {
                          XmlAnyDefinition varDef = iteratorDef.getChildDefinition("variable","Name",varName);
                          if (varDef != null){
                              XmlAnyDefinition props = varDef.getChildDefinition("Properties");
                              SchemaBasedPropertiesUtils.extractProperties(props, hintsMap);
                              //May also have isNotnull, precision and isUpdateable properties
                              Object propValue = varDef.getAttributeValue("IsNotNull");
                              // Variable attributes IsNotNull, Precision and IsUpdateable are
                              // stored under the hint keys "mandatory", "precision" and
                              // "updateable".
                              if( propValue != null ) hintsMap.put("mandatory", propValue);
                              propValue = varDef.getAttributeValue("Precision");
                              if( propValue != null ) hintsMap.put("precision", propValue);
                              propValue = varDef.getAttributeValue("IsUpdateable");
                              if( propValue != null ) hintsMap.put("updateable", propValue);
                          }
                      }
                      else if( iteratorDefElementName.equals("accessorIterator") 
                                  || iteratorDefElementName.equals("methodIterator") ) {
                          String beanClass = (String) iteratorDef.getAttributeValue("BeanClass");
                          if( Utility.isNotEmpty(beanClass) ) {
                              // For accessor and method iterators, attribute metadata comes from
                              // the persdef file of the iterator's BeanClass, and only
                              // IsUpdateable is copied beyond the Properties.
                              PersdefDefinition persdef = PersdefDefinition.loadPersdefFromClassname(beanClass);
                              if( persdef != null ) {
                                  XmlAnyDefinition pdef = persdef.getPDefAttributeByName(varName);
                                  if (pdef != null) {
                                      XmlAnyDefinition props = pdef.getChildDefinition("Properties");
                                      SchemaBasedPropertiesUtils.extractProperties(props, hintsMap);
                                      Object propValue  = pdef.getAttributeValue("IsUpdateable");
                                      if( propValue != null ) hintsMap.put("updateable", propValue);
                                  }
                              }
                          }
                      }
                  }
              }
          }
      }
  }    
    
    /**
     * Cache filled by BasicBehavior.getAttrName and never cleared.
     */
    private String _attrName = null;
    /**
     * Chosen once in the constructor; the public value and item methods depend on it being
     * non-null.
     */
    private AttrBindingBehavior _attrBehavior = null;
    /**
     * Shared by all inner filters; listeners added through addPropertyChangeListener receive both
     * "inputValue" and "bindings.<id>.items" events.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean _isList = false;
    private String _id;
    /**
     * A ListDefinition when the binding is a list, so list behaviors can cast it back.
     */
    private final AttributeValuesDefinition _metadata;
    
}
