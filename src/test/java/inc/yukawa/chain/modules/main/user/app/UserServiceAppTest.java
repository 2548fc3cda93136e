/*
 * Runs the full application on a random port under the init profile against the configured Kafka,
 * index and connector hosts. It drives the service over HTTP with self-signed JWTs and reads Kafka
 * directly where the API shows no state, such as topic configs and the accounts topic. One test
 * instance serves all tests, so the index is rebuilt and the connector registered once, before any
 * test. Writes reach reads through topics, tables and the index, so checks after a write wait with
 * Awaitility. Names carry the RUN suffix so tests and repeated runs do not see each other's users
 * and groups.
 */
package inc.yukawa.chain.modules.main.user.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpMethod.PUT;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import inc.yukawa.chain.modules.main.user.config.InitConfig;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.reactive.server.WebTestClient;

/** The jobs of the service as the application wires it, against the hosts of stubs/with-hosts.sh. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("init")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class UserServiceAppTest {

    /** Suffix of this run's names, so runs against the same hosts do not meet. */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    @Autowired
    WebTestClient client;
    @Autowired
    ObjectMapper mapper;
    @Value("${chain.security.jwt.secret}")
    String secret;
    @Value("${spring.kafka.bootstrap-servers}")
    String bootstrap;
    @Value("${chain.security.account.topic}")
    String accountTopic;

    /**
     * Admin token set once in the setup step; with one instance per class it stays set for every
     * test.
     */
    String admin;

    @BeforeAll
    void indexAndConnector() throws Exception {
        // Replaces the injected client with one that waits up to 30 seconds for each response;
        // every later request, including those made by call, uses it.
        client = client.mutate().responseTimeout(Duration.ofSeconds(30)).build();
        // Valid for 600 seconds, so a run of the whole class that takes longer starts getting 401
        // answers.
        admin = token(secret, "tester", 600, "ROLE_ADMIN");
        // delete=true asks for the index to be built from scratch; the answer must name the
        // buildUserIndex operation.
        assertThat(call(POST, "/admin/index/user?delete=true", null)).contains("buildUserIndex");
        // Registers the connector that fills the index; its answer is checked in
        // connectAdminRegistersTheSinkConnector instead.
        call(POST, "/admin/connect/register", null);
    }

    @Test
    void startCreatesCompactTopicsAndPublishesRoles() throws Exception {
        // Three fixed topic names plus the configured accounts topic; describeConfigs fails if any
        // of them is missing.
        List<String> topics = List.of("user-users-data", "user-groups-data", "user-roles-data", accountTopic);
        try (AdminClient kafka = AdminClient.create(Map.of("bootstrap.servers", bootstrap))) {
            Map<ConfigResource, Config> configs = kafka.describeConfigs(topics.stream()
                    .map(t -> new ConfigResource(ConfigResource.Type.TOPIC, t)).collect(Collectors.toList())).all().get();
            // All four must be compacted, so each key keeps its latest record, which the accounts
            // reader below relies on.
            assertThat(configs.values()).hasSize(4)
                    .allMatch(c -> c.get("cleanup.policy").value().equals("compact"));
        }
        // Exactly these four role ids may exist, no more.
        List<String> roles = JsonPath.read(call(GET, "/roles/all", null), "$[*].id");
        assertThat(roles).containsExactlyInAnyOrder("ROLE_ADMIN", "ROLE_USER", "ROLE_USER_ADMIN", "ROLE_GROUP_ADMIN");
    }

    @Test
    void initSeedsGroupsAndAdmin() {
        // Retries the whole block until all assertions hold together or Awaitility's default
        // timeout runs out.
        await().untilAsserted(() -> {
            String user = call(GET, "/users/admin", null);
            assertThat(JsonPath.<List<String>>read(user, "$.groups")).containsExactly(InitConfig.GROUP_ADMINS);
            // The user read carries no account; the account itself is checked on the topic below.
            assertThat(JsonPath.<Object>read(user, "$.account")).isNull();
            assertThat(JsonPath.<List<String>>read(call(GET, "/groups/USER_MANAGERS", null), "$.roles"))
                    .containsExactly("ROLE_USER", "ROLE_USER_ADMIN", "ROLE_GROUP_ADMIN");
            assertThat(account("admin")).containsEntry("credentials", Map.of("username", "admin", "password", "admin"));
        });
        assertThat(new InitConfig().sampleUsers("false", "secret")).isEmpty();
    }

    @Test
    void createStoresUserAndAccountOnceAndDefaultsStatus() throws Exception {
        // ROLE_USER is the group's only role, so the created account's roles must be exactly that.
        String group = group("CREATE", "ROLE_USER");
        Map<String, Object> user = user("create" + RUN, group);
        // The account gives only a password and one status flag; the checks below expect the
        // username taken from the user and the other flags defaulted to true.
        user.put("account", Map.of("credentials", Map.of("password", "pw"), "status", Map.of("accountNonLocked", false)));

        // Since call fails on anything but 200, a refused write also answers 200, with the
        // exception's class name as type, as the duplicate check below shows.
        assertThat(call(POST, "/users", user)).contains("\"type\":\"" + "inc.yukawa.chain.modules.main.core.domain.user.User");
        await().untilAsserted(() -> assertThat(call(GET, "/users/create" + RUN, null)).contains(group));
        // Read once the user is visible, with no retry of its own, so the account must be on its
        // topic by then.
        Map<String, Object> account = account("create" + RUN);
        assertThat(account).containsEntry("roles", List.of("ROLE_USER"))
                .containsEntry("credentials", Map.of("username", "create" + RUN, "password", "pw"))
                .containsEntry("status", Map.of("accountNonExpired", true, "accountNonLocked", false,
                        "credentialsNonExpired", true));

        // Same username again, now with an empty account: must be refused, not overwritten.
        user.put("account", Map.of());
        assertThat(JsonPath.<String>read(call(POST, "/users", user), "$.type"))
                .isEqualTo("org.springframework.dao.DuplicateKeyException");
    }

    @Test
    void queryReturnsAllUsersOrThoseOfTheGroup() {
        String red = group("RED", "ROLE_USER");
        String blue = group("BLUE", "ROLE_USER");
        call(POST, "/users", user("red" + RUN, red));
        call(POST, "/users", user("blue" + RUN, blue));

        // The group filter must give exactly the red user, not blue from another group.
        await().untilAsserted(() -> assertThat(queryNames(Map.of("group", red))).containsExactly("red" + RUN));
        // An empty filter has no group, so every indexed user may come back, from earlier runs
        // too.
        assertThat(queryNames(Map.of())).contains("red" + RUN, "blue" + RUN);
    }

    @Test
    void updateMergesPersonAndRecordsTheChanger() throws Exception {
        call(POST, "/users", user("update" + RUN, group("UPDATE", "ROLE_USER")));
        // Retries while the user reads as null, meaning not yet stored.
        await().until(() -> call(GET, "/users/update" + RUN, null) != null);

        // A subject and role different from the admin token's, so change.by can show who made the
        // edit.
        String editor = token(secret, "editor", 60, "ROLE_USER_ADMIN");
        // Uses the client directly to send the editor's token instead of the admin token in call;
        // an absent $.detail means the EditResult reports no error.
        client.put().uri("/users").headers(h -> h.setBearerAuth(editor))
                .bodyValue(Map.of("username", "update" + RUN, "person", Map.of("firstName", "Changed")))
                .exchange().expectStatus().isOk().expectBody().jsonPath("$.detail").doesNotExist();
        await().untilAsserted(() -> {
            String user = call(GET, "/users/update" + RUN, null);
            assertThat(JsonPath.<String>read(user, "$.person.firstName")).isEqualTo("Changed");
            // The new name and the editor's subject must show in the same read.
            assertThat(JsonPath.<String>read(user, "$.change.by")).isEqualTo("editor");
        });

        // An update of a user that does not exist answers 200 with DataIntegrityViolationException
        // as type.
        String unknown = call(PUT, "/users", Map.of("username", "unknown" + RUN, "person", Map.of()));
        assertThat(JsonPath.<String>read(unknown, "$.type"))
                .isEqualTo("org.springframework.dao.DataIntegrityViolationException");
    }

    @Test
    void deleteRemovesUserAndAccount() throws Exception {
        String group = group("DELETE", "ROLE_USER");
        indexedUser("delete" + RUN, group);

        assertThat(call(DELETE, "/users/delete" + RUN, null)).contains("deleteUser");
        await().untilAsserted(() -> assertThat(queryNames(Map.of("group", group))).isEmpty());
        assertThat(call(GET, "/users/delete" + RUN, null)).isNull();
        // A deleted account stays on the topic as a key with a null value, so the key must be
        // present and its value null, not merely absent.
        Map<String, Map<String, Object>> accounts = accounts();
        assertThat(accounts).containsKey("delete" + RUN);
        assertThat(accounts.get("delete" + RUN)).isNull();
    }

    @Test
    void synchronizeRolesRebuildsAccountsFromGroups() {
        String group = group("SYNC", "ROLE_USER", "ROLE_GROUP_ADMIN");
        indexedUser("sync" + RUN, group);

        // The answer lists the rebuilt accounts of the group's members: exactly the one user,
        // holding both of the group's roles.
        String synced = call(POST, "/users/admin/synchronizeRoles", Map.of("group", group));
        assertThat(JsonPath.<List<String>>read(synced, "$[*].credentials.username")).containsExactly("sync" + RUN);
        assertThat(JsonPath.<List<String>>read(synced, "$[0].roles"))
                .containsExactlyInAnyOrder("ROLE_USER", "ROLE_GROUP_ADMIN");
    }

    @Test
    void groupsQueryPageGetAndRefuseDuplicates() {
        String a = group("PAGE_A", "ROLE_USER");
        group("PAGE_B", "ROLE_USER");

        String query = call(POST, "/groups/query", Map.of());
        // With no pager every group is an item, and total counts all groups, seeded ones and other
        // runs' included, so the two must agree.
        int total = JsonPath.read(query, "$.total");
        assertThat(JsonPath.<List<String>>read(query, "$.items[*].name")).hasSize(total).contains(a, "ADMINS");
        List<String> all = JsonPath.read(call(GET, "/groups/find", null), "$[*].name");
        // Over the sorted names, firstResult=1 and pageSize=2 skip the first and take the next
        // two, so the page equals all.subList(1, 3); ADMINS and the two groups above give the
        // three names needed.
        List<String> page = JsonPath.read(call(GET, "/groups/find?pageSize=2&firstResult=1", null), "$[*].name");
        assertThat(page).isEqualTo(all.subList(1, 3));
        assertThat(JsonPath.<List<String>>read(call(GET, "/groups/" + a, null), "$.roles")).containsExactly("ROLE_USER");

        // Only the name is sent; a stored name is refused through the store check in insert.
        assertThat(JsonPath.<String>read(call(POST, "/groups", Map.of("name", a)), "$.type"))
                .isEqualTo("org.springframework.dao.DuplicateKeyException");
    }

    @Test
    void editAndDeleteOfGroupResyncMembersAccounts() {
        String group = group("EDIT", "ROLE_USER");
        indexedUser("member" + RUN, group);

        // Replaces the group's roles; the member's account must follow with no call to
        // synchronizeRoles.
        call(PUT, "/groups", Map.of("name", group, "roles", List.of("ROLE_USER_ADMIN")));
        await().untilAsserted(() -> assertThat(account("member" + RUN)).containsEntry("roles", List.of("ROLE_USER_ADMIN")));

        call(DELETE, "/groups/" + group, null);
        // Once the group is gone, the member's account stays with an empty role list.
        await().untilAsserted(() -> assertThat(account("member" + RUN)).containsEntry("roles", List.of()));
        assertThat(call(GET, "/groups/" + group, null)).isNull();
    }

    @Test
    void rolesFindByTemplateQueryAllAndGet() {
        assertThat(JsonPath.<List<String>>read(call(POST, "/roles/find", Map.of()), "$[*].id")).hasSize(4);
        // Every template field must match: scope user alone keeps two roles, and adding name User
        // keeps none.
        assertThat(JsonPath.<List<String>>read(call(POST, "/roles/find", Map.of("scope", "user")), "$[*].id"))
                .containsExactlyInAnyOrder("ROLE_USER_ADMIN", "ROLE_GROUP_ADMIN");
        assertThat(JsonPath.<List<String>>read(call(POST, "/roles/find", Map.of("scope", "user", "name", "User")), "$"))
                .isEmpty();
        String query = call(POST, "/roles/query", Map.of("scope", "global"));
        // Two roles have scope global, and with no paging the total equals the items returned.
        assertThat(JsonPath.<Integer>read(query, "$.total")).isEqualTo(2);
        assertThat(JsonPath.<String>read(call(GET, "/roles/ROLE_USER", null), "$.desc")).isEqualTo("Users");
    }

    @Test
    void indexAdminRebuildsIndexAndReadsItsMapping() {
        assertThat(JsonPath.<String>read(call(POST, "/admin/index/user?delete=false", null), "$.key"))
                .isEqualTo("user-users-data");
        // groups must stay a keyword field, which the exact term query on groups in the user
        // search needs.
        assertThat(JsonPath.<String>read(call(GET, "/admin/index/user", null), "$.properties.groups.type"))
                .isEqualTo("keyword");
    }

    @Test
    void connectAdminRegistersTheSinkConnector() {
        // Registering again after the setup step must still answer with exactly that one
        // connector.
        assertThat(JsonPath.<List<String>>read(call(POST, "/admin/connect/register", null), "$[*].name"))
                .containsExactly("user-users-data");
        assertThat(JsonPath.<List<String>>read(call(GET, "/admin/connect/connectors", null), "$"))
                .contains("user-users-data");
        await().untilAsserted(() -> assertThat(JsonPath.<String>read(
                call(GET, "/admin/connect/connectors/user-users-data/status", null), "$.connector.state"))
                .isEqualTo("RUNNING"));
    }

    @Test
    void guardAsksForATokenWithAnAdminRole() throws Exception {
        client.get().uri("/roles/all").exchange().expectStatus().isUnauthorized();
        String forged = token(secret, "tester", 60, "ROLE_ADMIN");
        // Keeps header and payload and replaces the signature after the last dot, so the signature
        // check fails.
        forged = forged.substring(0, forged.lastIndexOf('.') + 1) + "AAAA";
        // A bad signature and a token that expired 60 seconds ago must both give 401.
        for (String bad : List.of(forged, token(secret, "tester", -60, "ROLE_ADMIN"))) {
            client.get().uri("/roles/all").headers(h -> h.setBearerAuth(bad)).exchange().expectStatus().isUnauthorized();
        }
        String user = token(secret, "tester", 60, "ROLE_USER");
        // A valid token without an admin role is authenticated but refused, hence 403 rather than
        // 401.
        client.get().uri("/roles/all").headers(h -> h.setBearerAuth(user)).exchange().expectStatus().isForbidden();
        String groupAdmin = token(secret, "tester", 60, "ROLE_GROUP_ADMIN");
        client.get().uri("/roles/all").headers(h -> h.setBearerAuth(groupAdmin)).exchange().expectStatus().isOk();
    }

    @Test
    void apiDocsListOperationsAndTheOAuthScheme() {
        String docs = call(GET, "/v2/api-docs", null);
        assertThat(JsonPath.<Map<String, Object>>read(docs, "$.paths")).containsKeys("/users", "/groups",
                "/roles/all", "/admin/index/user", "/admin/connect/register", "/admin/connect/connectors");
        // The OAuth scopes must be exactly the four roles.
        assertThat(JsonPath.<Map<String, Object>>read(docs, "$.securityDefinitions.OAuthLogin.scopes"))
                .containsOnlyKeys("ROLE_ADMIN", "ROLE_USER", "ROLE_USER_ADMIN", "ROLE_GROUP_ADMIN");
    }

    /** Calls the service with the admin token; returns the body of the 200 answer, null when empty. */
    String call(HttpMethod method, String uri, Object body) {
        // admin is set only in the setup step, so call works only after that step has run.
        WebTestClient.RequestBodySpec spec = client.method(method).uri(uri).headers(h -> h.setBearerAuth(admin));
        return (body == null ? spec : spec.bodyValue(body)).exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    static String token(String secret, String subject, long seconds, String... roles) throws Exception {
        // HS256 token with the subject, a roles claim and an expiry seconds from now; a negative
        // value gives a token already expired, so -60 expired a minute ago.
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.HS256), new JWTClaimsSet.Builder().subject(subject)
                .claim("roles", List.of(roles)).expirationTime(new Date(System.currentTimeMillis() + seconds * 1000)).build());
        // The secret's bytes are the HMAC key, and the library's MACSigner rejects keys shorter
        // than 256 bits, so the configured secret needs at least 32 bytes.
        jwt.sign(new MACSigner(secret.getBytes()));
        return jwt.serialize();
    }

    /** Inserts a group named for this run and waits until the store holds it. */
    String group(String name, String... roles) {
        // For example CREATE becomes CREATE_ followed by RUN.
        String group = name + "_" + RUN;
        call(POST, "/groups", Map.of("name", group, "roles", List.of(roles)));
        // A null body means not found, so the wait ends once the group reads back.
        await().until(() -> call(GET, "/groups/" + group, null) != null);
        return group;
    }

    /** Creates a user in the group and waits until the index shows it. */
    void indexedUser(String username, String group) {
        call(POST, "/users", user(username, group));
        await().untilAsserted(() -> assertThat(queryNames(Map.of("group", group))).containsExactly(username));
    }

    Map<String, Object> user(String username, String group) {
        // Mutable because one test replaces the account entry after building the user.
        return new HashMap<>(Map.of("username", username, "person", Map.of("firstName", username),
                "groups", List.of(group), "account", Map.of()));
    }

    List<String> queryNames(Map<String, Object> filter) {
        return JsonPath.read(call(POST, "/users/query", filter), "$.items[*].username");
    }

    Map<String, Object> account(String username) throws Exception {
        // Null both for a deleted account and for a username that never appeared on the topic.
        return accounts().get(username);
    }

    /** The latest value of each key on the accounts topic; null for a deleted account. */
    Map<String, Map<String, Object>> accounts() throws Exception {
        // No group id is set, since partitions are assigned by hand rather than subscribed to.
        Map<String, Object> props = Map.of(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrap,
                ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class,
                ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
        Map<String, Map<String, Object>> latest = new HashMap<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            List<TopicPartition> partitions = consumer.partitionsFor(accountTopic).stream()
                    .map(p -> new TopicPartition(p.topic(), p.partition())).collect(Collectors.toList());
            consumer.assign(partitions);
            // Reads each partition from its start, so every key's whole history is seen.
            consumer.seekToBeginning(partitions);
            // End offsets fixed before polling bound the read; records written later are not
            // waited for.
            Map<TopicPartition, Long> end = consumer.endOffsets(partitions);
            // An empty partition starts with position equal to its end, so it never holds the
            // loop.
            while (partitions.stream().anyMatch(p -> consumer.position(p) < end.get(p))) {
                for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
                    // Later records replace earlier ones per key, and a null value is stored as a
                    // null entry so a deleted account's key stays in the map.
                    latest.put(r.key(), r.value() == null ? null : mapper.readValue(r.value(), Map.class));
                }
            }
        }
        return latest;
    }
}
