// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.security.jwt.config;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import org.springframework.context.annotation.Bean;
import org.springframework.security.oauth2.jwt.NimbusReactiveJwtDecoder;
import org.springframework.security.oauth2.jwt.ReactiveJwtDecoder;

public class JwtConfigBase {

    /** Verifies the signature (HS256 with the settings' secret) and the expiry of tokens. */
    @Bean
    public ReactiveJwtDecoder jwtDecoder(JwtSettings settings) {
        return NimbusReactiveJwtDecoder
                .withSecretKey(new SecretKeySpec(settings.getSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"))
                .build();
    }
}
