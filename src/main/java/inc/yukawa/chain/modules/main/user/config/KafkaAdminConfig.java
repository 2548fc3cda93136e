/*
 * Declares four topic definitions, for users, groups, roles and accounts. All share one partition
 * count and replication factor, and each goes through the inherited initCompactTopic.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.kafka.config.KafkaAdminConfigBase;

import org.apache.kafka.clients.admin.NewTopic;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KafkaAdminConfig extends KafkaAdminConfigBase {

    /**
     * Defaults to 2 partitions and a replication factor of 1 when the properties are unset. The
     * short type matches the NewTopic constructor.
     */
    @Value("${topic.partitions:2}")
    private int partitions;

    @Value("${topic.replication:1}")
    private short replication;

    @Bean(value = "user.DataTopic")
    public NewTopic userDataTopic(
            @Value("${user.users.topic}") String topicName) {
        // The same partitions and replication apply to every topic below; only the name property
        // differs.
        return initCompactTopic(new NewTopic(topicName, partitions, replication));
    }

    @Bean(value = "user.GroupTopic")
    public NewTopic userGroupTopic(
            @Value("${user.groups.topic}") String topicName) {
        return initCompactTopic(new NewTopic(topicName, partitions, replication));
    }

    @Bean(value = "user.RoleInfoTopic")
    public NewTopic roleInfo(@Value("${user.roles.topic}") String topicName) {
        return initCompactTopic(new NewTopic(topicName, partitions, replication));
    }

    @Bean(value = "user.AccountTopic")
    public NewTopic accountTopic(@Value("${chain.security.account.topic}") String topicName) {
        return initCompactTopic(new NewTopic(topicName, partitions, replication));
    }
}
