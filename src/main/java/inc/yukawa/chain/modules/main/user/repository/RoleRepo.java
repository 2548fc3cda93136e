/*
 * Reads role definitions from a Kafka Streams global table built on the roles topic; nothing here
 * writes roles. find scans every stored role and keeps those that agree with a template, where
 * each non-null template field is an equality condition and each null field a wildcard. query
 * wraps that list with its size as the total.
 */
package inc.yukawa.chain.modules.main.user.repository;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.kafka.dao.mono.KafkaStoreLoadDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.security.domain.RoleInfo;

import java.util.Properties;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.StreamsBuilder;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/** Roles: a global table of the roles topic, keyed by role id. */
@Repository
public class RoleRepo extends KafkaStoreLoadDao<String, RoleInfo> {

  private static final String ROLES_STORE = "roles";

  @Value("${user.roles.topic}")
  private String topic;

  private final Serde<RoleInfo> roleSerDes;

  public RoleRepo(@Qualifier("user.RoleStreamsProps") Properties streamProps, ObjectMapper mapper) {
    super(ROLES_STORE, streamProps);
    this.roleSerDes = KafkaUtil.getSerDes(RoleInfo.class, false, mapper);
  }

  @Override
  protected StreamsBuilder buildStreams() {
    return buildGlobalTable(topic, Serdes.String(), roleSerDes);
  }

  /** Roles whose fields equal every non-null field of the template. */
  public Flux<RoleInfo> find(RoleInfo template) {
    // An all-null template keeps every role; scope user plus name User keeps only roles whose
    // scope and name equal those strings exactly, case included. A null template throws
    // NullPointerException at the first role checked.
    return all().filter(role -> matches(template.getId(), role.getId())
        && matches(template.getName(), role.getName())
        && matches(template.getShortName(), role.getShortName())
        && matches(template.getDesc(), role.getDesc())
        && matches(template.getScope(), role.getScope()));
  }

  public Mono<QueryResult<RoleInfo>> query(RoleInfo template) {
    // No paging here, so total is the number of matches returned.
    return find(template).collectList().map(roles -> new QueryResult<>(roles, roles.size()));
  }

  private static boolean matches(Object expected, Object value) {
    // A null expected value matches anything, a null field included; a non-null one uses equals
    // and so never matches a null field.
    return expected == null || expected.equals(value);
  }
}
