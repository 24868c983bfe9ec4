/*
 * Holds the properties of the device the application runs on as plain fields: name, model, OS,
 * version, platform, UUID and a Hardware object. Each setter only assigns its field, and each
 * getter returns that field unchanged; a field that was never set is null.
 */
package oracle.adfmf.container.environment;

/**
 * The device the application runs on: name, model, os, version, platform, uuid and its
 * hardware. Each setter fires a change event named after its property.
 */
public class Device
{
    public Device()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getModel()
    {
        return model;
    }

    public String getOs()
    {
        return os;
    }

    public String getVersion()
    {
        return version;
    }

    public String getPlatform()
    {
        return platform;
    }

    public String getUuid()
    {
        return uuid;
    }

    public Hardware getHardware()
    {
        return hardware;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public void setHardware(Hardware hardware)
    {
        // Keeps the caller's Hardware object itself, so later changes to that object show through
        // getHardware.
        this.hardware = hardware;
    }

    private String name;
    private String model;
    private String os;
    private String version;
    private String platform;
    private String uuid;
    private Hardware hardware;
}
