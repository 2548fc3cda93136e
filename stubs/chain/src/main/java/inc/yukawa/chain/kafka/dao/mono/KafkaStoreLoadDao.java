// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.dao.mono;

import inc.yukawa.chain.base.mono.dao.MonoLoadDao;

import java.time.Duration;
import java.util.Properties;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.utils.Bytes;
import org.apache.kafka.streams.KafkaStreams;
import org.apache.kafka.streams.StoreQueryParameters;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.state.KeyValueStore;
import org.apache.kafka.streams.state.QueryableStoreTypes;
import org.apache.kafka.streams.state.ReadOnlyKeyValueStore;
import org.apache.kafka.streams.state.Stores;
import org.springframework.context.SmartLifecycle;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Loads values from the key-value store of the streams that a subclass builds. The streams start
 * with the context, after its topics are created, and close with it.
 */
public abstract class KafkaStoreLoadDao<K, V> implements MonoLoadDao<K, V>, SmartLifecycle {
    protected final String storeName;
    private final Properties streamsProps;
    private KafkaStreams streams;

    protected KafkaStoreLoadDao(String storeName, Properties streamsProps) {
        this.storeName = storeName;
        this.streamsProps = streamsProps;
    }

    protected abstract StreamsBuilder buildStreams();

    /** Builds a global table of the topic in an in-memory store named after this DAO's store. */
    protected StreamsBuilder buildGlobalTable(String topic, Serde<K> keySerde, Serde<V> serde) {
        StreamsBuilder builder = new StreamsBuilder();
        Materialized<K, V, KeyValueStore<Bytes, byte[]>> m = Materialized.<K, V>as(Stores.inMemoryKeyValueStore(storeName))
                .withKeySerde(keySerde)
                .withValueSerde(serde);
        builder.globalTable(topic, Consumed.with(keySerde, serde), m);
        return builder;
    }

    @Override
    public void start() {
        streams = new KafkaStreams(buildStreams().build(), streamsProps);
        streams.start();
        long end = System.currentTimeMillis() + 60_000;
        while (streams.state() != KafkaStreams.State.RUNNING && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void stop() {
        streams.close(Duration.ofSeconds(10));
        streams = null;
    }

    @Override
    public boolean isRunning() {
        return streams != null;
    }

    @Override
    public Mono<V> load(K key) {
        return Mono.fromCallable(() -> store().get(key));
    }

    /** All values of the store. */
    public Flux<V> all() {
        return Flux.defer(() -> Flux.fromIterable(() -> store().all())).map(kv -> kv.value);
    }

    private ReadOnlyKeyValueStore<K, V> store() {
        return streams.store(StoreQueryParameters.fromNameAndType(storeName, QueryableStoreTypes.<K, V>keyValueStore()));
    }
}
