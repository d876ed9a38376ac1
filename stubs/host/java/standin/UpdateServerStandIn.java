// Stand-in for the update service that the version check asks: a small HTTP server on this
// machine, at the app's update_server_url, answering GET latest?appId=... with the latest
// release it holds as JSON {"versionCode", "versionName", "url"}.
package standin;

import com.dalredex.healtindex.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UpdateServerStandIn {

    private final HttpServer server;

    /** Holds the release given in the file (versionCode, versionName, url). */
    public static UpdateServerStandIn start(String propertiesFile) throws IOException, JSONException {
        Properties release = new Properties();
        try (Reader in = new FileReader(propertiesFile)) {
            release.load(in);
        }
        return new UpdateServerStandIn(Integer.parseInt(release.getProperty("versionCode")),
                release.getProperty("versionName"), release.getProperty("url"));
    }

    public UpdateServerStandIn(int versionCode, String versionName, String url) throws IOException, JSONException {
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.update_server_url));
        final byte[] body = new JSONObject()
                .put("versionCode", versionCode).put("versionName", versionName).put("url", url)
                .toString().getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath() + "latest", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
