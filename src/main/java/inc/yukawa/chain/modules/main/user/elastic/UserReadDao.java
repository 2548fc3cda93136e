/*
 * Answers the read contract for users by searching an Elasticsearch index. search builds one
 * request, either match-all or a term query on groups, and turns the client's asynchronous
 * callback into a Mono. find flattens the response's hits and converts each source map to the
 * configured type with Jackson. query collects those hits and uses their count as the total.
 */
package inc.yukawa.chain.modules.main.user.elastic;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.dao.MonoReadDao;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.core.domain.user.UserFilter;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/** Reads users from the index that the sink connector fills from the users topic. */
public class UserReadDao<V extends User, F extends UserFilter> implements MonoReadDao<V, F> {

    /** Largest result window of an index by default, so one search returns every match. */
    private static final int MAX_RESULTS = 10_000;

    private final RestHighLevelClient client;
    private final String index;
    private final ObjectMapper mapper;
    /**
     * Target class for each hit's source, so a subtype of User can be read through the same DAO.
     */
    private final Class<V> type;

    public UserReadDao(RestHighLevelClient client, String index, ObjectMapper mapper, Class<V> type) {
        this.client = client;
        this.index = index;
        this.mapper = mapper;
        this.type = type;
    }

    @Override
    public Flux<V> find(F filter) {
        // An empty hits array gives an empty Flux, and a failed search surfaces as the Flux's
        // error.
        return search(filter).flatMapMany(r -> Flux.fromArray(r.getHits().getHits()))
                .map(hit -> mapper.convertValue(hit.getSourceAsMap(), type));
    }

    @Override
    public Mono<QueryResult<V>> query(F filter) {
        // The total is the number of items returned, so it never exceeds MAX_RESULTS even when
        // more users match.
        return find(filter).collectList().map(users -> new QueryResult<>(users, users.size()));
    }

    /** Users in the filter's group, or all users when it names none. */
    private Mono<SearchResponse> search(F filter) {
        // A null filter and a null group both select every user; the term query compares the exact
        // unanalysed value, so it finds a group by its full name when groups is a keyword field.
        SearchSourceBuilder source = new SearchSourceBuilder().size(MAX_RESULTS)
                .query(filter == null || filter.getGroup() == null
                        ? QueryBuilders.matchAllQuery()
                        : QueryBuilders.termQuery("groups", filter.getGroup()));
        SearchRequest request = new SearchRequest(index).source(source);
        // Nothing is sent until subscription, and each subscription sends a new request; the
        // listener completes the Mono with the response or signals the failure.
        return Mono.create(sink -> client.searchAsync(request, RequestOptions.DEFAULT,
                ActionListener.wrap(sink::success, sink::error)));
    }
}
