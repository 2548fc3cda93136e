/*
 * Read-only REST endpoints under /roles that pass a RoleInfo filter or a role name straight to
 * RoleRepo and log each request at debug level. No endpoint changes roles.
 */
package inc.yukawa.chain.modules.main.user.service;

import inc.yukawa.chain.base.core.domain.info.Info;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.modules.main.user.repository.RoleRepo;
import inc.yukawa.chain.security.domain.RoleInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Api(tags = "Role")
@RestController
@RequestMapping(value = "/roles", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_PLAIN_VALUE})
public class RoleService {
    private static final Logger LOG = LoggerFactory.getLogger(RoleService.class);

    // Set once in the constructor; every endpoint delegates to it.
    private RoleRepo repo;

    public RoleService(RoleRepo repo) {
        this.repo = repo;

    }

    @PostMapping("/find")
    @ApiOperation(value = "findRoles", response = Info.class, responseContainer = "List")
    public Flux<RoleInfo> findRoles(@RequestBody RoleInfo filter) {
        LOG.debug("findRoles: {}", filter);
        return repo.find(filter);
    }

    // Unlike findRoles, which streams matching roles one by one as a Flux, this returns a single
    // Mono holding a QueryResult for the same kind of filter.
    @PostMapping("/query")
    @ApiOperation(value = "queryRoles", response = QueryResult.class)
    public Mono<QueryResult<RoleInfo>> queryRoles(@RequestBody RoleInfo filter) {
        LOG.debug("queryRoles: {}", filter);
        return repo.query(filter);
    }

    @GetMapping("/all")
    @ApiOperation("getAllRoles")
    public Flux<RoleInfo> getAllRoles() {
        LOG.debug("getAllRoles");
        // Equivalent to findRoles with a freshly constructed RoleInfo as the filter, offered over
        // GET so no request body is needed.
        return repo.find(new RoleInfo());
    }

    @GetMapping("/{roleName}")
    @ApiOperation("getRole")
    public Mono<RoleInfo> getRole(@PathVariable("roleName") String roleName) {
        LOG.debug("getRole: {}", roleName);
        return repo.load(roleName);
    }


}
