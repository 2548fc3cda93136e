/*
 * Boots a reactive WebFlux service that scans the user module package and wires user persistence.
 * Writes go through an asynchronous Kafka write DAO built on the user KafkaTemplate. Reads go
 * through a UserReadDao over the Elasticsearch REST client, given the users topic name. UserRepo
 * combines both with the account and group repositories. The nested DefaultUserService exposes
 * that repository as a REST controller.
 */
package inc.yukawa.chain.modules.main.user.app;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.kafka.dao.mono.KafkaAsyncWriteDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.core.domain.user.UserFilter;
import inc.yukawa.chain.modules.main.user.elastic.UserReadDao;
import inc.yukawa.chain.modules.main.user.repository.AccountRepo;
import inc.yukawa.chain.modules.main.user.repository.GroupsRepo;
import inc.yukawa.chain.modules.main.user.repository.UserRepo;
import inc.yukawa.chain.modules.main.user.repository.UserStore;
import inc.yukawa.chain.modules.main.user.service.UserService;

import org.apache.kafka.common.serialization.Serde;
import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.reactive.config.EnableWebFlux;

@SpringBootApplication(scanBasePackages = "inc.yukawa.chain.modules.main.user")
@EnableWebFlux
public class UserServiceApp {

    public static void main(String[] args) {
        SpringApplication.run(UserServiceApp.class, args);
    }

    /**
     * The template is injected by its generic type KafkaTemplate<String, User>, so one such
     * template bean must be present for this to resolve.
     */
    @Bean("user.userWriteDao")
    public MonoWriteDao<String, User> userWriteDao(KafkaTemplate<String, User> template) {
        return new KafkaAsyncWriteDao<>(template);
    }

    @Bean("user.userReadDao")
    public UserReadDao<User, UserFilter> userReadDao(RestHighLevelClient restClient,
            @Value("${user.users.topic}") String topic, ObjectMapper mapper) {
        // The users topic name is passed alongside the client and the shared mapper, and
        // User.class tells the DAO which type to deserialize hits into.
        return new UserReadDao<>(restClient, topic, mapper, User.class);
    }

    @Bean("user.userSerde")
    public Serde<User> userSerde(ObjectMapper mapper) {
        // Builds the User serde with the same ObjectMapper used elsewhere, so Kafka values follow
        // the same JSON settings, including omitted null fields.
        return KafkaUtil.getSerDes(User.class, false, mapper);
    }

    /**
     * Returns an anonymous UserRepo subclass, because the group filter has to be built for the
     * concrete User and UserFilter types.
     */
    @Bean("user.userRepo")
    public UserRepo<User, UserFilter> userRepo(UserStore<User> userStore, UserReadDao<User, UserFilter> readDao,
                                               @Qualifier("user.userWriteDao") MonoWriteDao<String, User> userWriteDao,
                                               AccountRepo accountRepo,
                                               GroupsRepo groupsRepo) {
        return new UserRepo<User, UserFilter>(userStore, readDao, userWriteDao, accountRepo, groupsRepo) {
            // Only the group's name is copied into the filter. For example, group "ADMINS" yields
            // a filter with group set to "ADMINS" and no other criteria.
            protected UserFilter userInGroupFilter(Group group) {
                UserFilter f = new UserFilter();
                f.setGroup(group.getName());
                return f;
            }

            // Delegates to the base implementation unchanged.
            protected User mergeUser(User user, User current) {
                return super.mergeUser(user, current);
            }
        };
    }

    /**
     * Nested and static so component scanning of this package registers it as a controller with
     * the concrete User and UserFilter types. The repo bean above is its only dependency.
     */
    @RestController
    public static class DefaultUserService extends UserService<User, UserFilter> {
        public DefaultUserService(UserRepo<User, UserFilter> repo) {
            super(repo);
        }
    }

}
