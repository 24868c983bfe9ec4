/*
 * An immutable request message that names a class, a method on it and the JSON arguments, on top
 * of the routing header inherited from AdfRequest; the constructor only stores the references it
 * gets.
 */
package oracle.adfmf.framework.message.adf;

import oracle.adfmf.json.JSONArray;

/**
 * Asks the embedded side to call method on an instance of classname with the JSON params.
 */
public class AdfApplicationRequest extends AdfRequest {
    public AdfApplicationRequest(AdfHeader header, String classname, String method, JSONArray params) {
        super(header);
        this.classname = classname;
        this.method = method;
        this.params = params;
    }

    public String getClassname() {
        return classname;
    }

    public String getMethod() {
        return method;
    }

    public JSONArray getParams() {
        return params;
    }

    @Override
    public String toString() {
        // The header prints in its bracketed form, and the params text follows the method name
        // with no separator between them.
        return "AdfApplicationRequest" + getHeader() + " " + classname + "." + method + params;
    }

    private final String classname;
    private final String method;
    private final JSONArray params;
}
