/*
 * Holds the fixed name and changeable value of one request parameter; ParentList rewrites the
 * Block Sequence value in place between loads.
 */
package oracle.apps.fnd.mobile.approvals.userlov.simpleSearch.parameters;

/**
 * One named request parameter of a list service.
 */
public class Param {
    private String name;
    private String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
