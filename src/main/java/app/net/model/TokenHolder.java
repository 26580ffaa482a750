/*
 * Holds one token string as given, possibly null, and returns it unchanged.
 */
package app.net.model;

public class TokenHolder {
    private final String token;
    public TokenHolder(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }
}
