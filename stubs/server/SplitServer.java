package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.wltea.analyzer.core.IKSegmenter;
import org.wltea.analyzer.core.Lexeme;

/**
 * Stand-in for the cloud word-splitting server, which cannot be had here. It answers a POST of
 * UTF-8 text with the words that the IK analyzer finds in it, one word a line, on this machine's
 * loopback address only. Start: mvn -q compile exec:java -Dexec.mainClass=server.SplitServer
 * (-Dexec.args=PORT for another port than 8086).
 */
public class SplitServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path and request method gets the same handling, not only POST, and each request
        // builds its own segmenter with the smart flag set.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                IKSegmenter segmenter = new IKSegmenter(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), true);
                StringBuilder answer = new StringBuilder();
                for (Lexeme word = segmenter.next(); word != null; word = segmenter.next()) {
                    answer.append(word.getLexemeText()).append('\n');
                }
                byte[] body = answer.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        start(port);
        System.out.println("Word-splitting stand-in listening on http://localhost:" + port + "/");
    }
}
