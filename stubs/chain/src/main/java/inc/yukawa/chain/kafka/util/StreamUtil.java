// Stand-in for the chain framework library class that the user service imports.
package inc.yukawa.chain.kafka.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class StreamUtil {
    private StreamUtil() {
    }

    /** The given host, or with "auto" this host's address. */
    public static String initHostAddress(String host) {
        if (!"auto".equals(host)) {
            return host;
        }
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}
