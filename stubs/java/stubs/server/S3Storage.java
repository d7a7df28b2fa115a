// Part of the replacement server: the S3 bucket that step photos are uploaded to. The AWS client
// checks the answer's "ETag" header by its exact name, which the JDK's HTTP server cannot send, so
// this small HTTP/1.1 listener takes path-style uploads, PUT /<bucket>/<key>, on a port of its own.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

/**
 * Takes path-style PUT uploads on a loopback port, one daemon thread per connection, and stores
 * each body in the shared map under the key after the bucket segment, replying with the quoted hex
 * MD5 ETag that S3 gives single-part uploads.
 */
final class S3Storage implements Runnable {

    private final ServerSocket mSocket;
    private final Map<String, byte[]> mObjects;

    S3Storage(int port, Map<String, byte[]> objects) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mObjects = objects;
        Thread thread = new Thread(this, "s3-storage");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (!mSocket.isClosed()) {
            try {
                final Socket client = mSocket.accept();
                Thread connection = new Thread(() -> serve(client), "s3-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            for (String requestLine; (requestLine = line(in)) != null && !requestLine.isEmpty(); ) {
                int length = 0;
                boolean expectContinue = false;
                for (String header; !(header = line(in)).isEmpty(); ) {
                    String name = header.substring(0, header.indexOf(':')).trim().toLowerCase(Locale.ROOT);
                    String value = header.substring(header.indexOf(':') + 1).trim();
                    if (name.equals("content-length")) length = Integer.parseInt(value);
                    if (name.equals("expect")) expectContinue = value.equalsIgnoreCase("100-continue");
                }
                String[] parts = requestLine.split(" ");
                // Other methods get 405 here, unlike S3, which serves GET, HEAD and DELETE.
                if (!parts[0].equals("PUT")) {
                    out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    continue;
                }
                if (expectContinue) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                byte[] body = new byte[length];
                for (int read = 0; read < length; ) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) return;
                    read += n;
                }
                String path = parts[1].contains("?") ? parts[1].substring(0, parts[1].indexOf('?')) : parts[1];
                synchronized (mObjects) {
                    // The bucket name is dropped, so all buckets share one key space, unlike S3.
                    mObjects.put(path.substring(path.indexOf('/', 1) + 1), body);
                }
                out.write(("HTTP/1.1 200 OK\r\nETag: \"" + md5(body) + "\"\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return line.size() == 0 ? null : line.toString("US-ASCII");
            if (c != '\r') line.write(c);
        }
        return line.toString("US-ASCII");
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
