/*
 * Registers asynchronous Kafka write DAOs for groups and accounts. Each wraps the KafkaTemplate
 * whose value type matches, resolved by generic type.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.kafka.dao.mono.KafkaAsyncWriteDao;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.security.domain.Account;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.KafkaTemplate;

@Configuration
public class DaoConfig {

    @Bean("user.groupWriteDao")
    public MonoWriteDao<String, Group> groupWriteDao(KafkaTemplate<String, Group> template) {
        return new KafkaAsyncWriteDao<>(template);
    }

    /**
     * Account writes use the KafkaTemplate<String, Account> bean, configured against the security
     * account topic.
     */
    @Bean("user.accountWriteDao")
    public MonoWriteDao<String, Account> accountWriteDao(KafkaTemplate<String, Account> template) {
        return new KafkaAsyncWriteDao<>(template);
    }

}
