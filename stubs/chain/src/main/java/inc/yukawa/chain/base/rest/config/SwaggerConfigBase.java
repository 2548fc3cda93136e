// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.base.rest.config;

import org.springframework.beans.factory.annotation.Value;

public class SwaggerConfigBase {

    /** Port under which clients reach the service. */
    @Value("${chain.swagger.port}")
    protected int extPort;

    @Value("${chain.app.prefix}")
    protected String appPrefix;

    @Value("${chain.swagger.host}")
    private String host;

    @Value("${chain.swagger.login-url}")
    private String loginFormUrl;

    protected String swaggerHost() {
        return host + ":" + extPort;
    }

    protected String[] swaggerSchemes() {
        return new String[]{"http"};
    }

    protected String swaggerLoginFormUrl() {
        return loginFormUrl;
    }
}
