// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.connect.admin;

import java.util.List;
import java.util.Map;

import reactor.core.publisher.Mono;

/** Client of a Kafka Connect worker's REST API. */
public interface ConnectClient {
    Mono<List<String>> getConnectors();

    Mono<Map<String, Object>> getStatus(String name);

    /** Creates the connector or updates its config. */
    Mono<Map<String, Object>> putConfig(String name, Map<String, Object> config);
}
