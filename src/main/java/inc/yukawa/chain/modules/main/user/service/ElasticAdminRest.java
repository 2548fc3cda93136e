/*
 * Admin endpoints under /admin/index for the user search index: a POST rebuilds the index from the
 * topic named by user.users.topic, and a GET returns the current mapping from the index admin. The
 * rebuild API reports through success and failure callbacks, so its outcome is bridged into a
 * CompletableFuture and then exposed as a Mono.
 */
package inc.yukawa.chain.modules.main.user.service;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.elastic.dao.ElasticIndexAdmin;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@Api(value = "Admin Index", tags = "Admin Index")
@RestController
@RequestMapping(value = "/admin/index", produces = {MediaType.APPLICATION_JSON_VALUE, MediaType.TEXT_XML_VALUE})
public class ElasticAdminRest {
    private static final Logger LOG = LoggerFactory.getLogger(ElasticAdminRest.class);

    // The topic name doubles as the index name passed to buildIndex and reported as the key of the
    // EditResult.
    @Value("${user.users.topic}")
    private String indexName;

    private ElasticIndexAdmin indexAdmin;

    public ElasticAdminRest(@Qualifier("user.userIndexAdmin") ElasticIndexAdmin indexAdmin) {
        this.indexAdmin = indexAdmin;
    }

    @PostMapping("/user")
    @ApiOperation(value = "buildUserIndex", notes = "rebuild search index from topics",
            response = EditResult.class)
    public Mono<EditResult> buildUserIndex(
            @RequestParam(value = "delete", defaultValue = "true") boolean delete) {
        // delete defaults to true, so a POST without the parameter passes true to buildIndex.
        LOG.info("buildIndex with delete={}", delete);
        CompletableFuture<EditResult> res = new CompletableFuture<>();

        // The success callback ignores its argument and completes the future with an EditResult
        // naming the admin class. The failure callback completes it exceptionally, which the
        // returned Mono emits as an error signal.
        indexAdmin.buildIndex(indexName, delete,
                s -> res.complete(new EditResult("buildUserIndex", indexAdmin.getClass(), indexName)),
                res::completeExceptionally);
        return Mono.fromFuture(res);
    }

    @GetMapping("/user")
    @ApiOperation("loadUserMapping")
    public Mono<Map<String, ?>> loadUserMapping() {
        return indexAdmin.loadMapping();
    }
}
