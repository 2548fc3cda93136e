// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.elastic.config;

public class ElasticConfigBase {

    /** Resource path of an index file, named without its ending. */
    public String formatIndexFile(String name) {
        return "classpath:elastic/" + name + ".json";
    }
}
