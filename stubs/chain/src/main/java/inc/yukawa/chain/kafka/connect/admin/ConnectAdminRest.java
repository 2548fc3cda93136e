// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.connect.admin;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

import reactor.core.publisher.Flux;

@RequestMapping("/admin/connect")
public class ConnectAdminRest {
    private final ConnectAdmin connectAdmin;

    public ConnectAdminRest(ConnectAdmin connectAdmin) {
        this.connectAdmin = connectAdmin;
    }

    /** Registers the configured connectors; emits each connector's info from the worker. */
    @PostMapping("/register")
    public Flux<Map<String, Object>> register() {
        return connectAdmin.register();
    }
}
