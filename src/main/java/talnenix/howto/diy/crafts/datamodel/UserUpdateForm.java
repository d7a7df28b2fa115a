package talnenix.howto.diy.crafts.datamodel;

/**
 * Body of a user update. Only the fields that were set are sent; the links object is created on
 * first use, so an update that does not touch the website leaves it alone.
 */
public class UserUpdateForm {
    private String username;
    private String fullName;
    private String email;
    private String bio;
    private String location;
    private String password;
    private UserLinks profileLinks;
    private UserPaymentProvider paymentProviders;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public UserLinks getProfileLinks() {
        if (profileLinks == null) {
            profileLinks = new UserLinks();
        }
        return profileLinks;
    }

    public void setPaymentProviders(UserPaymentProvider paymentProviders) {
        this.paymentProviders = paymentProviders;
    }
}
