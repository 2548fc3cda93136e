// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.connect.admin;

import java.util.Map;

import reactor.core.publisher.Flux;

/** Registers its connectors, keyed by name, with the Connect worker. */
public class ConnectAdmin {
    private final ConnectClient client;
    private final Map<String, Map<String, Object>> connectors;

    public ConnectAdmin(ConnectClient client, Map<String, Map<String, Object>> connectors) {
        this.client = client;
        this.connectors = connectors;
    }

    public Flux<Map<String, Object>> register() {
        return Flux.fromIterable(connectors.entrySet()).concatMap(e -> client.putConfig(e.getKey(), e.getValue()));
    }
}
