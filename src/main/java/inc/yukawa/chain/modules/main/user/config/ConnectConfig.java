/*
 * Builds a Kafka Connect admin holding one Elasticsearch sink connector configuration, keyed and
 * named by the users topic. It reaches the Connect REST API through a WebFlux client whose base
 * URL comes from configuration. The connector writes each record's JSON value into Elasticsearch
 * at the configured URL.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.kafka.connect.admin.ConnectAdmin;
import inc.yukawa.chain.kafka.connect.admin.ConnectClient;
import inc.yukawa.chain.kafka.connect.admin.ConnectClientWebFlux;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

@Configuration
public class ConnectConfig {

    @Value("${user.users.topic}")
    private String userTopic;

    @Value("${chain.admin.connect.rest.url}")
    protected String connectUrl;

    @Value("${chain.admin.connect.elastic.url}")
    protected String elasticUrl;

    @Bean("user.KafkaConnectClient")
    public ConnectClient kafkaConnectClient() {
        // Relative request paths used by the client resolve against this base URL.
        return new ConnectClientWebFlux(WebClient.builder()
                .baseUrl(connectUrl).build());
    }

    @Bean("user.KafkaConnectAdmin")
    public ConnectAdmin kafkaConnectAdmin(
            @Qualifier("user.KafkaConnectClient") ConnectClient client) {
        Map<String, Object> config = new HashMap<>();
        config.put("connector.class", "io.confluent.connect.elasticsearch.ElasticsearchSinkConnector");
        config.put("type.name","_doc");
        config.put("errors.log.include.messages","true");
        // A record with a null value, a tombstone, deletes the matching document instead of
        // failing.
        config.put("behavior.on.null.values","delete");
        // Topics are selected by the regex below instead, so the users topic name itself acts as a
        // regular expression.
        config.put("topics","");
        config.put("name", userTopic);
        config.put("connection.url", elasticUrl);
        config.put("value.converter", "org.apache.kafka.connect.json.JsonConverter");
        // With schemas disabled, plain JSON is expected without a schema envelope, both here and
        // for keys on the next line.
        config.put("value.converter.schemas.enable","false");
        config.put("key.converter.schemas.enable","false");
        // The record key is kept and used as the document id, so a later record with the same key
        // replaces the earlier document.
        config.put("key.ignore","false");
        config.put("errors.log.enable","false");
        config.put("topics.regex", userTopic);
        config.put("connection.timeout.ms","5000");
        config.put("read.timeout.ms","5000");
        config.put("schema.ignore", "true");
        config.put("behavior.on.malformed.documents", "warn");
        Map<String, Map<String, Object>> connectors = new HashMap<>();
        // The map key matches the connector name, so ConnectAdmin sees a single entry named after
        // the users topic.
        connectors.put(userTopic, config);
        return new ConnectAdmin(client, connectors);
    }
}
