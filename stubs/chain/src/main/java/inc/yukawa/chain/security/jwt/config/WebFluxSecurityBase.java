// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.security.jwt.config;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authorization.AuthorityReactiveAuthorizationManager;
import org.springframework.security.authorization.AuthorizationDecision;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.web.server.context.NoOpServerSecurityContextRepository;

import reactor.core.publisher.Mono;

public class WebFluxSecurityBase {

    /** Stateless bearer JWT authentication; no session, form, basic login or CSRF token. */
    protected ServerHttpSecurity configureBase(ServerHttpSecurity http) {
        return http.csrf().disable()
                .httpBasic().disable()
                .formLogin().disable()
                .logout().disable()
                .securityContextRepository(NoOpServerSecurityContextRepository.getInstance())
                .oauth2ResourceServer().jwt().jwtAuthenticationConverter(WebFluxSecurityBase::authentication).and().and();
    }

    /** The token's subject is the principal, its "roles" claim the authorities. */
    private static Mono<AbstractAuthenticationToken> authentication(Jwt jwt) {
        List<String> roles = jwt.getClaimAsStringList("roles");
        return Mono.just(new UsernamePasswordAuthenticationToken(jwt.getSubject(), jwt,
                (roles == null ? Collections.<String>emptyList() : roles).stream()
                        .map(SimpleGrantedAuthority::new).collect(Collectors.toList())));
    }

    protected Mono<AuthorizationDecision> hasAnyAuthority(Mono<Authentication> authentication, String... authorities) {
        return AuthorityReactiveAuthorizationManager.hasAnyAuthority(authorities).check(authentication, null);
    }
}
