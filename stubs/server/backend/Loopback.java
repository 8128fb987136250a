// The setting that points the app's fixed https hosts at the stand-in backend on this machine: the
// system property "sundrivers.backend" (for example http://127.0.0.1:40123) names where they go.
// Any other https host is refused, so no run reaches a real server.
package backend;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;

public final class Loopback {

    public static final String SETTING = "sundrivers.backend";
    static final List<String> HOSTS = Arrays.asList("www.transit-backend.example", "transit-backend.example",
            "www.rideapi.example", "rideapi.example", "www.backend.example", "www.portal.example", "portal.example",
            "office.example", "customer-api.example", "maps.googleapis.com");

    /** Sets the setting; the URL handler that reads it is installed once per JVM. */
    static synchronized void install(String backend) {
        System.setProperty(SETTING, backend);
        if (System.getProperty(SETTING + ".installed") == null) {
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!HOSTS.contains(url.getHost())) {
                        throw new IOException("no route to " + url.getHost() + " from here");
                    }
                    // The app puts raw JSON in some queries; a web server takes it, the JDK's wants it escaped.
                    String file = url.getFile().replace("\"", "%22").replace("{", "%7B").replace("}", "%7D").replace(" ", "%20");
                    return new URL(System.getProperty(SETTING) + file).openConnection();
                }
            } : null);
            System.setProperty(SETTING + ".installed", "true");
        }
    }
}
