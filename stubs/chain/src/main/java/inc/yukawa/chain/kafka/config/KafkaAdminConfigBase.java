// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.config;

import java.util.Collections;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.config.TopicConfig;

public class KafkaAdminConfigBase {

    protected NewTopic initCompactTopic(NewTopic topic) {
        return topic.configs(Collections.singletonMap(TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_COMPACT));
    }
}
