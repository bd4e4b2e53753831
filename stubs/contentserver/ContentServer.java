package contentserver;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Replacement for the maker's content server, which can't be had. It serves the files under a
 * content folder (stubs/contentserver/content: the config JSONs and a few placeholder items of each
 * kind) over HTTPS by path, whatever the host, and answers 404 for anything else. It listens on
 * the loopback as an HTTPS proxy that tunnels every CONNECT to itself, so the app's fixed
 * https://*.example addresses reach it once the run sets https.proxyHost/https.proxyPort to it and
 * trusts its certificate (javax.net.ssl.trustStore); no address in the code changes.
 *
 * <p>On its own: {@code java contentserver.ContentServer <content folder> <port> <trust store>}
 * writes the trust store (PKCS12, password "changeit") and serves until killed.
 */
public final class ContentServer implements Closeable {
    private final File root;
    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final HeldCertificate certificate;

    public ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        certificate = new HeldCertificate.Builder().addSubjectAlternativeName("*.example").build();
        tls = new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Writes a trust store that holds this server's certificate. */
    public void writeTrustStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("content-server", certificate.certificate());
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
    }

    /** Points this process's HTTPS at the server, as the -D settings of a run would. */
    public void useInThisProcess(File trustStore) throws Exception {
        writeTrustStore(trustStore);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        // The platform reads the trust store once, at its first HTTPS connection (Glide's loads).
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "content-server");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket raw) {
        try (Socket socket = raw) {
            String connect = readHead(socket.getInputStream());
            if (connect == null || !connect.startsWith("CONNECT ")) return;
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket ssl = (SSLSocket) tls.createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), false);
            ssl.setUseClientMode(false);
            InputStream in = ssl.getInputStream();
            OutputStream out = ssl.getOutputStream();
            for (String request; (request = readHead(in)) != null; ) {
                String[] parts = request.split(" ");
                byte[] body = parts.length > 1 ? file(parts[1]) : null;
                String status = body != null ? "200 OK" : "404 Not Found";
                if (body == null) body = "not found".getBytes(StandardCharsets.US_ASCII);
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Reads a request line and its headers; returns the request line, or null at the end. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            head.append((char) c);
            if (head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
                return head.substring(0, head.indexOf("\r\n"));
            }
        }
        return null;
    }

    /** The bytes of the file at a request path under the content folder, or null. */
    private byte[] file(String target) {
        try {
            File file = new File(root, URI.create(target).getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) return null;
            return Files.readAllBytes(file.toPath());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
        server.writeTrustStore(new File(args[2]));
        System.out.println("content server on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
