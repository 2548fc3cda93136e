/*
 * Starts the whole application on a random port under the open profile. It checks that no
 * springfox SecurityConfiguration bean exists, and that the API docs, fetched with a self-signed
 * admin token, list the users path without security definitions.
 */
package inc.yukawa.chain.modules.main.user.app;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.reactive.server.WebTestClient;

import springfox.documentation.swagger.web.SecurityConfiguration;

/** Under the open profile the API docs carry no security; the rest of the service stays guarded. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.application.name=userOpen")
@ActiveProfiles("open")
class SwaggerOpenProfileTest {

    @Autowired
    WebTestClient client;
    @Autowired
    ApplicationContext context;
    @Value("${chain.security.jwt.secret}")
    String secret;

    @Test
    void openDocsHaveNoSecurityScheme() throws Exception {
        assertThat(context.getBeansOfType(SecurityConfiguration.class)).isEmpty();
        // A 60-second admin token signed with the configured JWT secret.
        String admin = UserServiceAppTest.token(secret, "tester", 60, "ROLE_ADMIN");
        String docs = client.get().uri("/v2/api-docs").headers(h -> h.setBearerAuth(admin))
                .exchange().expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        // The quoted key matches only the exact /users path, not a longer path that begins with
        // it.
        assertThat(docs).contains("\"/users\"").doesNotContain("securityDefinitions");
    }
}
