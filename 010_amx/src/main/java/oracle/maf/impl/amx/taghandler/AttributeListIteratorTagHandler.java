/*
 * Stamps its children once for each attributeSet of a named attributeList, so fragment content can
 * repeat over a list of attribute groups. createChildren first finds the hosting node, which is
 * either the fragment's parent or an enclosing iterator. It resolves the list tag there, following
 * "ref" chains upward, and finds the matching attribute-list definition in the fragment's
 * metadata. Both are cached as private node attributes that are kept out of serialization. It then
 * walks the sets from begin to end by step, building EL variables for each stamp plus an optional
 * varStatus map. Any error sends a SEVERE message and sets rendered to false, which is checked
 * after each step.
 */
package oracle.maf.impl.amx.taghandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.maf.api.amx.MessageUtils;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.Tag;

/**
 * Handles the amx:attributeListIterator tag.
 *
 */
public class AttributeListIteratorTagHandler
  extends FragmentAttributeSupportTagHandler
{
  /**
   * Node attribute that caches the resolved attributeList tag. Nested iterators read it from their
   * parent iterator to locate the current attributeSet.
   */
  private static final String _ATTRIBUTE_LIST_TAG_ATTRIBUTE = "_attributeListTag";
  /**
   * Node attribute that caches the matched attribute-list definition; nested iterators read it
   * from their parent iterator in the same way.
   */
  private static final String _ATTRIBUTE_LIST_DEFINITION_TAG_ATTRIBUTE = 
    "_attributeListDefinitionTag";


  @Override
  public boolean shouldSerializeAttribute(Node nodeState, String attrName)
  {
    // Both cache attributes hold Tag objects, so they are excluded along with whatever the
    // superclass excludes.
    return (super.shouldSerializeAttribute(nodeState, attrName) &&
            !_ATTRIBUTE_LIST_TAG_ATTRIBUTE.equals(attrName) &&
            !_ATTRIBUTE_LIST_DEFINITION_TAG_ATTRIBUTE.equals(attrName));    
  }
  
  @Override
  protected void createChildren(Node nodeState)
  {
    String listName = (String) nodeState.getAttribute("name");
    Node listParentNode = _findParentNode(nodeState);
    // Without a hosting node the list cannot be located, so the node is hidden instead of
    // throwing.
    if(listParentNode == null)
    {
      MessageUtils.sendMessage(MessageUtils.Severity.SEVERE, 
                               __getErrorLog("ADF-MF-15016", listName));
      nodeState.setAttribute("rendered", false);
      return;
    }
      
    Tag attributeListTag = _findAttributeListTag(nodeState, listParentNode,
                                                 listName);
    // _findAttributeListTag sets rendered to false when resolution fails, so this returns before
    // the null tag is used.
    if (!nodeState.isRendered())
      return;
    

    Tag attributeListDefinitionTag =
      _getAttributeListDefinitionTag(nodeState, listParentNode, listName);
    if (!(_validateAttributeListTag(listName, attributeListTag,
                                    attributeListDefinitionTag)))
    {
      nodeState.setAttribute("rendered", false);
      return;
    }

    MafElContext elContext  = EmbeddedFeatureContextManager.getInstance().getMafELContext();
    List<Tag> attributeSetTags =
      attributeListTag.findChildren("http://xmlns.oracle.com/adf/mf/amx",
                                    "attributeSet").collect(Collectors.toList());
    int numberOfSets = attributeSetTags.size();

    // An attribute of an unsupported type falls back to these defaults but turns rendered off,
    // which the check below catches. A non-numeric string makes Integer.parseInt throw.
    int begin = _getIntegerAttribute(nodeState,"begin",0);
    int end = _getIntegerAttribute(nodeState,"end", -1);
    int step = _getIntegerAttribute(nodeState,"step", 1);
    int loopNumber =1;

    if (!nodeState.isRendered())
      return;
    
    // The list is stored on the node before stamping and filled in place. The node therefore ends
    // up holding the index of every set actually stamped.
    List<Integer> stampKeys = new ArrayList<Integer>();
    nodeState.setAttribute("_stampKeys", stampKeys);

    // An end of -1 means unset. With 5 sets and step 1 it becomes 4; with a negative step it
    // becomes 0.
    if (end == -1) 
    { 
      end = step < 0 ? 0 : numberOfSets-1; 
    };
    // ensure the end value is not greater than the number of
    // attribute sets
    if (step > 0 && end > (numberOfSets-1))
      end = numberOfSets-1;
    // ensure the begin value is not negative
    if (begin < 0)
      begin = 0;
    // A step of 0 fails both conditions, so nothing is stamped. With begin 1, end 4 and step 2,
    // indices 1 and 3 are stamped, with loop numbers 1 and 2.
    for (int i = begin; (step < 0 && i >= end) ||
                        (step > 0 && i <= end);)
    {           
      //set up the key for this stamp      
      Tag attributeSetTag = attributeSetTags.get(i);

      Map<String, ValueExpression> elVariableMap =
        createValueExpressionAttributeMap(nodeState,
                                          attributeSetTag,
                                          attributeListDefinitionTag);           
      // Checked again so that a failure while building this stamp's variables stops the loop
      // before any children are created for it.
      if (!nodeState.isRendered())
      {
        return;
      }      
      _setupVarStatus(elContext,nodeState,elVariableMap,
                      numberOfSets,begin,end,i,loopNumber,step);        
      // Checked again because _setupVarStatus can turn rendered off.
      if (!nodeState.isRendered())
      {
        return;
      }  
      // Stamps the children under key i with this set's variables. _getAttributeSetTag later maps
      // the same key back to this set.
      createStampedChildren(nodeState, i, true, null, elVariableMap, null);  
      stampKeys.add(i);   
      i = i + step;
      loopNumber +=1;
    }
  }

  /**
   * Accepts a numeric string or any Number. Number values are truncated by intValue, so 2.9
   * becomes 2. A missing attribute silently yields the default, while any other type reports
   * ADF-MF-15001 first.
   */
  private int _getIntegerAttribute(Node nodeState, String attrName, int defaultValue)
  {
    Object obj = nodeState.getAttribute(attrName);

    if (obj == null)
    {
      return defaultValue;
    }

    int result = 0;
    if (obj instanceof String)
    {
      result = Integer.parseInt((String)obj);
    }
    else
    if (obj instanceof Number)
    {
      result = ((Number)obj).intValue();
    }
    else
    {
      MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                               __getErrorLog("ADF-MF-15001", attrName));
      nodeState.setAttribute("rendered", false);
      return defaultValue;
    }

    return result;
  }

  /**
   * If varStatus names a variable, this publishes the loop status under that name as a Map value
   * expression added to this stamp's variables. begin and end are clamped, and end is moved back
   * to the last index the step actually reaches, so that "last" is true on the final stamp.
   */
  private void _setupVarStatus(MafElContext elContext, Node nodeState, 
      Map<String, ValueExpression> elVariableMap, int numberOfSets, int begin, 
      int end, int currentIndex, int currentIteration, int step)
  {
    String varStatusVariable = (String)nodeState.getAttribute("varStatus");
    if (varStatusVariable != null)
    {
      // A capacity of 7 with load factor 1 holds the seven entries below without resizing.
      Map<String, Object> varStatus = new HashMap<String, Object>(7, 1.0f);
      // handle the special case of step = 0
      if (step == 0)
      {
        MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                                 __getErrorLog("ADF-MF-15018"));
        nodeState.setAttribute("rendered", false);
        return;
      }

      // ensure the end value is not greater than the number of
      // attribute sets
      if (step > 0 && end > (numberOfSets-1))
        end=numberOfSets-1;
      // ensure the begin value is not negative
      if (begin < 0)
        begin=0;

      // ensure that we are at the right "last" position
      if (step > Math.abs(1))
        end = end - ((end-begin)%step);
      else if (step < -1)
        end = end - ((end-begin)%step);

      varStatus.put("begin", begin);
      varStatus.put("end", end);
      varStatus.put("first", currentIndex == begin);
      // end has already been pulled back to the last reachable index. Begin 0, end 9, step 4 gives
      // 9 - 9%4 = 8, so last is true at index 8. Begin 9, end 0, step -4 gives 0 - (-9 % -4) = 1.
      varStatus.put("last", currentIndex == end);
      varStatus.put("index", currentIndex);
      varStatus.put("count", currentIteration);
      varStatus.put("step", step);

      ExpressionFactory ef = elContext.getExpressionFactory();
      ValueExpression varExpresion = ef.createValueExpression(varStatus, Map.class);
      elVariableMap.put(varStatusVariable, varExpresion);
    }
  }

  /**
   * Walks up the ancestors to the node that owns the attribute lists. A fragmentDef yields its
   * parent, the node using the fragment, and an enclosing attributeListIterator yields that
   * iterator. If neither is found it returns null.
   */
  private Node _findParentNode(Node attributeListIteratorNode)
  {
    Node parentNode = attributeListIteratorNode.getParent();
    while(parentNode!= null)
    {
      Tag parentTag = parentNode.getTag();
      if("http://xmlns.oracle.com/adf/mf/amx".equals(parentTag.getNamespace()))
      {
        switch (parentTag.getName())
        {
        case "fragmentDef":
          return parentNode.getParent();
        case "attributeListIterator":
          return parentNode;
        };
      }
      parentNode = parentNode.getParent();
    }

    return null;
  }

  /**
   * Returns the cached list tag if there is one. Otherwise it looks for an attributeList with this
   * name in the parent's current attributeSet (for a nested iterator) or in the parent's own tag.
   * It then follows any "ref" to outer scopes and caches the result. A null result is cached as
   * null, so the lookup repeats on the next call.
   */
  private Tag _findAttributeListTag(Node amxNode, Node parentAmxNode, 
                                      String listName)
  {
    Tag attributeListTag = (Tag)amxNode.getAttribute(_ATTRIBUTE_LIST_TAG_ATTRIBUTE);

    if(attributeListTag == null)
    {
      if(parentAmxNode == null)
      {
        MessageUtils.sendMessage(MessageUtils.Severity.SEVERE, 
                                 __getErrorLog("ADF-MF-15016", listName));
        amxNode.setAttribute("rendered", false);
        return null;
      }

      Tag parentTag = null;

      if("attributeListIterator".equals(parentAmxNode.getTag().getName()))
      {
        parentTag = _getAttributeSetTag(amxNode, parentAmxNode);
      }
      else
      {
        parentTag = parentAmxNode.getTag();
      }
      attributeListTag = _getAttributeListTag(parentTag, listName);
      if(attributeListTag != null)
      {
        String listReference = attributeListTag.getAttribute("ref");
        if(listReference != null)
        {
          // A ref names a list in the next hosting scope up, so resolution starts from the
          // parent's own hosting node.
          Node ancestorParentAmxNode = _findParentNode(parentAmxNode);
          attributeListTag = _resolveAttributeListTag(amxNode, parentAmxNode,
                                                      ancestorParentAmxNode, 
                                                      listReference);
        }
      }
      amxNode.setAttribute(_ATTRIBUTE_LIST_TAG_ATTRIBUTE, attributeListTag);
    }
    return attributeListTag;
  }

  /**
   * Recursively follows ref chains, one scope per hop. Each list found with a ref restarts the
   * search one hosting node higher, using the previous scope as the stamp node. Running out of
   * scopes reports ADF-MF-15016 and hides the node; an unmatched name returns null.
   */
  private Tag _resolveAttributeListTag(Node amxNode, Node stampNode,
                                      Node parentAmxNode, String listName)
  {
    if(parentAmxNode == null)
    {
      MessageUtils.sendMessage(MessageUtils.Severity.SEVERE, 
                               __getErrorLog("ADF-MF-15016", listName));
      amxNode.setAttribute("rendered", false);
      return null;
    }
    Tag parentTag = "attributeListIterator".equals(parentAmxNode.getTag().getName()) ?
      _getAttributeSetTag(stampNode, parentAmxNode) : parentAmxNode.getTag();
    Tag attributeListTag = _getAttributeListTag(parentTag, listName);
    String listReference = (attributeListTag == null) ? null : attributeListTag.getAttribute("ref");
    return (listReference == null) ? attributeListTag :
      _resolveAttributeListTag(amxNode, parentAmxNode, _findParentNode(parentAmxNode),
                               listReference);
  }

  /**
   * Returns the first attributeList child in the amx namespace whose name matches. It returns null
   * for a null parent or when nothing matches.
   */
  private Tag _getAttributeListTag(Tag parentTag, final String listName)
  {   
    if(parentTag != null)
    {
      return parentTag.
        findChildren("http://xmlns.oracle.com/adf/mf/amx", "attributeList").
        filter(attributeListTag -> listName.equals(attributeListTag.getAttribute("name"))).
        findFirst().orElse(null);        
    }

    return null;
  }

  /**
   * Climbs from the node to the direct child of the parent iterator; that child's key is its stamp
   * index, as stored by createChildren. Returns the index-th attributeSet of the parent's cached
   * list, so key 2 picks the third set. Returns null when there is no key, no cached list or too
   * few sets.
   */
  private Tag _getAttributeSetTag(Node attributeList, Node parentAttributeList)
  {
    Node n = attributeList;
    while(n != null)
    {
      if(n.getParent() == parentAttributeList)
      {
        Tag attributeListTag = 
          (Tag)parentAttributeList.getAttribute(_ATTRIBUTE_LIST_TAG_ATTRIBUTE);
        Integer stampKey = (Integer)n.getKey();

        if(stampKey != null && attributeListTag != null)
        {
          int index = 0;
          for(Tag attributeSet : 
            (Iterable<Tag>) attributeListTag.findChildren("http://xmlns.oracle.com/adf/mf/amx", "attributeSet")::iterator)
          {
            if(index++ == stampKey)
            {
              return attributeSet;
            }
          }          
        }
      }
      n = n.getParent();
    }
    return null;
  }

  /**
   * Uses the cached definition if present. Otherwise it takes the parent iterator's cached
   * definition, or the first fragment element in the hosting node's fragmentDef child, and picks
   * the attribute-list whose trimmed name element equals listName. The match is cached from inside
   * the filter as a side effect. Callers must pass a non-null parent node.
   */
  private Tag _getAttributeListDefinitionTag(Node attributeListIteratorNode, 
                                               Node parentListNode, 
                                               final String listName)
  {
    Tag definitionTag = 
      (Tag)attributeListIteratorNode.getAttribute(_ATTRIBUTE_LIST_DEFINITION_TAG_ATTRIBUTE);

    if(definitionTag == null)
    {
      Tag parentDefinitionTag = null;
      if("attributeListIterator".equals(parentListNode.getTag().getName()))
      {
        parentDefinitionTag = 
          (Tag)parentListNode.getAttribute(_ATTRIBUTE_LIST_DEFINITION_TAG_ATTRIBUTE);
      }
      else
      {
        Tag fragmentDefTag = _getFragmentDefTag(parentListNode);
        parentDefinitionTag = (fragmentDefTag == null ) ? null:
          fragmentDefTag.
          findChildren("http://xmlns.oracle.com/adf/mf/amx/fragment", "fragment").
          findFirst().orElse(null);    
      }
      
      if(parentDefinitionTag != null)
      {
        return parentDefinitionTag.
          findChildren("http://xmlns.oracle.com/adf/mf/amx/fragment",
                       "attribute-list").
          filter((tag) -> {
              // Each attribute-list examined must have a name child, because get() on an empty
              // Optional throws NoSuchElementException.
              String name =
              ((Tag)tag.findChildren("http://xmlns.oracle.com/adf/mf/amx/fragment",
                                           "name").
               findFirst().get()).getTextContent().
              trim();
              if(listName.equals(name))
              {
                attributeListIteratorNode.
                setAttribute(_ATTRIBUTE_LIST_DEFINITION_TAG_ATTRIBUTE,                                   
                             tag);
                return true;
              }
              else
              {
                return false;
              }
            }).findFirst().orElse(null);
      }
    }

    return definitionTag;
  }

  /**
   * Finds the hosting node's fragmentDef child node by tag name and amx namespace and returns its
   * tag.
   */
  private Tag _getFragmentDefTag(Node fragmentNode)
  {
    Optional<? extends Node> result = fragmentNode.getChildren(null).
      filter((node)->{
          Tag tag = node.getTag();
          return ("fragmentDef".equals(tag.getName()) &&
                  "http://xmlns.oracle.com/adf/mf/amx".equals(tag.getNamespace()));
        }).findFirst();
    
    return result.isPresent()? result.get().getTag(): null;
  }

  /**
   * The definition is checked first, so when both are missing only ADF-MF-15015 is sent.
   */
  private boolean _validateAttributeListTag(String listName, Tag attributeListTag, Tag attributeListDefinition)
  {
    if(attributeListDefinition == null) {
      MessageUtils.sendMessage(MessageUtils.Severity.SEVERE, 
                               __getErrorLog("ADF-MF-15015", listName));
      return false;
    }
    if(attributeListTag == null)
    {
      MessageUtils.sendMessage(MessageUtils.Severity.SEVERE, 
                               __getErrorLog("ADF-MF-15020", listName));      
      return false;
    }
    return true;
  }
}
