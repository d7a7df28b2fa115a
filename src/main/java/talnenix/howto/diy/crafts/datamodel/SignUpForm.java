package talnenix.howto.diy.crafts.datamodel;

/**
 * Body of an email sign-up; with the email alone, of a password reset.
 */
public class SignUpForm {
    private String fullName;
    private String username;
    private String email;
    private String password;

    public SignUpForm() {}

    public SignUpForm(String fullName, String username, String email, String password) {
        this.fullName = fullName;
        this.username = username;
        this.email = email;
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
