// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.dao.mono;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;

import org.springframework.kafka.core.KafkaTemplate;

import reactor.core.publisher.Mono;

/** Writes to the template's default topic once subscribed; a delete sends a null value. */
public class KafkaAsyncWriteDao<K, V> implements MonoWriteDao<K, V> {
    private final KafkaTemplate<K, V> template;

    public KafkaAsyncWriteDao(KafkaTemplate<K, V> template) {
        this.template = template;
    }

    @Override
    public Mono<V> put(K key, V value) {
        return send(key, value).thenReturn(value);
    }

    @Override
    public Mono<Integer> delete(K key) {
        return send(key, null).thenReturn(1);
    }

    private Mono<?> send(K key, V value) {
        return Mono.defer(() -> Mono.fromFuture(template.sendDefault(key, value).completable()));
    }
}
