/*
 * Builds the log-in body from a single input field, sending that input as either the email or the
 * username.
 */
package talnenix.howto.diy.crafts.datamodel;

/**
 * Body of a log-in by email or username.
 */
public class SignInForm {
    private String email;
    private String username;
    private String password;

    public SignInForm(String emailOrUsername, String password) {
        // Any input containing an @ counts as an email. "a@b" fills email, "crafter" fills
        // username, and the other field stays null.
        if (emailOrUsername.contains("@")) {
            this.email = emailOrUsername;
        } else {
            this.username = emailOrUsername;
        }
        this.password = password;
    }
}
