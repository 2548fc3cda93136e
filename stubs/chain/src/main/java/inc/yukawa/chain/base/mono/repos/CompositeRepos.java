// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.mono.repos;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.dao.MonoLoadDao;
import inc.yukawa.chain.base.mono.dao.MonoReadDao;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/** Loads by key, reads by filter and writes, each through its own DAO. */
public class CompositeRepos<K, V, F> {
    protected final MonoLoadDao<K, V> loadDao;
    protected final MonoReadDao<V, F> readDao;
    protected final MonoWriteDao<K, V> writeDao;

    public CompositeRepos(MonoLoadDao<K, V> loadDao, MonoReadDao<V, F> readDao, MonoWriteDao<K, V> writeDao) {
        this.loadDao = loadDao;
        this.readDao = readDao;
        this.writeDao = writeDao;
    }

    public Mono<V> load(K key) {
        return loadDao.load(key);
    }

    public Flux<V> find(F filter) {
        return readDao.find(filter);
    }

    public Mono<QueryResult<V>> query(F filter) {
        return readDao.query(filter);
    }

    public Mono<V> put(K key, V value) {
        return writeDao.put(key, value);
    }

    protected Mono<Integer> deleteKey(K key) {
        return writeDao.delete(key);
    }
}
