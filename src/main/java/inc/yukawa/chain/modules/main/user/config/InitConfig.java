/*
 * Runs only under the "init" profile and seeds starting data at startup. It supplies two groups
 * and optionally one admin user. The startup runner submits each group put and each user
 * insert-or-replace without waiting. Groups are subscribed before users, but nothing orders their
 * completion.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.base.core.domain.change.Change;
import inc.yukawa.chain.modules.main.core.domain.address.Address;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.person.Person;
import inc.yukawa.chain.modules.main.core.domain.user.User;
import inc.yukawa.chain.modules.main.user.repository.GroupsRepo;
import inc.yukawa.chain.modules.main.user.repository.UserRepo;
import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.domain.AccountStatus;
import inc.yukawa.chain.security.domain.Credentials;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

import reactor.core.scheduler.Schedulers;

@Configuration
@Profile(value = "init")
public class InitConfig {

    public static final String GROUP_ADMINS = "ADMINS";
    public static final String GROUP_USER_MANAGERS = "USER_MANAGERS";

    /**
     * Raw type, so insertOrReplace accepts the User values without generic checks.
     */
    @Autowired
    private UserRepo userRepo;
    @Autowired
    private GroupsRepo groupsRepo;

    @Bean("user.initialUsers")
    public List<User> sampleUsers(@Value("${user.init.admin.username}") String adminUser,
                                  @Value("${user.init.admin.password}") String adminPass) {
        List<User> users = new ArrayList<>();
        // Setting the admin username property to the literal "false" turns off the admin user.
        // Otherwise one user in ADMINS is created with the given password.
        if (!"false".equals(adminUser)) {
            users.add(user(adminUser, adminPass, GROUP_ADMINS));
        }
        return users;
    }

    @Bean("user.initialGroups")
    public List<Group> sampleGroups() {
        List<Group> groups = new ArrayList<>();
        groups.add(new Group(GROUP_ADMINS, Collections.singletonList("ROLE_ADMIN")));
        // Uses the RolesInfoConfig constants so these role names match the roles published on the
        // roles topic.
        groups.add(new Group(GROUP_USER_MANAGERS, Arrays.asList("ROLE_USER", RolesInfoConfig.ROLE_USER_ADMIN, RolesInfoConfig.ROLE_GROUP_ADMIN)));
        return groups;
    }

    @Bean("user.initialCreator")
    public ApplicationRunner sampleCreator(@Qualifier("user.initialUsers") List<User> sampleUsers,
                                           @Qualifier("user.initialGroups") List<Group> sampleGroups) {
        return (args) -> {
            // Each Mono is subscribed on the elastic scheduler and left running, so the runner
            // returns before any write completes.
            sampleGroups.stream().map(g -> groupsRepo.put(g))
                    .forEach(u -> u.subscribeOn(Schedulers.elastic()).subscribe());

            sampleUsers.stream().map(u -> userRepo.insertOrReplace(u))
                    .forEach(u -> u.subscribeOn(Schedulers.elastic()).subscribe());
        };
    }

    private User user(String name, String pass, String... groups) {
        Person person = new Person();
        person.setFirstName(name);
        person.setLastName(name);
        person.setEmail(name + "@example.com");
        person.setCompanyName("Example Company");
        person.setAddresses(new ArrayList<>());
        person.getAddresses().add(new Address("Somestreet", "1", "Somecity", "00000"));
        Account account = new Account(new Credentials(name, pass), null,
                new AccountStatus(true, true, true, true), new HashMap<>());

        User user = new User(name, person);
        user.setAccount(account);
        // The varargs become a set, so a repeated group name is kept once.
        user.setGroups(new HashSet<>(Arrays.asList(groups)));
        // The name is recorded as the creator with the current time, and the change field points
        // at the same Change instance.
        user.setCreated(new Change(name, new Date()));
        user.setChange(user.getCreated());
        return user;
    }


}
