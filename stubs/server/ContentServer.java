// Stand-in for the app's content servers (cdn.example, cdn.dl.example, updates.example): the theme
// config, skin details with their backgrounds and resource zip, theme previews, gift icons, the
// update manifest and the dictionary. It serves the files under stubs/content/<host>/<path> by the
// request's Host header and path, over HTTP (port 80) and HTTPS (port 443), on 127.0.0.1 only, in
// a JVM of its own (Robolectric's Conscrypt provider breaks the JDK's TLS server in the tests' JVM).
// Settings, not code, point the app at it (surefire's argLine in pom.xml): -Djdk.net.hosts.file
// names stubs/server/hosts, which maps the hosts to 127.0.0.1, and -Djavax.net.ssl.trustStore names
// the trust store that keys() fills with the server's certificate, made by keytool (SAN dns names of
// the hosts in that file). The build calls keys() before the tests; tests that fetch start() and
// stop() the server; the start command runs it for its whole run.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {

    private static final String PASSWORD = "changeit";
    private static final String ALIAS = "content-server";
    private static final String READY = "ContentServer: serving";

    /** The server's process, while start() has it running. */
    private static Process process;
    /** "host/path" of each file served since start(), in order. */
    private static final List<String> served = new CopyOnWriteArrayList<String>();

    private ContentServer() {
    }

    /**
     * "keys" makes the key and trust stores; "child" serves until its input closes (the JVM that
     * started it is gone); no argument serves until the process is killed.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "keys".equals(args[0])) {
            keys();
            return;
        }
        serve();
        if (args.length > 0 && "child".equals(args[0])) {
            while (System.in.read() != -1) {
            }
            System.exit(0);
        }
    }

    /**
     * Makes the server's key store (beside the trust store) and the trust store that holds its
     * certificate, unless the trust store exists: a JVM reads its trust store once, so the
     * certificate must not change while tests run.
     */
    public static synchronized void keys() throws Exception {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore"));
        File keyStore = keyStore();
        if (trustStore.isFile() && keyStore.isFile()) {
            return;
        }
        trustStore.getParentFile().mkdirs();
        trustStore.delete();
        keyStore.delete();
        StringBuilder san = new StringBuilder();
        for (String host : hosts()) {
            san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        File cert = new File(keyStore.getParentFile(), ALIAS + ".cer");
        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + hosts().get(0), "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", ALIAS, "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
        cert.delete();
    }

    /**
     * Runs the server in a JVM of its own and returns once it serves; each file it serves is added
     * to served().
     */
    public static synchronized void start() throws Exception {
        if (process != null) {
            return;
        }
        keys();
        String classes = ContentServer.class.getResource("ContentServer.class").getPath()
                .replaceAll("/server/ContentServer\\.class$", "");
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-cp", classes, ContentServer.class.getName(), "child")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).start();
        served.clear();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith(READY)) {
            System.out.println(line);
        }
        if (line == null) {
            stop();
            throw new IOException("ContentServer did not start");
        }
        System.out.println(line);
        new Thread("ContentServer output") {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = out.readLine()) != null) {
                        if (line.startsWith("GET ")) {
                            served.add(line.substring(4));
                        }
                    }
                } catch (IOException e) {
                    // the server has stopped
                }
            }
        }.start();
    }

    /** Stops the server's process, which frees its ports. */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /** "host/path" of each file served since start(), e.g. "cdn.example/themes/a.json". */
    public static List<String> served() {
        return served;
    }

    /**
     * Binds ports 80 and 443 of 127.0.0.1 and serves stubs/content. While another run holds the
     * ports, it waits for them up to a minute.
     */
    private static void serve() throws Exception {
        keys();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        File root = new File(System.getProperty("user.dir"), "stubs/content");
        HttpHandler handler = new FileHandler(root);
        HttpServer http = null;
        HttpsServer https = null;
        long deadline = System.currentTimeMillis() + 60000L;
        while (https == null) {
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                    http = null;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500L);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.start();
        https.start();
        System.out.println(READY + " " + root + " on 127.0.0.1 ports 80 and 443");
    }

    private static File keyStore() {
        return new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), ALIAS + ".p12");
    }

    /** The names of the hosts file, except localhost. */
    private static List<String> hosts() throws IOException {
        List<String> hosts = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file")).toPath())) {
            String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < fields.length; i++) {
                if (!"localhost".equals(fields[i])) {
                    hosts.add(fields[i]);
                }
            }
        }
        return hosts;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output));
        }
    }

    /** Answers GET with the file stubs/content/<host>/<path>, or 404. */
    private static final class FileHandler implements HttpHandler {

        private final File root;

        FileHandler(File root) {
            this.root = root;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            File file = new File(new File(root, host), path);
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (found) {
                System.out.println("GET " + host + path);
            }
            exchange.getResponseHeaders().set("Content-Type", found ? type(path) : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private static String type(String path) {
            if (path.endsWith(".json")) {
                return "application/json";
            } else if (path.endsWith(".png")) {
                return "image/png";
            } else if (path.endsWith(".gif")) {
                return "image/gif";
            } else if (path.endsWith(".zip")) {
                return "application/zip";
            }
            return "application/octet-stream";
        }
    }
}
