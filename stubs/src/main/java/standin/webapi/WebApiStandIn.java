// A stand-in for the vendor's web API, which can't be had here. It serves the requests the tool's
// RestfulWebApi sends: it signs in the accounts of a plain CSV file, answers their user and
// organizations, and stores the code mappings, releases and build events it receives under a data
// folder, where tests and people can read them back.
package standin.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor's web API on this machine. Each line of the accounts file is
 * {@code email,password,organization,api_key,build_secret}: a user and one organization of theirs.
 * Start it with {@code <port> <accounts.csv> <data dir>}; it prints its URL.
 */
public class WebApiStandIn {

  private static final String API_KEY_HEADER = "X-Api-Key";
  private static final String BUILD_SECRET_HEADER = "X-Build-Secret";
  private static final String APP_PATH = "/api/v3/platforms/android/apps/([\\w-][\\w.-]*)";
  private static final Pattern RELEASE_PATH =
      Pattern.compile(APP_PATH + "/releases/([\\w-][\\w.-]*)/(release_notes|access)");
  private static final Pattern DISTRIBUTIONS_PATH = Pattern.compile(APP_PATH + "/distributions");
  private static final Pattern BUILD_EVENTS_PATH = Pattern.compile(APP_PATH + "/build_events");
  private static final int TOKEN_LIFETIME_SECONDS = 7200;

  /** One line of the accounts file. */
  private static class Account {
    final int line;
    final String email, password, organization, apiKey, buildSecret;

    Account(int line, String[] values) {
      this.line = line;
      email = values[0];
      password = values[1];
      organization = values[2];
      apiKey = values[3];
      buildSecret = values[4];
    }
  }

  /** A request turned down with its status; the message goes out as {"error":{"message":..}}. */
  private static class Refused extends Exception {
    final int status;

    Refused(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private final List<Account> _accounts;
  private final File _dataDir;
  private final HttpServer _server;
  /** Access tokens issued, with the email they were issued to. */
  private final Map<String, String> _tokens = new HashMap<>();
  private final SecureRandom _random = new SecureRandom();

  private WebApiStandIn(List<Account> accounts, File dataDir, HttpServer server) {
    _accounts = accounts;
    _dataDir = dataDir;
    _server = server;
  }

  /** Starts serving on the port of this machine's loopback address; port 0 takes a free one. */
  public static WebApiStandIn start(int port, File accountsCsv, File dataDir) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    final WebApiStandIn standIn = new WebApiStandIn(readAccounts(accountsCsv), dataDir, server);
    // With no executor the requests are served one at a time, so numbered entries follow arrival.
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        standIn.serve(exchange);
      }
    });
    server.start();
    return standIn;
  }

  public String url() {
    return "http://localhost:" + _server.getAddress().getPort();
  }

  public File dataDir() {
    return _dataDir;
  }

  public void stop() {
    _server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 3) {
      System.err.println("Usage: WebApiStandIn <port> <accounts.csv> <data dir>");
      System.exit(2);
    }
    System.out.println(start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2])).url());
  }

  private static List<Account> readAccounts(File csv) throws IOException {
    List<Account> accounts = new ArrayList<>();
    List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i).trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      String[] values = line.split(",", -1);
      if (values.length != 5) {
        throw new IOException(csv + ":" + (i + 1) + ": expected email,password,organization,api_key,build_secret");
      }
      accounts.add(new Account(i + 1, values));
    }
    return accounts;
  }

  private void serve(HttpExchange exchange) throws IOException {
    try {
      send(exchange, 200, route(exchange));
    } catch (Refused e) {
      JSONObject error = new JSONObject();
      error.put("message", e.getMessage());
      JSONObject body = new JSONObject();
      body.put("error", error);
      send(exchange, e.status, body);
    } finally {
      exchange.close();
    }
  }

  private JSONAware route(HttpExchange exchange) throws IOException, Refused {
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getRawPath();
    Matcher matcher;
    if (method.equals("POST") && path.equals("/oauth/token")) {
      return signIn(readForm(exchange));
    } else if (method.equals("GET") && path.equals("/api/v3/users/me")) {
      return user(signedInEmail(exchange));
    } else if (method.equals("GET") && path.equals("/api/v3/organizations")) {
      return organizations(signedInEmail(exchange));
    } else if (method.equals("POST") && path.equals("/api/v3/platforms/android/code_mappings")) {
      return storeCodeMapping(exchange);
    } else if (method.equals("POST") && (matcher = RELEASE_PATH.matcher(path)).matches()) {
      return storeRelease(exchange, matcher.group(1), matcher.group(2), matcher.group(3));
    } else if (method.equals("POST") && (matcher = DISTRIBUTIONS_PATH.matcher(path)).matches()) {
      return storeDistribution(exchange, matcher.group(1));
    } else if (method.equals("POST") && (matcher = BUILD_EVENTS_PATH.matcher(path)).matches()) {
      return storeBuildEvent(exchange, matcher.group(1));
    }
    throw new Refused(404, "No such endpoint: " + method + " " + path);
  }

  //--- Sign-in, user and organizations ---------------------------------------

  private JSONObject signIn(Map<String, String> form) throws Refused {
    if (!"password".equals(form.get("grant_type"))) {
      throw new Refused(400, "Only grant_type=password is supported");
    }
    for (Account account : _accounts) {
      if (account.email.equals(form.get("username")) && account.password.equals(form.get("password"))) {
        String accessToken = randomHex();
        _tokens.put(accessToken, account.email);
        JSONObject token = new JSONObject();
        token.put("access_token", accessToken);
        token.put("refresh_token", randomHex());
        token.put("token_type", "bearer");
        token.put("expires_in", TOKEN_LIFETIME_SECONDS);
        return token;
      }
    }
    throw new Refused(401, "Invalid email or password");
  }

  /** The email of the request's bearer token, or null. */
  private String bearerEmail(HttpExchange exchange) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    return authorization == null || !authorization.startsWith("Bearer ")
        ? null : _tokens.get(authorization.substring("Bearer ".length()));
  }

  private String signedInEmail(HttpExchange exchange) throws Refused {
    String email = bearerEmail(exchange);
    if (email == null) {
      throw new Refused(401, "Not signed in");
    }
    return email;
  }

  /** The user of the email's first line; the name is the email's local part. */
  private JSONObject user(String email) {
    Account first = accountsOf(email).get(0);
    JSONObject identity = new JSONObject();
    identity.put("service", "email");
    identity.put("primary", true);
    identity.put("token", email);
    JSONArray identities = new JSONArray();
    identities.add(identity);
    JSONObject user = new JSONObject();
    user.put("id", String.valueOf(first.line));
    user.put("name", email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
    user.put("email", email);
    user.put("identities", identities);
    return user;
  }

  /** The organizations of the email's lines; apps counts the packages that sent their key. */
  private JSONArray organizations(String email) throws IOException {
    JSONArray organizations = new JSONArray();
    for (Account account : accountsOf(email)) {
      JSONObject appsCounts = new JSONObject();
      appsCounts.put("android", appPackages(account.apiKey).size());
      JSONObject organization = new JSONObject();
      organization.put("id", String.valueOf(account.line));
      organization.put("alias", account.organization.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
      organization.put("name", account.organization);
      organization.put("api_key", account.apiKey);
      organization.put("build_secret", account.buildSecret);
      organization.put("apps_counts", appsCounts);
      organizations.add(organization);
    }
    return organizations;
  }

  private List<Account> accountsOf(String email) {
    List<Account> accounts = new ArrayList<>();
    for (Account account : _accounts) {
      if (account.email.equals(email)) {
        accounts.add(account);
      }
    }
    return accounts;
  }

  private Set<String> appPackages(String apiKey) throws IOException {
    Set<String> packages = new HashSet<>();
    for (String area : new String[] {"releases", "build_events"}) {
      File[] apps = new File(_dataDir, area).listFiles();
      for (File app : apps == null ? new File[0] : apps) {
        if (holdsKey(app, apiKey)) {
          packages.add(app.getName());
        }
      }
    }
    return packages;
  }

  private static boolean holdsKey(File file, String apiKey) throws IOException {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        if (holdsKey(child, apiKey)) {
          return true;
        }
      }
      return false;
    }
    return file.getName().endsWith(".properties") && apiKey.equals(load(file).getProperty("api_key"));
  }

  //--- What apps send ---------------------------------------------------------

  /**
   * The account of the request's API key. A build secret, when sent, must be that organization's;
   * without one, a call that needs it must come from a signed-in member of the organization.
   */
  private Account appAccount(HttpExchange exchange, boolean needsSecretOrMember) throws Refused {
    String apiKey = exchange.getRequestHeaders().getFirst(API_KEY_HEADER);
    String buildSecret = exchange.getRequestHeaders().getFirst(BUILD_SECRET_HEADER);
    Account found = null;
    for (Account account : _accounts) {
      if (account.apiKey.equals(apiKey)) {
        found = account;
        if (buildSecret == null && needsSecretOrMember && account.email.equals(bearerEmail(exchange))) {
          return account;
        }
      }
    }
    if (found == null) {
      throw new Refused(401, "Unknown API key");
    } else if (buildSecret != null && !buildSecret.equals(found.buildSecret)) {
      throw new Refused(401, "Wrong build secret for this API key");
    } else if (buildSecret == null && needsSecretOrMember) {
      throw new Refused(403, "Needs the build secret or a signed-in member of the organization");
    }
    return found;
  }

  private JSONAware storeCodeMapping(HttpExchange exchange) throws IOException, Refused {
    List<FileItem> parts = readMultipart(exchange);
    Account account = appAccount(exchange, false);
    File dir = new File(_dataDir, "code_mappings/" + nextNumber(new File(_dataDir, "code_mappings"), ""));
    return storeParts(parts, account, dir);
  }

  private JSONAware storeDistribution(HttpExchange exchange, String packageName) throws IOException, Refused {
    List<FileItem> parts = readMultipart(exchange);
    Account account = appAccount(exchange, true);
    String instance = null;
    for (FileItem part : parts) {
      if (part.isFormField() && part.getFieldName().equals("instance_identifier")) {
        instance = part.getString("UTF-8");
      }
    }
    if (instance == null || !instance.matches("[\\w-][\\w.-]*")) {
      throw new Refused(400, "A distribution needs its instance_identifier");
    }
    return storeParts(parts, account, new File(_dataDir, "releases/" + packageName + "/" + instance + "/distribution"));
  }

  /** Writes the form fields and api_key to fields.properties and each file under its own name. */
  private static JSONAware storeParts(List<FileItem> parts, Account account, File dir) throws IOException {
    dir.mkdirs();
    Properties fields = new Properties();
    for (FileItem part : parts) {
      if (part.isFormField()) {
        fields.setProperty(part.getFieldName(), part.getString("UTF-8"));
      } else {
        File file = new File(dir, new File(part.getName()).getName());
        try (InputStream in = part.getInputStream()) {
          Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    fields.setProperty("api_key", account.apiKey);
    store(fields, new File(dir, "fields.properties"));
    return new JSONObject(fields);
  }

  private JSONAware storeRelease(HttpExchange exchange, String packageName, String instance, String kind)
      throws IOException, Refused {
    Object body = JSONValue.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    if (!(body instanceof JSONObject)) {
      throw new Refused(400, "The body must be a JSON object");
    }
    Account account = appAccount(exchange, true);
    Properties fields = new Properties();
    flatten("", (JSONObject) body, fields);
    fields.setProperty("api_key", account.apiKey);
    File dir = new File(_dataDir, "releases/" + packageName + "/" + instance);
    dir.mkdirs();
    String name = kind.equals("access") ? "access-" + nextNumber(dir, "access-") : kind;
    store(fields, new File(dir, name + ".properties"));
    return new JSONObject(fields);
  }

  private JSONAware storeBuildEvent(HttpExchange exchange, String packageName) throws IOException, Refused {
    Map<String, String> form = readForm(exchange);
    Account account = appAccount(exchange, false);
    if (form.get("build_id") == null) {
      throw new Refused(400, "A build event needs its build_id");
    }
    Properties fields = new Properties();
    fields.setProperty("build_id", form.get("build_id"));
    if (form.get("details") != null) {
      fields.setProperty("details", form.get("details"));
    }
    fields.setProperty("api_key", account.apiKey);
    File dir = new File(_dataDir, "build_events/" + packageName);
    dir.mkdirs();
    store(fields, new File(dir, nextNumber(dir, "") + ".properties"));
    return new JSONObject(fields);
  }

  /** Nested objects give dotted keys (release_notes.body); arrays give comma-separated values. */
  private static void flatten(String prefix, JSONObject json, Properties into) {
    for (Object key : json.keySet()) {
      Object value = json.get(key);
      if (value instanceof JSONObject) {
        flatten(prefix + key + ".", (JSONObject) value, into);
      } else if (value instanceof JSONArray) {
        StringBuilder joined = new StringBuilder();
        for (Object element : (JSONArray) value) {
          joined.append(joined.length() == 0 ? "" : ",").append(element);
        }
        into.setProperty(prefix + key, joined.toString());
      } else if (value != null) {
        into.setProperty(prefix + key, value.toString());
      }
    }
  }

  //--- Plumbing ---------------------------------------------------------------

  /** 1 more than the entries of dir whose names start with prefix. */
  private static int nextNumber(File dir, String prefix) {
    int count = 0;
    String[] names = dir.list();
    for (String name : names == null ? new String[0] : names) {
      count += name.startsWith(prefix) ? 1 : 0;
    }
    return count + 1;
  }

  private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
    Map<String, String> form = new LinkedHashMap<>();
    for (String pair : IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).split("&")) {
      if (!pair.isEmpty()) {
        int eq = pair.indexOf('=');
        form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return form;
  }

  private static List<FileItem> readMultipart(final HttpExchange exchange) throws Refused {
    try {
      // parseParameterMap, as parseRequest's other form needs the servlet API to compile.
      Map<String, List<FileItem>> fields = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new UploadContext() {
        @Override public String getCharacterEncoding() { return "UTF-8"; }
        @Override public String getContentType() { return exchange.getRequestHeaders().getFirst("Content-Type"); }
        @Override public int getContentLength() { return (int) contentLength(); }
        @Override public InputStream getInputStream() { return exchange.getRequestBody(); }
        @Override public long contentLength() {
          String length = exchange.getRequestHeaders().getFirst("Content-Length");
          return length == null ? -1 : Long.parseLong(length);
        }
      });
      List<FileItem> parts = new ArrayList<>();
      for (List<FileItem> items : fields.values()) {
        parts.addAll(items);
      }
      return parts;
    } catch (FileUploadException e) {
      throw new Refused(400, "Unreadable multipart body: " + e.getMessage());
    }
  }

  private static void send(HttpExchange exchange, int status, JSONAware json) throws IOException {
    byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, body.length);
    exchange.getResponseBody().write(body);
  }

  private static Properties load(File file) throws IOException {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
    }
    return properties;
  }

  private static void store(Properties properties, File file) throws IOException {
    try (OutputStream out = new FileOutputStream(file)) {
      properties.store(out, "Received by the web API stand-in");
    }
  }

  private String randomHex() {
    byte[] bytes = new byte[32];
    _random.nextBytes(bytes);
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
