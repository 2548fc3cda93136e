// Stand-in for the Elasticsearch sink connector that the user service registers (not served by any
// registry): indexes each record into the index named after its topic, key as document id, JSON
// value as document; a null value deletes the document.
package io.confluent.connect.elasticsearch;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.connect.connector.Task;
import org.apache.kafka.connect.errors.RetriableException;
import org.apache.kafka.connect.json.JsonConverter;
import org.apache.kafka.connect.sink.SinkConnector;
import org.apache.kafka.connect.sink.SinkRecord;
import org.apache.kafka.connect.sink.SinkTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticsearchSinkConnector extends SinkConnector {
    private Map<String, String> config;

    @Override
    public void start(Map<String, String> props) {
        config = props;
    }

    @Override
    public Class<? extends Task> taskClass() {
        return IndexTask.class;
    }

    @Override
    public List<Map<String, String>> taskConfigs(int maxTasks) {
        // Always returns one task config whatever maxTasks is, where the real connector hands out
        // one copy of its settings per allowed task.
        return Collections.singletonList(config);
    }

    @Override
    public void stop() {
    }

    @Override
    public ConfigDef config() {
        // An empty ConfigDef, so no setting, not even connection.url, is declared or validated
        // here, unlike the real connector.
        return new ConfigDef();
    }

    @Override
    public String version() {
        return "stand-in";
    }

    public static class IndexTask extends SinkTask {
        private static final Logger LOG = LoggerFactory.getLogger(IndexTask.class);

        private final HttpClient http = HttpClient.newHttpClient();
        private final JsonConverter json = new JsonConverter();
        private String url;

        @Override
        public void start(Map<String, String> props) {
            url = props.get("connection.url");
            json.configure(Collections.singletonMap("schemas.enable", "false"), false);
        }

        @Override
        public void put(Collection<SinkRecord> records) {
            for (SinkRecord r : records) {
                URI doc = URI.create(url + "/" + r.topic().toLowerCase() + "/_doc/"
                        + URLEncoder.encode(String.valueOf(r.key()), StandardCharsets.UTF_8) + "?refresh=true");
                HttpRequest request = r.value() == null
                        ? HttpRequest.newBuilder(doc).DELETE().build()
                        : HttpRequest.newBuilder(doc).header("Content-Type", "application/json")
                            .PUT(HttpRequest.BodyPublishers.ofByteArray(json.fromConnectData(r.topic(), null, r.value())))
                            .build();
                try {
                    HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
                    if (response.statusCode() >= 300 && response.statusCode() != 404) {
                        LOG.warn("{} {}: {}", request.method(), doc, response.body());
                    }
                } catch (Exception e) {
                    throw new RetriableException(e);
                }
            }
        }

        @Override
        public void stop() {
        }

        @Override
        public String version() {
            return "stand-in";
        }
    }
}
