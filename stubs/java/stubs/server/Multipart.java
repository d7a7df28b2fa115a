// Part of the replacement server: reads one part of a multipart/form-data upload, such as the
// "image" of a profile picture.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Multipart {

    private Multipart() {
    }

    static byte[] part(HttpExchange exchange, byte[] body, String name) throws ReplacementServer.HttpError {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new ReplacementServer.HttpError(400, "not a multipart upload");
        String delimiter = "--" + type.substring(at + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int next = text.indexOf(delimiter, start + delimiter.length());
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            String headers = text.substring(start, headersEnd);
            if (headers.contains("name=\"" + name + "\"")) {
                // The part's bytes end with the CRLF before the next delimiter.
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        throw new ReplacementServer.HttpError(400, "no part " + name);
    }
}
