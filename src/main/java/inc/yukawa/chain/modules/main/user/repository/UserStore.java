/*
 * Keeps an in-memory, keyed copy of all users by reading the users topic into a Kafka Streams
 * global table. The constructor hands the store name and streams properties to KafkaStoreLoadDao,
 * and buildStreams supplies the topology that fills that store.
 */
package inc.yukawa.chain.modules.main.user.repository;

import inc.yukawa.chain.kafka.dao.mono.KafkaStoreLoadDao;
import inc.yukawa.chain.modules.main.core.domain.user.User;

import java.util.Properties;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.common.utils.Bytes;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.state.KeyValueStore;
import org.apache.kafka.streams.state.Stores;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

/** User Repository. */
@Repository
public class UserStore<V extends User> extends KafkaStoreLoadDao<String, V> {

  /**
   * Passed to the superclass and read back as storeName in buildStreams, so both refer to the same
   * store.
   */
  private static final String USERS_STORE = "users";

  /**
   * Has no default, so the property must be set for the bean to be created.
   */
  @Value("${user.users.topic}")
  private String topic;

  private Serde<V> userSerDes;

  @Autowired
  public UserStore(@Qualifier("user.UserStreamsProps") Properties streamProps,
                   @Qualifier("user.userSerde") Serde<V> userSerDes) {
    super(USERS_STORE, streamProps);
    this.userSerDes = userSerDes;
  }

  @Override
  protected StreamsBuilder buildStreams()  {
    StreamsBuilder builder = new StreamsBuilder();

    // In-memory store, so its contents are rebuilt from the topic whenever the streams start.
    Materialized<String, V, KeyValueStore<Bytes, byte[]>> m
        = Materialized.<String, V>as(Stores.inMemoryKeyValueStore(storeName))
        .withKeySerde(Serdes.String())
        .withValueSerde(userSerDes);

    // A global table reads every partition, so each instance holds all users; a newer record for a
    // username replaces the older one and a null value removes it.
    builder.globalTable(topic, Consumed.with(Serdes.String(), userSerDes), m);

    return builder;
  }


}
