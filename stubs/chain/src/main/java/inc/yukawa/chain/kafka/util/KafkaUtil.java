// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.springframework.kafka.support.serializer.JsonDeserializer;
import org.springframework.kafka.support.serializer.JsonSerializer;

public final class KafkaUtil {
    private KafkaUtil() {
    }

    /** JSON serde of the type, ignoring type headers. */
    public static <V> Serde<V> getSerDes(Class<V> type, boolean isKey, ObjectMapper mapper) {
        Serde<V> serde = Serdes.serdeFrom(new JsonSerializer<V>(mapper).noTypeInfo(), new JsonDeserializer<>(type, mapper, false));
        serde.configure(java.util.Collections.emptyMap(), isKey);
        return serde;
    }
}
