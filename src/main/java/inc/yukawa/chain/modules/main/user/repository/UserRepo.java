package inc.yukawa.chain.modules.main.user.repository;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.base.mono.repos.CompositeRepos;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.group.GroupFilter;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.core.domain.user.UserFilter;
import inc.yukawa.chain.modules.main.user.elastic.UserReadDao;
import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.domain.AccountStatus;
import inc.yukawa.chain.security.domain.Credentials;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.util.function.Tuple2;

/**
 * Composite User Repository.
 *
 * @param <V> user type
 * @param <F> user filter type
 */
public abstract class UserRepo<V extends User, F extends UserFilter> extends CompositeRepos<String, V,F> {
  private static final Logger LOG = LoggerFactory.getLogger(UserRepo.class);

  /**
   * When true, the user's group names are copied into the account details under groupsKey, which
   * defaults to "groups".
   */
  @Value("${user.account.details.includeGroups:true}")
  protected boolean includeGroupsAsDetails;
  @Value("${user.account.details.groupsKey:groups}")
  protected String groupsKey;

  private AccountRepo accRepo;
  private GroupsRepo groupsRepo;

  /** Instantiate new repo. */
  public UserRepo(UserStore<V> loadDao,
                  UserReadDao<V, F> readDao,
                  MonoWriteDao<String, V> writeDao,
                  AccountRepo accRepo,
                  GroupsRepo groupsRepo) {
    super(loadDao, readDao, writeDao);
    this.accRepo = accRepo;
    this.groupsRepo = groupsRepo;
  }

  /**
   * Insert new user.
   *
   * @param user user
   * @return user
   */
  public Mono<V> create(V user) {
    // Account extraction runs before the duplicate check, so the user's account field is already
    // cleared; the account itself is stored only after the user write.
    hasUsername(user);
    Mono<Account> acc = extractAccount(user).map(this::initStatus);
    String username = user.getUsername();
    // An existing user raises DuplicateKeyException; only an empty load falls through to the
    // write. The account write starts once the user write emits, so a duplicate stores nothing.
    return load(username)
        .doOnNext(u -> {throw new DuplicateKeyException(username);})
        .switchIfEmpty(writeDao.put(username, user))
        .zipWhen(u -> acc
            .zipWhen(accRepo::putAccount))
        .map(Tuple2::getT1);
  }

  /**
   * Update (partial) existing user.
   *
   * @param user user
   * @return user
   */
  public Mono<V> update(V user) {
    hasUsername(user);
    // With neither account nor groups given, only person data is merged and the stored account and
    // roles stay unchanged.
    if (user.getAccount() == null && user.getGroups() == null) {
      return updateUser(user);
    }
    // Throws if groups are given without an account, since extractAccount requires one.
    Mono<Account> acc = extractAccount(user);
    return updateUser(user)
        .zipWith(acc.zipWhen(accRepo::putAccount))
        .map(Tuple2::getT1);
  }

  /** 
   * Insert or replace a user.
   *
   * @param user user
   * @return user
   */
  public Mono<V> insertOrReplace(V user) {
    hasUsername(user);
    Mono<Account> acc = extractAccount(user);
    // Writes the full user without merging, then stores the account with roles recomputed from its
    // groups.
    return super.put(user.getUsername(), user)
        .zipWith(acc
            .zipWhen(accRepo::putAccount))
        .map(Tuple2::getT1);
  }

  /**
   * Update (partial) user.
   *
   * @param user user
   * @return user
   */
  private Mono<V> updateUser(V user) {
    hasUsername(user);
    Objects.requireNonNull(user.getPerson(), "user.person");
    // The account is kept in the account repo only; it is cleared here so the user record never
    // holds it.
    user.setAccount(null); //this ensures nothing is stored of this data
    return mergeUpdate(user.getUsername(), user,
        (current, update) -> mergeUser(user, current));
  }

  /**
   * Merge new version with current.
   *
   * @param user new version
   * @param current current version
   * @return updated version
   */
  protected V mergeUser(V user, V current) {
    // Only non-null fields replace current ones, so a partial update never blanks person or
    // groups.
    if (user.getPerson() != null) {
      current.setPerson(user.getPerson());
    }
    if (user.getGroups() != null) {
      current.setGroups(user.getGroups());
    }
    return current;
  }

  /**
   * Delete user.
   *
   * @param username key 
   */
  public Mono<Integer> deleteUser(String username) {
    Objects.requireNonNull(username, "username");

    // The account is removed first; if that fails the user record is left in place.
    return accRepo.deleteAccount(username)
        .then(deleteKey(username));
  }

  /**
   * Merge Update a stored values.
   *
   * @param key key
   * @param value value update applied to current
   * @return stored value
   */
  public Mono<V> mergeUpdate(String key, V value, BiFunction<V, V, V> merger) {
    Objects.requireNonNull(key, "key");
    Objects.requireNonNull(value, "value");
    Objects.requireNonNull(merger, "merger");
    // A missing key fails with DataIntegrityViolationException instead of creating the value.
    return load(key)
        .switchIfEmpty(Mono.error(new DataIntegrityViolationException("not found: " + key)))
        .map(current -> merger.apply(current, value))
        .zipWith(ReactiveSecurityContextHolder.getContext())
        .doOnNext(tuple -> {
          // Records the principal as the changer; with no authentication the change carries a null
          // author.
          String changedBy = Optional.ofNullable(tuple.getT2().getAuthentication())
              .map(Authentication::getPrincipal)
              .map(Object::toString)
              .orElse(null);
          tuple.getT1().setChange(new Change(changedBy, new Date()));
        })
        .map(Tuple2::getT1)
        .flatMap(updated -> writeDao.put(key, updated))
        ;
  }


  /**
   * Synchronize the group's roles and users.
   *
   * @param group group
   * @return the given group
   */
  public Mono<Group> synchronizeGroup(Group group) {
    LOG.info("synchronizeGroup: {}", group);
    // The filter is built from the group before the cache is loaded, so it does not depend on the
    // cached copy.
    F filter = userInGroupFilter(group);
    //make sure the group for which we will synchronize is in the cache
    return groupsRepo.map(new GroupFilter())
        .doOnNext(m -> m.put(group.getName(), group))
        .flatMapMany(m -> synchronizeUserGroups(filter, m)).then(Mono.just(group));
  }

  /** Returns group specific user filter. */
  protected abstract F userInGroupFilter(Group group);

  /**
   * Synchronize users and accounts of all groups those users are in.
   *
   * @param filter to map users to synchronize
   * @return synchronized accounts
   */
  public Flux<Account> synchronizeUserGroups(F filter) {
    return groupsRepo.map(new GroupFilter())
        .flatMapMany(m -> synchronizeUserGroups(filter, m));
  }

  /**
   * Synchronize users and accounts of all groups those users are in.
   *
   * <p>This will loop over all the user's group and then match.
   *
   * @param filter to map users to synchronize
   * @param allGroups relevant groups
   * @return synchronized accounts
   */
  public Flux<Account> synchronizeUserGroups(F filter, Map<String, Group> allGroups) {
    LOG.info("synchronizeUserGroups: {}", filter);
    // Each user's account is rebuilt from the group map alone; any roles not derived from groups
    // are replaced.
    return find(filter)
        .map(user -> extractRoles(user, allGroups))
        .flatMap(accRepo::putAccount);
  }



  /** Extract account and store roles from groups. (user.account will be reset to null) */
  private Mono<Account> extractAccount(V user) {
    Objects.requireNonNull(user.getAccount(), "user.account");
    Account acc = user.getAccount();
    // Credentials are created when missing so the username can always be set on them.
    if (acc.getCredentials() == null) {
      acc.setCredentials(new Credentials());
    }
    acc.getCredentials().setUsername(user.getUsername());
    setAccountDetails(acc, user);
    user.setAccount(null);

    return Mono.just(acc)
        .zipWhen(a -> groupsRepo.getRoles(user.getGroups()).collectList(),
            (a, roles) -> {
              // Roles are only replaced when groups are given; with null groups the account keeps
              // the roles it was sent with.
              if (user.getGroups() != null) {
                a.setRoles(new HashSet<>(roles));
              }
              return a;
            });
  }

  /**
   * Calculate roles from user's groups.
   *
   * @param allGroups cached groups
   * @return account
   */
  private Account extractRoles(V user, Map<String, Group> allGroups) {
    // Unknown group names count as groups with no roles, so a dangling name adds nothing instead
    // of failing.
    Set<String> groups = user.getGroups() == null ? new HashSet<>() : user.getGroups();
    Set<String> roles = groups.stream()
        .map(group -> allGroups.getOrDefault(group, new Group(group, new LinkedList<>())))
        .flatMap(g -> g.getRoles().stream())
        .collect(Collectors.toSet());
    Account account = new Account(user.getUsername());
    account.setRoles(roles);
    setAccountDetails(account, user);
    return account;
  }

  /** Apply all default details to account that is used for config. */
  protected void setAccountDetails(Account acc, V user) {
    if (includeGroupsAsDetails) {
      if (acc.getDetails() == null) {
        acc.setDetails(new HashMap<>());
      }
      // A new list is stored, so later changes to the user's groups do not alter the account
      // details.
      acc.getDetails().put(groupsKey,
          user.getGroups() == null ? new LinkedList<>() : new LinkedList<>(user.getGroups()));
    }
  }


  private void hasUsername(V user) {
    Objects.requireNonNull(user, "user");
    Objects.requireNonNull(user.getUsername(), "user.username");
  }

  private Account initStatus(Account account) {
    AccountStatus s = account.getStatus();
    if (s != null) {
      // Null flags default to true; only an explicit false is kept. The enabled flag is left as
      // sent.
      s.setAccountNonExpired(!Boolean.FALSE.equals(s.getAccountNonExpired()));
      s.setAccountNonLocked(!Boolean.FALSE.equals(s.getAccountNonLocked()));
      s.setCredentialsNonExpired(!Boolean.FALSE.equals(s.getCredentialsNonExpired()));
    } else {
      // With no status, the account starts fully enabled and unlocked.
      account.setStatus(new AccountStatus(true, true, true, true));
    }
    return account;
  }

}
