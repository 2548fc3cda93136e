// Stand-in hosts of the user service: a real Kafka broker (9092), Elasticsearch 7.17 node (9200)
// and Kafka Connect worker (8083), started in one JVM on localhost with their data in a temp folder.
package hosts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.connect.cli.ConnectDistributed;
import org.apache.kafka.connect.runtime.Connect;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

public class Hosts {

    /** An Elasticsearch node with HTTP through the Netty plugin on the classpath. */
    static class ElasticNode extends Node {
        ElasticNode(Settings settings) {
            super(InternalSettingsPreparer.prepareEnvironment(settings, Map.of(), null, () -> "user-hosts"),
                    List.of(Netty4Plugin.class), true);
        }
    }

    public static void main(String[] args) throws Exception {
        Path home = Files.createTempDirectory("user-hosts");

        EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false).kafkaPorts(9092);
        kafka.afterPropertiesSet();

        Node elastic = new ElasticNode(Settings.builder()
                .put("path.home", home.toString())
                .put("path.data", home.resolve("elastic").toString())
                .put("network.host", "127.0.0.1")
                .put("http.port", 9200)
                .put("discovery.type", "single-node")
                .put("cluster.routing.allocation.disk.threshold_enabled", false)
                .build());
        elastic.start();

        Map<String, String> worker = new HashMap<>();
        worker.put("bootstrap.servers", "localhost:9092");
        worker.put("group.id", "user-hosts-connect");
        worker.put("listeners", "http://localhost:8083");
        worker.put("key.converter", "org.apache.kafka.connect.storage.StringConverter");
        worker.put("value.converter", "org.apache.kafka.connect.json.JsonConverter");
        worker.put("config.storage.topic", "connect-configs");
        worker.put("offset.storage.topic", "connect-offsets");
        worker.put("status.storage.topic", "connect-status");
        // Kafka Connect defaults these topics to three replicas, which one broker cannot hold.
        worker.put("config.storage.replication.factor", "1");
        worker.put("offset.storage.replication.factor", "1");
        worker.put("status.storage.replication.factor", "1");
        worker.put("offset.flush.interval.ms", "1000");
        // Topics created after a connector starts are seen within seconds, not minutes.
        worker.put("consumer.metadata.max.age.ms", "5000");
        Connect connect = new ConnectDistributed().startConnect(worker);

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            connect.stop();
            try {
                elastic.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            kafka.destroy();
        }));
        System.out.println("hosts up: kafka localhost:9092, elasticsearch localhost:9200, connect localhost:8083");
        connect.awaitStop();
    }
}
