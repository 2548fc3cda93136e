// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.mono.dao;

import inc.yukawa.chain.base.core.domain.result.QueryResult;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public interface MonoReadDao<V, F> {
    Flux<V> find(F filter);

    Mono<QueryResult<V>> query(F filter);
}
