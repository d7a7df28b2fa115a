// Part of the sign-in stand-ins (Twitter Kit and Facebook are not served and cannot sign in here):
// reads the account that their logins finish with from stubs/resources/signin.properties.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SignInSettings {
    private static Properties sProperties;

    private SignInSettings() {
    }

    public static synchronized String get(String key) {
        if (sProperties == null) {
            sProperties = new Properties();
            try (InputStream in = SignInSettings.class.getResourceAsStream("/signin.properties")) {
                sProperties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sProperties.getProperty(key, "");
    }
}
