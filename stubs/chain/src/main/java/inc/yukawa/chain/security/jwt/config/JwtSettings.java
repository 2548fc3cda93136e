// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.security.jwt.config;

public class JwtSettings {
    /** HS256 key of the tokens, at least 32 bytes. */
    private String secret;

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
