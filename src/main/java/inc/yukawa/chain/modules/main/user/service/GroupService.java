/*
 * REST endpoints under /groups that query, list, load, insert, edit and delete groups through
 * GroupsRepo. Edit and delete each chain a call to UserRepo.synchronizeGroup after the group
 * write, so the reported result is that of the synchronize step. Delete synchronizes with a group
 * carrying only the name and an empty list. Write results are wrapped by UserService.asEdit, which
 * turns data access errors into error EditResults instead of error signals.
 */
package inc.yukawa.chain.modules.main.user.service;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.filter.Pager;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.group.GroupFilter;
import inc.yukawa.chain.modules.main.user.repository.GroupsRepo;
import inc.yukawa.chain.modules.main.user.repository.UserRepo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Api(tags = "Group")
@RestController
@RequestMapping(value = "/groups", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_PLAIN_VALUE})
public class GroupService {
    private static final Logger LOG = LoggerFactory.getLogger(GroupService.class);

    private final GroupsRepo repo;
    private final UserRepo userRepo;

    // The qualifier picks the user.userRepo bean for the user repository used by edit and delete.
    public GroupService(GroupsRepo repo, @Qualifier("user.userRepo") UserRepo<?, ?> userRepo) {
        this.repo = repo;
        this.userRepo = userRepo;
    }

    @PostMapping("/query")
    @ApiOperation(value = "queryGroups", response = QueryResult.class)
    public Mono<QueryResult<Group>> queryGroups(@RequestBody GroupFilter filter) {
        LOG.debug("queryGroups: {}", filter);
        return repo.query(filter);
    }

    @GetMapping("/find")
    @ApiOperation("findGroups")
    public Flux<Group> findGroups(
            @RequestParam(name = "pageSize", required = false) Integer pageSize,
            @RequestParam(name = "firstResult", required = false) Integer firstResult) {
        GroupFilter filter = new GroupFilter();
        // A Pager is attached only if at least one paging parameter is given. With both absent the
        // filter has no pager; with one given, the other is passed as null, e.g. pageSize=20 alone
        // gives new Pager(20, null).
        if (pageSize != null || firstResult != null) {
            filter.setPager(new Pager(pageSize, firstResult));
        }
        LOG.debug("findGroups: {}", filter);
        return repo.find(filter);
    }

    @GetMapping("/{groupName}")
    @ApiOperation(value = "getGroup", response = Group.class)
    public Mono<Group> getGroup(
            @PathVariable("groupName") @ApiParam(required = true, example = "USERS") String key) {
        LOG.debug("getGroup: {}", key);
        return repo.load(key);
    }

    @PostMapping
    @ApiOperation(value = "insertGroup", response = EditResult.class)
    public Mono<EditResult> insertGroup(@RequestBody Group group) {
        LOG.debug("insertGroup: {}", group);
        // The EditResult key is the group name taken from the request body.
        return UserService.asEdit("insertGroup", repo.insert(group), group.getName());
    }

    @PutMapping
    @ApiOperation(value = "editGroup", response = EditResult.class)
    public Mono<EditResult> editGroup(@RequestBody Group group) {
        LOG.debug("editGroup: {}", group);
        // synchronizeGroup is called here to build its Mono, but then() subscribes to it only
        // after put completes and drops put's value. If put fails, the synchronize step never runs
        // and the error reaches asEdit.
        Mono<Group> groupMono = repo.put(group)
                .then(userRepo.synchronizeGroup(group));

        return UserService.asEdit("editGroup", groupMono, group.getName());
    }

    @DeleteMapping("/{groupName}")
    @ApiOperation(value = "deleteGroup", response = EditResult.class)
    public Mono<EditResult> deleteGroup(@PathVariable("groupName") @ApiParam(required = true, example = "USERS") String groupName) {
        LOG.debug("deleteGroup: {}", groupName);
        // The group is removed first, then users are synchronized against a group of the same name
        // with an empty list; a delete failure skips that step.
        Mono<Group> groupMono = repo.delete(new Group(groupName))
                .then(userRepo.synchronizeGroup(new Group(groupName, Collections.emptyList())));


        return UserService.asEdit("deleteGroup", groupMono, groupName);
    }

}
