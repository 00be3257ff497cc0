// Stand-in for the firmware server (not to be had here): the files of a folder served over HTTP
// on 127.0.0.1 by the JDK's own server, as P2PDev names them: <root>/<model>/version.txt (first
// line: the newest version), <root>/<model>/<version>.bin (the image) and <version>.md5 (its MD5
// in hex first). Whatever is not there, such as an unknown model, is a 404. writeFirmware makes
// those files, as the tests do.
// API: new FirmwareServer(root); int port = start(); P2PDev.setFirmwareServerUrl(url()); stop();
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

public class FirmwareServer {
    private final File root;
    private HttpServer server;

    public FirmwareServer(File root) {
        this.root = root;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The base URL, for P2PDev.setFirmwareServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Writes the version file, an image of size bytes whose first line names the version (as the
     * stand-in camera reads it) and the image's MD5 for a model. Returns the image.
     */
    public static File writeFirmware(File root, String model, String version, int size) throws Exception {
        File folder = new File(root, model);
        folder.mkdirs();
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        byte[] head = (version + "\n").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, Math.min(head.length, size));
        File bin = new File(folder, version + ".bin");
        Files.write(bin.toPath(), image);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(image))
            md5.append(String.format("%02x", b & 255));
        Files.write(new File(folder, version + ".md5").toPath(), (md5 + "  " + bin.getName() + "\n").getBytes());
        Files.write(new File(folder, "version.txt").toPath(), (version + "\n").getBytes());
        return bin;
    }
}
