/*
 * Defines an Elasticsearch index admin for the users data, named by the users topic. Its index
 * mapping is loaded through Spring's ResourceLoader from a file name the base class formats.
 */
package inc.yukawa.chain.modules.main.user.config;

import inc.yukawa.chain.base.elastic.config.ElasticConfigBase;
import inc.yukawa.chain.base.elastic.dao.ElasticIndexAdmin;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

@Configuration
public class ElasticConfig extends ElasticConfigBase {

    @Bean("user.userIndexAdmin")
    public ElasticIndexAdmin userIndexAdmin(RestHighLevelClient client,
                                            ResourceLoader resourceLoader,
                                            @Value("${user.users.topic}") String topic,
                                            @Value("${user.index.mappingFile:user-users-data}") String mappingFile) {
        return new ElasticIndexAdmin(topic, client) {
            @Override
            protected Resource getMappingFile() {
                // ElasticConfig.this is needed because the call is made from inside the anonymous
                // subclass. The location is resolved on every call, from the inherited
                // formatIndexFile.
                return resourceLoader.getResource(ElasticConfig.this.formatIndexFile(mappingFile));
            }
        };
    }


}
