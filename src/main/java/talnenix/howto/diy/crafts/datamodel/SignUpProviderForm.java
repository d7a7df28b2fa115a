package talnenix.howto.diy.crafts.datamodel;

/**
 * Body of a sign-up or log-in through Twitter or Facebook.
 */
public class SignUpProviderForm {
    private String provider;
    private String token;
    private String secret;
    private String id;
    private String name;
    private String gender;
    private String email;
    private String location;

    /**
     * Twitter: the session's token and secret, the user's id and screen name.
     */
    public SignUpProviderForm(String token, String secret, String id, String name) {
        this.provider = "twitter";
        this.token = token;
        this.secret = secret;
        this.id = id;
        this.name = name;
    }

    /**
     * Facebook: the access token and what the profile tells.
     */
    public SignUpProviderForm(String token, String id, String name, String gender, String email, String location) {
        this.provider = "facebook";
        this.token = token;
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.location = location;
    }
}
