package oracle.apps.fnd.mobile.approvals.metadata;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.Utility;

public class Row {
    private List<Attribute> lstAttribute = null;
    int size = 0;    
    String showSeperaor="Y";
    
    public void setShowSeperaor(String showSeperaor) {
        this.showSeperaor = showSeperaor;
    }

    public String getShowSeperaor() {
        return showSeperaor;
    }
    public Row() {
        lstAttribute = new ArrayList<Attribute>();
    }
    
 
    public void addAttribute(Attribute attribute){
        lstAttribute.add(attribute);
    }

    public Attribute[] getAttributes() {        
        return  lstAttribute.toArray(new Attribute[lstAttribute.size()]);
    }
    
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * lstAttribute is created in the constructor and never reassigned, so this returns the
     * attribute count rather than the stored size.
     */
    public int getSize() {
        if (lstAttribute != null) {
            return lstAttribute.size();
        }
        return size;
    }
    
    /**
     * Joins every param attribute into "id-value:" pairs and copies that string onto each
     * highlighted attribute. For example, id A with value 1:2 and id B with an empty value give
     * "A-1&#58;2:B-:". Nothing is set when the row has no highlighted attributes or no param
     * attributes.
     */
    public void lookForHighlight(){        
        StringBuffer paramValue= new StringBuffer("");
        List<Attribute> hightLights = new ArrayList<Attribute> ();
        for (Attribute attr:lstAttribute){
            if ("Y".equals(attr.getHighlight())){
                hightLights.add(attr);
            }
            if (attr.isParam()){
               paramValue.append(attr.getId());
               paramValue.append("-");
               String value=attr.getValue();               
               if (!Utility.isEmpty(value)){                  
                   // Colons inside values are escaped because ":" ends each pair.
                   paramValue.append(value.replace(":","&#58;"));                  
               }   
               paramValue.append(":");
            }
        }
        
        if (hightLights.size()>0 &&  paramValue.length()>0){
            for (Attribute higLight:hightLights){
                higLight.setParamValues(paramValue.toString());
            }
        }
    }
}
