/*
 * Supplies JwtSettings bound from the chain.security.jwt properties to the JWT setup inherited
 * from JwtConfigBase.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.security.jwt.config.JwtConfigBase;
import inc.yukawa.chain.security.jwt.config.JwtSettings;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JwtConfig  extends JwtConfigBase {

    /**
     * An empty instance is enough here, because Spring fills its fields from the prefixed
     * properties after construction.
     */
    @Bean
    @ConfigurationProperties(prefix = "chain.security.jwt")
    public JwtSettings jwtSettings() {
        return new JwtSettings();
    }

}
