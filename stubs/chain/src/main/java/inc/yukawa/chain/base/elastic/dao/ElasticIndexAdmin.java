// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.elastic.dao;

import java.io.InputStream;
import java.util.Map;
import java.util.function.Consumer;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.client.IndicesClient;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.client.indices.GetMappingsRequest;
import org.elasticsearch.client.indices.PutMappingRequest;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.xcontent.XContentType;
import org.springframework.core.io.Resource;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/** Builds an index from its file of settings and mappings, and reads its mapping. */
public abstract class ElasticIndexAdmin {
    protected final String index;
    protected final RestHighLevelClient client;

    public ElasticIndexAdmin(String index, RestHighLevelClient client) {
        this.index = index;
        this.client = client;
    }

    protected abstract Resource getMappingFile();

    /**
     * Creates the index, deleting it first when asked; an index that is kept gets the file's
     * mappings put on it.
     */
    public void buildIndex(String index, boolean delete, Consumer<Object> success, Consumer<Throwable> failure) {
        Mono.fromCallable(() -> {
            Map<String, Object> body;
            try (InputStream in = getMappingFile().getInputStream()) {
                body = XContentHelper.convertToMap(XContentType.JSON.xContent(), in, true);
            }
            IndicesClient indices = client.indices();
            boolean exists = indices.exists(new GetIndexRequest(index), RequestOptions.DEFAULT);
            if (exists && !delete) {
                return indices.putMapping(new PutMappingRequest(index).source((Map<String, ?>) body.get("mappings")),
                        RequestOptions.DEFAULT);
            }
            if (exists) {
                indices.delete(new DeleteIndexRequest(index), RequestOptions.DEFAULT);
            }
            return indices.create(new CreateIndexRequest(index).source(body), RequestOptions.DEFAULT);
        }).subscribeOn(Schedulers.boundedElastic()).subscribe(success, failure);
    }

    public Mono<Map<String, ?>> loadMapping() {
        return Mono.<Map<String, ?>>fromCallable(() -> client.indices()
                .getMapping(new GetMappingsRequest().indices(index), RequestOptions.DEFAULT)
                .mappings().get(index).sourceAsMap())
                .subscribeOn(Schedulers.boundedElastic());
    }
}
