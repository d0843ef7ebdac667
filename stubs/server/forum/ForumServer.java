// Stand-in for the forum's server: plain HTTP on 127.0.0.1 at a free port, serving one forum from
// JSON data {"config": {...}, "logins": {"key": user, ...}}. GET /config gives the config,
// GET /login/{key} the user of a live login, POST /login/{key} ends that login; anything else is 404.
package forum;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ForumServer {

  public final HttpServer server;
  public final String url;

  public ForumServer(String json) throws IOException {
    JsonObject data = JsonParser.parseString(json).getAsJsonObject();
    JsonObject logins = data.getAsJsonObject("logins");
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      JsonElement answer = null;
      if (path.equals("/config")) {
        answer = data.get("config");
      } else if (path.startsWith("/login/")) {
        String key = path.substring("/login/".length());
        answer = exchange.getRequestMethod().equals("POST") ? logins.remove(key) : logins.get(key);
      }
      byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    url = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** The forum served from a data file, such as stubs/forum.json. */
  public static ForumServer fromFile(String file) throws IOException {
    return new ForumServer(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
  }
}
