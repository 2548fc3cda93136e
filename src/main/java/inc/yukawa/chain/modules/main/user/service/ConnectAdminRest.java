/*
 * Exposes the inherited Kafka Connect admin REST endpoints in the user module, handing the parent
 * class the ConnectAdmin bean qualified as user.KafkaConnectAdmin rather than any other
 * ConnectAdmin.
 */
package inc.yukawa.chain.modules.main.user.service;

import inc.yukawa.chain.kafka.connect.admin.ConnectAdmin;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.RestController;

@Api(value = "Admin Connect", tags = "Admin Connect")
@RestController
public class ConnectAdminRest extends inc.yukawa.chain.kafka.connect.admin.ConnectAdminRest {

    @Autowired
    public ConnectAdminRest(@Qualifier("user.KafkaConnectAdmin") ConnectAdmin connectAdmin) {
        super(connectAdmin);
    }
}
