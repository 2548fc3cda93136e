// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.mono.dao;

import reactor.core.publisher.Mono;

public interface MonoWriteDao<K, V> {
    Mono<V> put(K key, V value);

    /** Deletes the value of the key; emits the number of deleted values. */
    Mono<Integer> delete(K key);
}
