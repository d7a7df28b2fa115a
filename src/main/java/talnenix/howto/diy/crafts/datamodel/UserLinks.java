package talnenix.howto.diy.crafts.datamodel;

/**
 * The links of a user profile.
 */
public class UserLinks {
    private String website;

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
