/*
 * Writes and deletes accounts through a write DAO, keyed by the username inside the account's
 * credentials.
 */
package inc.yukawa.chain.modules.main.user.repository;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.security.domain.Account;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Mono;

/** Accounts on the accounts topic, keyed by their credentials' username. */
@Repository
public class AccountRepo {

  private final MonoWriteDao<String, Account> writeDao;

  public AccountRepo(@Qualifier("user.accountWriteDao") MonoWriteDao<String, Account> writeDao) {
    this.writeDao = writeDao;
  }

  public Mono<Account> putAccount(Account account) {
    // An account whose credentials are null throws NullPointerException here, before the write DAO
    // is called.
    return writeDao.put(account.getCredentials().getUsername(), account);
  }

  public Mono<Integer> deleteAccount(String username) {
    return writeDao.delete(username);
  }
}
