// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.mono.dao;

import reactor.core.publisher.Mono;

public interface MonoLoadDao<K, V> {
    Mono<V> load(K key);
}
