/*
 * Builds the Swagger 2 API documentation for this WebFlux user service through springfox.
 * apiBase() sets up the shared Docket, and the active Spring profile picks one of two beans:
 * apiOpen() returns it unchanged, while api() adds an OAuth password-grant scheme and a security
 * context. The injected role list becomes the OAuth scopes, and the injected permit-all endpoint
 * list is left out of the security context. Host, schemes, port, app prefix and login URL are
 * inherited from SwaggerConfigBase.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.base.rest.config.SwaggerConfigBase;
import inc.yukawa.chain.kafka.util.StreamUtil;
import inc.yukawa.chain.security.domain.RoleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.OAuthBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.AuthorizationScope;
import springfox.documentation.service.Contact;
import springfox.documentation.service.GrantType;
import springfox.documentation.service.ResourceOwnerPasswordCredentialsGrant;
import springfox.documentation.service.SecurityReference;
import springfox.documentation.service.SecurityScheme;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spi.service.contexts.SecurityContext;
import springfox.documentation.spi.service.contexts.SecurityContextBuilder;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger.web.SecurityConfiguration;
import springfox.documentation.swagger.web.SecurityConfigurationBuilder;
import springfox.documentation.swagger2.annotations.EnableSwagger2WebFlux;

/**
 * Swagger config.
 */
@Configuration
@EnableSwagger2WebFlux
public class SwaggerConfig extends SwaggerConfigBase {

  /**
   * Optional bean; when none is qualified, the list stays null and the security context covers
   * every path.
   */
  @Autowired(required = false) @Qualifier("user.PermitEndpoints")
  private List<String> permitAllEndpoints;

  /**
   * Null when no such bean exists, in which case scopes() yields an empty array and the OAuth
   * scheme carries no scopes.
   */
  @Autowired(required = false) @Qualifier("user.roles")
  private List<RoleInfo> userRoles;

  /**
   * Registered when the jwt profile is active or the open profile is not, so the secured docket is
   * the default.
   */
  @Bean
  @Profile({"jwt", "!open"})
  public Docket api() {
    return apiBase()
        .securitySchemes(securitySchemes())
        .securityContexts(securityContexts());
  }

  @Bean
  @Profile("open")
  public Docket apiOpen() {
    return apiBase();
  }

  /**
   * Documents every handler and path. Mono, Flux and ResponseEntity are replaced by their type
   * argument, so a method returning Mono<User> shows the User model, and ServerWebExchange
   * parameters are hidden from the docs.
   */
  protected Docket apiBase() {
     return new Docket(DocumentationType.SWAGGER_2)
        .host(swaggerHost())
        .protocols(new HashSet<>(Arrays.asList(swaggerSchemes())))
        .apiInfo(apiInfo())
        .select()
        .apis(RequestHandlerSelectors.any())
        .paths(PathSelectors.any())
        .build()
        .ignoredParameterTypes(
            ServerWebExchange.class)
        .genericModelSubstitutes(Mono.class)
        .genericModelSubstitutes(ResponseEntity.class)
        .genericModelSubstitutes(Flux.class)
    ;
  }



  private ApiInfo apiInfo() {
    return new ApiInfoBuilder()
        .contact(contact())
        .title("User Service")
        .description(String.format("%s:%d (%s)",
            StreamUtil.initHostAddress("auto"), extPort, new Date()))
        .version("1.0.0")
        .build();
  }

  protected Contact contact() {
    return new Contact( "Example Org", "http://org.example", "info@org.example");
  }

  private List<SecurityScheme> securitySchemes() {
    return Arrays.asList(oauth());
  }

  private List<SecurityContext> securityContexts() {
    Predicate<String> any = PathSelectors.any();
    if (permitAllEndpoints != null) {
      for (String endpoint : permitAllEndpoints) {
        any = any.and(PathSelectors.ant(endpoint).negate());
      }
    }

    SecurityContextBuilder scb = SecurityContext.builder()
        .securityReferences(tokenAuthRefs())
        .forPaths(any);

    return Collections.singletonList(scb.build());
  }

  SecurityScheme oauth() {
    return new OAuthBuilder()
        .name("OAuthLogin")
        .grantTypes(grantTypes())
        .scopes(Arrays.asList(scopes()))
        .build();
  }

  List<GrantType> grantTypes() {
    List<GrantType> grantTypes = new ArrayList<>();
    // The password grant sends username and password to the inherited login form URL to get a
    // token.
    grantTypes.add(new ResourceOwnerPasswordCredentialsGrant(swaggerLoginFormUrl()));
    return grantTypes;
  }


  private AuthorizationScope[] scopes() {
    if (userRoles == null) {
      return new AuthorizationScope[]{};
    }
    // Each role becomes one scope, named by its short name and described by its description.
    return userRoles.stream()
        .map(info -> new AuthorizationScope(info.getShortName(), info.getDesc()))
        .toArray(AuthorizationScope[]::new);
  }

  /**
   * Swagger UI OAuth settings; with an app prefix of "chain-", client id and app name are both
   * "chain-user".
   */
  @Bean
  @Profile("!open")
  SecurityConfiguration securityConfiguration() {
    return SecurityConfigurationBuilder.builder()
        .clientId(appPrefix + "user")
        .realm("ChainRealm")
        .appName(appPrefix + "user")
        .build();
  }

  protected List<SecurityReference> tokenAuthRefs() {
    // Calls scopes() again, so the reference lists exactly the scopes the OAuth scheme declares.
    return Arrays.asList(new SecurityReference("OAuthLogin", scopes()));
  }

}
