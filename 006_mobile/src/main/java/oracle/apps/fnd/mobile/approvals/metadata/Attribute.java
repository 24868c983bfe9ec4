/*
 * One named value shown in a view, with a type the display can branch on, a highlight string, and
 * flags for whether it is rendered and whether it is a parameter. The seven-argument constructor
 * turns its raw string inputs into these typed fields.
 */
package oracle.apps.fnd.mobile.approvals.metadata;

import java.util.StringTokenizer;

public class Attribute {
    String name;
    String type;
    String value = null;
    String highlight;
    boolean render;
    boolean param;
    String id;

    public void setParamValues(String paramValues) {
        this.paramValues = paramValues;
    }

    public String getParamValues() {
        return paramValues;
    }

    /**
     * Defaults to an empty string rather than null.
     */
    String paramValues = "";
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Attribute() {
    }

    public Attribute(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public Attribute(String id, String name, String type, String value, String _highlight, String _param, String _render) {
        
        this.id=id;
        this.name = name;
        if ("Date".equalsIgnoreCase(type)||"TIMESTAMP".equalsIgnoreCase(type)) {
            this.type = type.toUpperCase();
        } else {
          if(value != null && value.startsWith("http")){                      
            StringTokenizer tokens = new StringTokenizer(value, " ");
            this.type = tokens.countTokens() > 1 ? "String" : "URL";
          }
          else{
            this.type="String";
          }
        }

        this.value = value;

        this.highlight = _highlight;
        // Only an exact "Y" sets param; render defaults to true and only an exact "N" turns it
        // off, so a null flag still renders.
        this.param = "Y".equals(_param);
        this.render = "N".equals(_render) ? false : true;
    }

    public void setRender(boolean render) {
        this.render = render;
    }

    public boolean isRender() {
        return render;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setParam(boolean param) {
        this.param = param;
    }

    public boolean isParam() {
        return param;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        
        return type;
    }
}
