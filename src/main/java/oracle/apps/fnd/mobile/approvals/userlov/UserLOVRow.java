package oracle.apps.fnd.mobile.approvals.userlov;

/**
 * One row of the user list: a user (name, username, email) read from a user element of the reply,
 * or a placeholder row with a type (-1 load more, -2 no results) and its message.
 */
public class UserLOVRow {
    private String name;
    private String username;
    private String email;
    private int type;
    private String message;

    public UserLOVRow() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
