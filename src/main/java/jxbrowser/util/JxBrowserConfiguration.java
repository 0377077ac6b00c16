/*
 * Mutable settings for one browser: an accepted language, and login credentials that a flag turns
 * on. Equality and hash code cover all four fields, so configurations built separately with the
 * same values count as one inside a JxBrowserId. Changing a field after it has been hashed changes
 * the hash, and with it any folder name derived from that hash.
 */
package jxbrowser.util;

import java.util.Objects;

public class JxBrowserConfiguration {
    private String acceptedLanguage;
    private boolean useAuth;
    private String login;
    private String password;

    /**
     * Returns a configuration with a null language, null login and password, and authentication
     * off.
     */
    public static JxBrowserConfiguration createDefault() {
        return new JxBrowserConfiguration();
    }

    public String getAcceptedLanguage() {
        return acceptedLanguage;
    }

    public void setAcceptedLanguage(String acceptedLanguage) {
        this.acceptedLanguage = acceptedLanguage;
    }

    public boolean isUseAuth() {
        return useAuth;
    }

    public void setUseAuth(boolean useAuth) {
        this.useAuth = useAuth;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JxBrowserConfiguration)) {
            return false;
        }
        final JxBrowserConfiguration other = (JxBrowserConfiguration) o;
        // Nullable strings are compared through Objects.equals, so two null languages are equal.
        // The password takes part, so configurations that differ only in password are different.
        return useAuth == other.useAuth
                && Objects.equals(acceptedLanguage, other.acceptedLanguage)
                && Objects.equals(login, other.login)
                && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(acceptedLanguage, useAuth, login, password);
    }
}
