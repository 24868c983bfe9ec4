/*
 * Holds the signed-in user's name and the role and privilege arrays as plain fields, each null
 * until set.
 */
package oracle.adfmf.container.environment;

/**
 * The signed-in user: name, and the roles and privileges the access control service granted.
 */
public class User
{
    public User()
    {
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String[] getRoles()
    {
        return roles;
    }

    public void setRoles(String[] roles)
    {
        // Keeps the caller's array itself, not a copy, so later changes to it show through
        // getRoles.
        this.roles = roles;
    }

    public String[] getPrivileges()
    {
        return privileges;
    }

    public void setPrivileges(String[] privileges)
    {
        this.privileges = privileges;
    }

    private String username;
    private String[] roles;
    private String[] privileges;
}
