package talnenix.howto.diy.crafts.datamodel;

/**
 * Answer to a sign-up or log-in: the id is the access token, with the user it belongs to.
 */
public class SignUpResponse {
    private String id;
    private String userId;
    private User userProfile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public User getUserProfile() {
        return userProfile;
    }
}
