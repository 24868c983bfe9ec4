/*
 * Iterator binding that loads its BasicIterator lazily from the data control named in the
 * metadata. On load it applies the range size and restores the current row the data control
 * reports for that iterator id. A loading flag stops a reentrant getIterator call from starting a
 * second load. While EL is resolving a setValue, the current row is handed out wrapped in a shim
 * that forwards to it. refresh acts only on an iterator already loaded, and release removes its
 * listeners and key from the data provider manager and drops it, so the next getIterator loads it
 * again.
 */
package oracle.adfmf.bindings.dbf;

import java.util.Date;
import java.util.List;

import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.DataProviderManager;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.metadata.page.BeanBindingIteratorBaseDefinition;
import oracle.adfmf.util.AttributeInfo;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.XmlAnyDefinition;

public class AmxIteratorBinding
  extends AmxExecutableBinding
  implements JSONSerializable {
  /**
   * Null until the first getIterator call, and null again after release.
   */
  private BasicIterator iterator;
  /**
   * While true, getIterator skips loading and returns the field as it is, so a call made during
   * the load gets null.
   */
  private boolean loadingIterator = false; //prevents loading the iterator again while it is being loaded
  
  public AmxIteratorBinding(XmlAnyDefinition xml, AmxBindingContainer parent) {
    super(parent);
    iterator=null;
    // The definition must be this type, because getRangeSize casts metadata to it.
    metadata = new BeanBindingIteratorBaseDefinition(xml);
  }
  
  protected AmxIteratorBinding(AmxBindingContainer parent) {
    super(parent);
    iterator =null;
  }

  /**
   * Sets the loading flag and leaves clearing it to getIterator, after the position is restored
   * or when the load failed.
   */
  protected BasicIterator loadBasicIterator() {
    loadingIterator = true;
    // The data control is found by the id in the metadata. It supplies the data provider first,
    // and then the iterator built over that provider for this container.
    DataControl dc = getDataControl(metadata.getDataControl());
    Object dataProvider = dc.getDataProvider(metadata, getContainer());
    return dc.getIteratorBinding(dataProvider, metadata, getContainer());
  }

  @Override
  public BasicIterator getIterator() {
    // A load starts only when nothing is cached and no load is in progress.
    if (iterator == null && loadingIterator ==false) {
      try {
        iterator = loadBasicIterator();
      } finally {
        // a failed load is tried again on the next call
        if (iterator == null)
          loadingIterator = false;
      }
      // The range size comes from the page metadata's iterator definition.
      iterator.setRangeSize(this.getRangeSize());
      //restore iterator current record index.
      
      String dataControlID = metadata.getDataControl();
      if ( dataControlID != null)
                  {
                      DataControl dc = this.getDataControl(dataControlID);
                      if ( dc != null)
                      {
                          // The stored row index is applied only when it is not -1. Otherwise the
                          // iterator keeps the position it was loaded with.
                          int key = dc.getCurrentRowForIterator(iterator.getId()) ;
                          if ( key !=-1)
                          {
                              iterator.setCurrentIndex(key);
                          }
                      }//if dc != null
                  }// if dataControl  != null
      // The flag is cleared only after sizing and position restore, so a nested getIterator during
      // setup does not start another load.
      loadingIterator = false;
      
    }
    return iterator;
  }

  /**
   * When the flag is true, this clears the MAF EL context's current expression around the
   * getIterator call. The finally restores the saved expression even if loading throws.
   */
  BasicIterator getIterator(boolean disableVolatileExpressionRegistration) {
    if ( disableVolatileExpressionRegistration )
           {
            MafElContext elCtx = EmbeddedFeatureContextManager.getInstance().getMafELContext();
            String currentExpression = elCtx.getCurrentExpression();
            elCtx.setCurrentExpression(null);
            BasicIterator bi;
            try {
              bi = getIterator();
            } finally {
              elCtx.setCurrentExpression(currentExpression);
            }
           
            return bi;
           }//if disabling registering the volatile expressions
      return getIterator();
  }

  @Override
  public XmlAnyDefinition getMetadataDefinition() {
    return metadata;
  }

  /**
   * Every GenericType call is forwarded to the wrapped row except two: hasMoreChildren returns
   * false, and setHasMoreChildren does nothing. Only copy and the cache refresh time methods check
   * for a null row.
   */
  private class CurrentRowDataProviderShim implements GenericType
  /** This is a Shim or Thin cover for the actual CurrentRow of the iterator.
   * It is handed out instead of the row itself while the EL context is
   * resolving a setValue.
   */
  {
      private BasicIterator iterator;
      private GenericType row;
      
      public CurrentRowDataProviderShim(BasicIterator iterator, GenericType row) 
      {
          super();
          this.iterator = iterator;
          this.row = row;
      }
      //GenericType interface
      public GenericType copy() 
      {
          // The row is copied deeply, but the iterator reference is shared. The copy is wrapped in
          // a new shim, so the result is still a shim.
          GenericType copiedRow = (this.row != null)?this.row.copy() : null ;
          CurrentRowDataProviderShim copy = new CurrentRowDataProviderShim(this.iterator, copiedRow);
          return (GenericType)copy ;
      }
      
      public int getAttributeCount() 
      {
          return this.row.getAttributeCount();     
      }
      
      public int getAttributeInfoCount() 
      {
          return this.row.getAttributeInfoCount()  ;   
      }
      
      public Object getAttribute(int i) 
      {
          return this.row.getAttribute(i) ;    
      }
      
      public Object getAttribute(int i, String format) 
      {
          return this.row.getAttribute(i,  format);   
      }
      
      public Object getAttribute(String name) 
      {
          return this.row.getAttribute(name) ;    
      }
      
      public Object getAttribute(String namespace, String name) 
      {
          return this.row.getAttribute(namespace,   name);    
      }
      
      public Object getAttribute(String name, int index) 
      {
          return this.row.getAttribute(name, index);      
      }
      
      public int getAttributeCount(String name) 
      {
          return this.row.getAttributeCount(name) ;     
      }
      
      public AttributeInfo getAttributeInfo(String name) 
      {
          return this.row.getAttributeInfo(name) ;    
      }
      
      public AttributeInfo getAttributeInfo(int i) 
      {
          return this.row.getAttributeInfo(i) ;   
      }
      
      public Class getAttributeType(String name) 
      {
          return this.row.getAttributeType(name) ;    
      }
      
      public boolean isUpdateable(String name) 
      {
          return this.row.isUpdateable(name); 
      }
      
      public boolean isDeferred() 
      {
          return this.row.isDeferred();
      }
      
      public boolean isModified() 
      {
          return this.row.isModified();
      }
      
      public boolean hasMoreChildren(String name) 
      {
              return false;
       }
      
      public void setAttributeModified(String name) 
      {
          this.row.setAttributeModified(name);
      }
      
      public void restoreDefaults() 
      {
          this.row.restoreDefaults();      
      }
      
      public String getNamespace() 
      {
          return this.row.getNamespace();     
      }
      
      public String getName() 
      {
          return this.row.getName();     
      }
      
      public String getType() 
      {
          return this.row.getType();      
      }
      
      public GenericType getParent() 
      {
          return this.row.getParent();      
      }
      
      public Object getDataProvider() 
      {
          return this.row.getDataProvider();
      }
      
      public boolean isComplexType() 
      {
          return this.row.isComplexType() ;      
      }
      
      public void copy(GenericType gt, boolean shallow) 
      {
          this.row.copy(gt,shallow) ;      
      }
      
      public void setAttribute(String name, Object value) 
      {
          this.row.setAttribute(name, value);    
      }
      
      public void setParent(GenericType parent) 
      {
          this.row.setParent(parent);     
      }
      
      public void setHasMoreChildren(String name, boolean hasMore) 
      {
          
      }
      
      public int addChildren(String accessorName, List children) 
      {
          return this.row.addChildren(accessorName,  children);
      }
      
      public Object insertChild(String accessorName, int index, Object child) 
      {
          return this.row.insertChild(accessorName,  index,  child);
      }
      
      public Object removeChild(String accessorName, int index) 
      {
          return this.row.removeChild(accessorName,  index );
      }
      
      public int indexOfChild(String accessorName, Object child) 
      {
          return this.row.indexOfChild(accessorName,  child );
      }
      
      public Date getLastCacheRefreshTime() 
      {
          // With no row, this returns null rather than forwarding.
          return (this.row != null)?this.row.getLastCacheRefreshTime():null;
      }
      
      public void setLastCacheRefreshTime(Date lastRefreshTime) 
      {
          if (this.row != null)
          {
              this.row.setLastCacheRefreshTime(lastRefreshTime);
          }
      }
      
  }//End CurrentRowDataProviderShim inner class
  
  public Object getCurrentRow() 
  {
MafElContext elCtx = 
EmbeddedFeatureContextManager.getInstance().getMafELContext();
      // A shim is returned only while a setValue is being resolved. Every other read gets the
      // iterator's current row directly.
      if (
          elCtx.isResolvingSetValue()) {
          CurrentRowDataProviderShim shim = 
              new CurrentRowDataProviderShim(this.getIterator(),
                                             (GenericType)this.getIterator().getCurrentRow());
          return shim;
      }
      return getIterator().getCurrentRow();
  }
  
  public String getName() {
    // The metadata id is also the iterator id that release passes to the data provider manager.
    return metadata.getId();
  }
  
  public String getBinds() {
    return metadata.getBinds();
  }
  
  public int getRangeSize() {
    return ((BeanBindingIteratorBaseDefinition)metadata).getRangeSize() ;
  }
  
  @Override
  public void refresh() {
    // With a refresh value of 0 and nothing loaded, this returns early, before the refresh
    // condition is evaluated.
    if (metadata.getRefreshIntValue() == 0 && iterator == null) {
      return;
    }
    
    // The null check comes first, so the EL condition is evaluated only for a loaded iterator.
    if ((iterator != null) && evalRefreshCondition()) {
      iterator.refresh();
    }
  }

  @Override
  public void release() {
  //remove iterator listeners as well
      if ( iterator != null )
      {
      // The cast requires the iterator's data control to be a GenericJavaBeanDataControlAdapter;
      // any other type throws ClassCastException here.
      DataProviderManager pm = ((GenericJavaBeanDataControlAdapter)iterator.getDataControl()).getDataProviderManager();
      // Listeners and the key are removed by the container's name together with this binding's
      // name, the metadata id.
      String pageDefId = getContainer().getName() ;
      String iteratorId = this.getName() ;
      if (iterator instanceof ProviderChangeListener) 
      {
          pm.removeIteratorProviderChangeListener(pageDefId, iteratorId, (ProviderChangeListener)iterator);
      }
      if (iterator instanceof PropertyChangeListener) 
      {
          pm.removeIteratorPropertyChangeListener(pageDefId, iteratorId, (PropertyChangeListener)iterator);
      }
          pm.removeIteratorKey(pageDefId, iteratorId);
          // Clearing the field makes the next getIterator load and position a new iterator.
          this.iterator = null ;
      }//iterator is not null
  }
}
