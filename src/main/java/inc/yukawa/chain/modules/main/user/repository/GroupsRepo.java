/*
 * Reads groups from a Kafka Streams global table built on the groups topic through the inherited
 * store methods, and writes them through a separate write DAO keyed by group name. find sorts
 * every stored group by name and then cuts the pager's page. query pairs that page with a count of
 * all groups. insert checks the store before writing, and getRoles gathers the roles of several
 * named groups without repeats.
 */
package inc.yukawa.chain.modules.main.user.repository;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.filter.Pager;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.kafka.dao.mono.KafkaStoreLoadDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.group.GroupFilter;

import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.streams.StreamsBuilder;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/** Groups: read from a global table of the groups topic, written to that topic. */
@Repository
public class GroupsRepo extends KafkaStoreLoadDao<String, Group> {

  private static final String GROUPS_STORE = "groups";

  /**
   * Field injection sets this only after the constructor has run, so the constructor must not read
   * it.
   */
  @Value("${user.groups.topic}")
  private String topic;

  private final Serde<Group> groupSerDes;
  private final MonoWriteDao<String, Group> writeDao;

  public GroupsRepo(@Qualifier("user.GroupStreamsProps") Properties streamProps, ObjectMapper mapper,
                    @Qualifier("user.groupWriteDao") MonoWriteDao<String, Group> writeDao) {
    super(GROUPS_STORE, streamProps);
    // JSON serde for the table's Group values, built from the application's ObjectMapper.
    this.groupSerDes = KafkaUtil.getSerDes(Group.class, false, mapper);
    this.writeDao = writeDao;
  }

  @Override
  protected StreamsBuilder buildStreams() {
    return buildGlobalTable(topic, Serdes.String(), groupSerDes);
  }

  /** Groups by name, the filter's pager cutting the page. */
  public Flux<Group> find(GroupFilter filter) {
    // Sorting holds every group before the first one is emitted; a group with a null name makes
    // the comparator throw NullPointerException.
    Flux<Group> groups = all().sort(Comparator.comparing(Group::getName));
    // A null filter throws here, and a null pager returns the whole sorted list.
    Pager pager = filter.getPager();
    if (pager == null) {
      return groups;
    }
    // Offset and size apply independently and either may be null: over A,B,C,D, firstResult=1 and
    // pageSize=2 skip A and take B and C.
    if (pager.getFirstResult() != null) {
      groups = groups.skip(pager.getFirstResult());
    }
    return pager.getPageSize() == null ? groups : groups.take(pager.getPageSize());
  }

  /** The filter's page, with the count of all groups as total. */
  public Mono<QueryResult<Group>> query(GroupFilter filter) {
    // The two publishers read the store separately, so total ignores the pager: with 5 groups and
    // pageSize 2 the result holds 2 items and total 5.
    return Mono.zip(find(filter).collectList(), all().count(), QueryResult::new);
  }

  /** Inserts a new group; an existing name raises DuplicateKeyException. */
  public Mono<Group> insert(Group group) {
    // load emits the stored group or nothing; a hit throws inside doOnNext, turning the Mono into
    // a DuplicateKeyException error, and only an empty load subscribes to the put Mono.
    return load(group.getName())
        .doOnNext(g -> {throw new DuplicateKeyException(g.getName());})
        .switchIfEmpty(put(group));
  }

  public Mono<Group> put(Group group) {
    // Writes without the existence check that insert makes.
    return writeDao.put(group.getName(), group);
  }

  public Mono<Integer> delete(Group group) {
    // Only the group's name is used, as the key to delete.
    return writeDao.delete(group.getName());
  }

  public Mono<Map<String, Group>> map(GroupFilter filter) {
    // Built from find, so the map holds only the filter's page, keyed by name.
    return find(filter).collectMap(Group::getName);
  }

  /** Roles of the named groups; unknown names add none. */
  public Flux<String> getRoles(Set<String> groupNames) {
    // A null set gives no roles rather than an error.
    if (groupNames == null) {
      return Flux.empty();
    }
    // An unknown name loads nothing and so adds no roles; flatMap does not promise the order of
    // groupNames, distinct drops a role shared by two groups, and a group with a null roles list
    // makes flatMapIterable fail.
    return Flux.fromIterable(groupNames)
        .flatMap(this::load)
        .flatMapIterable(Group::getRoles)
        .distinct();
  }
}
