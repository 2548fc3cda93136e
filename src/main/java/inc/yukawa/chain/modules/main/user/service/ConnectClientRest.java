/*
 * Registers the inherited Kafka Connect client REST endpoints as a controller here, passing the
 * injected ConnectClient to the parent class.
 */
package inc.yukawa.chain.modules.main.user.service;

import inc.yukawa.chain.kafka.connect.admin.ConnectClient;

import org.springframework.web.bind.annotation.RestController;

@RestController
public class ConnectClientRest extends inc.yukawa.chain.kafka.connect.admin.ConnectClientRest {

    public ConnectClientRest(ConnectClient connectClient) {
        super(connectClient);
    }
}
