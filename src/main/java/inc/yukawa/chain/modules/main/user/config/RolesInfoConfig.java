/*
 * Unless the noRoles profile is active, defines four role descriptors. At startup it publishes
 * each one to the roles topic, keyed by role id. The result of every send is logged through a
 * callback, and the runner does not wait for the sends to finish.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.security.domain.RoleInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

@Configuration
@Profile("!noRoles")
public class RolesInfoConfig {

    public static final String ROLE_USER_ADMIN = "ROLE_USER_ADMIN";
    public static final String ROLE_GROUP_ADMIN = "ROLE_GROUP_ADMIN";

    private static final Logger LOG = LoggerFactory.getLogger(RolesInfoConfig.class);

    @Value("${user.roles.topic}")
    private String topic;

    private KafkaTemplate<String, RoleInfo> template;

    /**
     * Builds its own autoFlush template from the shared producer factory instead of injecting one,
     * so role values are serialized as JSON with the same mapper.
     */
    public RolesInfoConfig(ProducerFactory<String, Object> factory) {
        this.template = new KafkaTemplate(factory, true);
    }

    @Bean("user.roles")
    public List<RoleInfo> userRoles() {
        List<RoleInfo> roles = new ArrayList<>();
        roles.add(asInfo("System Admin", "ROLE_ADMIN", "System administrator", "global"));
        roles.add(asInfo("User", "ROLE_USER", "Users", "global"));
        roles.add(asInfo("User Admin", ROLE_USER_ADMIN, "Admin users", "user"));
        roles.add(asInfo("Group Admin", ROLE_GROUP_ADMIN, "Admin groups", "user"));
        return roles;
    }

    @Bean("user.rolesNotifier")
    public ApplicationRunner rolesNotifier(@Qualifier("user.roles") List<RoleInfo> userRoles) {
        return (args) -> {
            userRoles
                .stream()
                .map((i) -> template.send(topic, i.getId(), i))
                .forEach(f -> f.addCallback(result -> LOG.info("Role notified: {}", result),
                        e -> LOG.error("Unable to notify role", e)));
        };
    }

    private RoleInfo asInfo(String name, String shortName, String description, String scope) {
        RoleInfo role = new RoleInfo(name, shortName, description, scope);
        // Identifies each role by its short name, the same strings InitConfig assigns to groups.
        role.setId(shortName);
        return role;
    }

}
