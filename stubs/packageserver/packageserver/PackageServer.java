// Stand-in for the museum's content server, which cannot be had here: a small working replacement
// on 127.0.0.1 that serves the package list /packages.json (a PackageDescriptionList) and each
// package as /<package_unique_id>.zip, zipped on the fly from the folder of that name, and the files
// of a package folder as /<package_unique_id>/<file> (summary images).
//
// The list is packages/packages.json with two placeholders: "${base}" becomes
// http://127.0.0.1:<port>, and "${size:<package_unique_id>}" (quotes included) the zip's size.
//
// Start: java PackageServer.java [port [packages folder]], or the system properties
// packageserver.port (default 8765) and packageserver.root (default stubs/packageserver/packages).
package packageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PackageServer {

    public static final int DEFAULT_PORT = 8765;

    private static final Pattern SIZE = Pattern.compile("\"\\$\\{size:([^}]+)\\}\"");

    private PackageServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("packageserver.port", DEFAULT_PORT);
        File root = new File(args.length > 1 ? args[1] : System.getProperty("packageserver.root", "stubs/packageserver/packages"));
        HttpServer server = start(port, root);
        System.out.println("Package server: http://127.0.0.1:" + server.getAddress().getPort() + "/packages.json from " + root.getAbsolutePath());
    }

    /**
     * Starts serving the packages of root on 127.0.0.1; port 0 takes a free port. Stop it with
     * HttpServer.stop.
     */
    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, root, server.getAddress().getPort());
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File root, int port) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/packages.json")) {
            body = packageList(root, port).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (path.endsWith(".zip") && packageFolder(root, path.substring(1, path.length() - 4)) != null) {
            body = zip(packageFolder(root, path.substring(1, path.length() - 4)));
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
        } else if (packageFile(root, path) != null) {
            body = Files.readAllBytes(packageFile(root, path).toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String packageList(File root, int port) throws IOException {
        String list = new String(Files.readAllBytes(new File(root, "packages.json").toPath()), StandardCharsets.UTF_8)
                .replace("${base}", "http://127.0.0.1:" + port);
        Matcher matcher = SIZE.matcher(list);
        StringBuffer sized = new StringBuffer();
        while (matcher.find()) {
            File folder = packageFolder(root, matcher.group(1));
            matcher.appendReplacement(sized, String.valueOf(folder != null ? zip(folder).length : 0));
        }
        return matcher.appendTail(sized).toString();
    }

    /** The package folder named id directly under root, or null. */
    private static File packageFolder(File root, String id) throws IOException {
        File folder = new File(root, id);
        return folder.isDirectory() && folder.getCanonicalFile().getParentFile().equals(root.getCanonicalFile()) ? folder : null;
    }

    /** The file a path /<package_unique_id>/<name> names inside a package folder, or null. */
    private static File packageFile(File root, String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator)
                && file.getParentFile().getParentFile().equals(root.getCanonicalFile()) ? file : null;
    }

    /** The folder's files zipped, their paths relative to the folder, in name order. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addFiles(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addFiles(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
