package oracle.adfmf.framework;

/**
 * A property declared under emmAppConfig in adfmf-application.xml, whose value the device
 * management server supplies.
 */
public class EMMAppConfigProperty {
    public EMMAppConfigProperty(String name, String type, String description) {
        this.name = name;
        this.type = type;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    private final String name;
    private final String type;
    private final String description;
}
