/*
 * Secures the user service's WebFlux endpoints: the inherited configureBase chain is extended so
 * every exchange needs one of three admin authorities, and reactive method security is enabled
 * alongside it.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.security.jwt.config.WebFluxSecurityBase;

import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.method.configuration.EnableReactiveMethodSecurity;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.SecurityWebFilterChain;

/** User Microservice security configuration */
@EnableWebFluxSecurity
@EnableReactiveMethodSecurity
public class WebFluxSecurityJwt extends WebFluxSecurityBase {

  /** Requires an admin role for every exchange. */
  @Bean
  public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http) {
    // hasAnyAuthority grants access when any one listed authority is present, so a caller holding
    // only ROLE_GROUP_ADMIN passes.
    return configureBase(http)
            .authorizeExchange()
                .anyExchange().access((mono, context) -> hasAnyAuthority(mono,
                    "ROLE_ADMIN", "ROLE_USER_ADMIN", "ROLE_GROUP_ADMIN"))
            .and()
            .build();
  }


}
