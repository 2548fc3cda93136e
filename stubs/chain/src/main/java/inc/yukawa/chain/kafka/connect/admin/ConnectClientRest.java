// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.connect.admin;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

import reactor.core.publisher.Mono;

@RequestMapping("/admin/connect")
public class ConnectClientRest {
    private final ConnectClient connectClient;

    public ConnectClientRest(ConnectClient connectClient) {
        this.connectClient = connectClient;
    }

    @GetMapping("/connectors")
    public Mono<List<String>> getConnectors() {
        return connectClient.getConnectors();
    }

    @GetMapping("/connectors/{name}/status")
    public Mono<Map<String, Object>> getStatus(@PathVariable("name") String name) {
        return connectClient.getStatus(name);
    }
}
