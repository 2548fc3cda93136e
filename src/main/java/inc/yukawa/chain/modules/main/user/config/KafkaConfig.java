/*
 * Configures Kafka producing and Streams settings for the user module. The overridden ObjectMapper
 * drops null fields. The single producer factory serializes keys as strings and values as JSON
 * with that mapper. Three templates share the factory and differ only in default topic. Three
 * Streams property sets copy the base properties and differ only in application id suffix.
 */
package inc.yukawa.chain.modules.main.user.config;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.kafka.config.KafkaStreamsConfigBase;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.security.domain.Account;

import java.util.Properties;

import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.StreamsConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;
import org.springframework.kafka.support.serializer.JsonSerializer;

@Configuration
public class KafkaConfig extends KafkaStreamsConfigBase {

    @Value("${server.port}")
    private int port;

    @Value("${server.host:auto}")
    private String host = "auto";

    @Override
    @Bean
    public ObjectMapper objectMapper() {
        ObjectMapper mapper = super.objectMapper();
        // NON_NULL leaves null fields out of the JSON. This applies to every bean using this
        // mapper, including Kafka values and the user serde.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return mapper;
    }

    @Bean
    public ProducerFactory<String, Object> producerFactory() {
        // Inside a @Configuration class, calling objectMapper() returns the singleton bean, so
        // producer values use the same NON_NULL mapper.
        return new DefaultKafkaProducerFactory<>(producerConfig(), Serdes.String().serializer(),
                new JsonSerializer<>(objectMapper()));
    }

    @Bean("user.userTemplate")
    public KafkaTemplate<String, User> userTemplate(@Value("${user.users.topic}") String topicName) {
        // The raw constructor is needed because the factory is typed for Object values. The true
        // argument turns on autoFlush, so each send is flushed immediately.
        KafkaTemplate<String, User> template = new KafkaTemplate(producerFactory(), true);
        // Sends that do not name a topic go to this default.
        template.setDefaultTopic(topicName);
        return template;
    }

    @Bean("user.groupTemplate")
    public KafkaTemplate<String, Group> groupTemplate(@Value("${user.groups.topic}") String topicName) {
        KafkaTemplate<String, Group> template = new KafkaTemplate(producerFactory(), true);
        template.setDefaultTopic(topicName);
        return template;
    }

    @Bean("user.accountTemplate")
    public KafkaTemplate<String, Account> accountTemplate(@Value("${chain.security.account.topic}") String topicName) {
        KafkaTemplate<String, Account> template =  new KafkaTemplate(producerFactory(), true);
        template.setDefaultTopic(topicName);
        return template;
    }

    @Bean("user.UserStreamsProps")
    public Properties userStreamsProps() {
        Properties props = new Properties();
        // Each bean gets its own copy, so setting the application id does not change the shared
        // base properties.
        props.putAll(baseStreamsProps());
        // Distinct ids keep separate Streams consumer groups and state. For example, appId "chain"
        // becomes "chainUser", with "chainGroup" and "chainRole" below.
        props.put(StreamsConfig.APPLICATION_ID_CONFIG, appId + "User");
        return props;
    }

    @Bean("user.GroupStreamsProps")
    public Properties groupStreamsProps() {
        Properties props = new Properties();
        props.putAll(baseStreamsProps());
        props.put(StreamsConfig.APPLICATION_ID_CONFIG, appId + "Group");
        return props;
    }

    @Bean("user.RoleStreamsProps")
    public Properties roleStreamsProps() {
        Properties props = new Properties();
        props.putAll(baseStreamsProps());
        props.put(StreamsConfig.APPLICATION_ID_CONFIG, appId + "Role");
        return props;
    }

}
