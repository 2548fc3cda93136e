// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.connect.admin;

import java.util.List;
import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

public class ConnectClientWebFlux implements ConnectClient {
    private static final ParameterizedTypeReference<Map<String, Object>> MAP = new ParameterizedTypeReference<>() {
    };

    private final WebClient client;

    public ConnectClientWebFlux(WebClient client) {
        this.client = client;
    }

    @Override
    public Mono<List<String>> getConnectors() {
        return client.get().uri("/connectors").retrieve().bodyToMono(new ParameterizedTypeReference<List<String>>() {
        });
    }

    @Override
    public Mono<Map<String, Object>> getStatus(String name) {
        return client.get().uri("/connectors/{name}/status", name).retrieve().bodyToMono(MAP);
    }

    @Override
    public Mono<Map<String, Object>> putConfig(String name, Map<String, Object> config) {
        return client.put().uri("/connectors/{name}/config", name).bodyValue(config).retrieve().bodyToMono(MAP);
    }
}
