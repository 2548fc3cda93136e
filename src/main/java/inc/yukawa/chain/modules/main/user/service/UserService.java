/*
 * Generic user endpoints under /users, parameterized over the user and filter types and backed by
 * a UserRepo of the same types. The class carries a request mapping but no controller annotation
 * of its own. Create, update and delete results go through the static asEdit helper, also used by
 * GroupService, while synchronizeRoles streams repository Account values without wrapping. Queries
 * read the reactive security context first, only to log the authentication.
 */
package inc.yukawa.chain.modules.main.user.service;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.domain.result.ResultDetail;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.core.domain.user.UserFilter;
import inc.yukawa.chain.modules.main.user.repository.UserRepo;
import inc.yukawa.chain.security.domain.Account;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.http.MediaType;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Api(tags = "User")
@RequestMapping(value = "/users", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_PLAIN_VALUE})
public class UserService<V extends User, F extends UserFilter> {
    private static final Logger LOG = LoggerFactory.getLogger(UserService.class);

    private final UserRepo<V, F> repo;

    public UserService(UserRepo<V, F> repo) {
        this.repo = repo;
    }

    @GetMapping("/{username}")
    @ApiOperation("getUser")
    public Mono<V> getUser(@PathVariable("username") String username) {
        LOG.debug("getUser: {}", username);
        return repo.load(username);
    }

    @PostMapping("/query")
    @ApiOperation("queryUsers")
    public Mono<QueryResult<V>> queryUsers(@RequestBody F filter) {
        LOG.debug("queryUsers: {}", filter);

        // The context is used only for logging; then() discards it and returns the query result.
        // With no context the Mono completes empty, doOnSuccess receives null, logs null, and the
        // query still runs.
        return ReactiveSecurityContextHolder.getContext()
                .doOnSuccess(c -> LOG.debug("getAuthentication: {}", c != null ? c.getAuthentication() : null))
                .then(repo.query(filter));
    }

    @PostMapping
    @ApiOperation(value = "createUser", response = EditResult.class)
    public Mono<EditResult> createUser(@ApiParam(required = true) @RequestBody V user) {
        LOG.debug("createUser: {}", user);
        // The EditResult key is the username from the request body, not a value returned by the
        // repository.
        return asEdit("createUser", repo.create(user), user.getUsername());
    }

    @PutMapping
    @ApiOperation(value = "updateUser", response = EditResult.class)
    public Mono<EditResult> updateUser(@ApiParam(required = true) @RequestBody V user) {
        LOG.debug("updateUser: {}", user);
        return asEdit("updateUser", repo.update(user), user.getUsername());
    }

    @DeleteMapping(path = "/{username}")
    @ApiOperation(value = "deleteUser", response = EditResult.class)
    public Mono<EditResult> deleteUser(
            @PathVariable("username") String username) {
        LOG.debug("deleteUser: {}", username);
        // Here the key comes from the path variable, since there is no request body.
        return asEdit("deleteUser", repo.deleteUser(username), username);
    }

    @PostMapping("/admin/synchronizeRoles")
    @ApiOperation(value = "synchronizeRoles", response = EditResult.class)
    public Flux<Account> synchronizeRoles(@ApiParam(required = true) @RequestBody F userFilter) {
        LOG.debug("synchronizeRoles: {}", userFilter);
        // Streams the Account values from synchronizeUserGroups directly, so its errors are not
        // converted into EditResults as in the other writes.
        return repo.synchronizeUserGroups(userFilter);
    }

    // Wraps the result in an EditResult; data access errors become an error result instead of an error signal.
    public static <T> Mono<EditResult> asEdit(String op, Mono<T> response, String key) {
        // For example, a create emitting a user under key "alice" yields EditResult("createUser",
        // the user's class, "alice"). A DataAccessException yields one with the exception's class
        // and an error detail, logged at info. Any other error passes onErrorResume unchanged and
        // is logged at error by doOnError, which sits after the resume step and so never sees the
        // converted errors. An empty response stays empty and produces no EditResult.
        return response
                .map(r -> new EditResult(op, r.getClass(), key))
                .onErrorResume(DataAccessException.class, e -> {
                    LOG.info("{} failed for '{}', reason: {}: '{}'",
                            op,
                            key,
                            e.getClass().getSimpleName(),
                            e.getMessage());

                    return Mono.just(new EditResult(op, e.getClass(), key, ResultDetail.error(e)));
                })
                .doOnError(e -> LOG.error(op + " failed: " + e.getMessage(), e));
    }

}
