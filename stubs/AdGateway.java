// STAND-IN for the ad gateway that serves the wrapper's start and exit pages. The real gateway is
// an ad service and is not rebuilt: this plain stand-in serves a few fixed pages on this machine
// so that the Browser can be run and tested. Run it as: java stubs/AdGateway.java PORT
//
// Every request comes to the same address; the page asked for is in the Url header. Pages:
//   /start   image page (a blank placeholder PNG) with a Play link (target _app) and a More link
//   /page    text page with a link and a form (GET; /page?method=post sends it by POST)
//   /answer  text page listing the form fields received, decoded
//   /exit    image page with an Exit link (target _app)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdGateway {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AdGateway::handle);
        server.start();
        System.out.println("ad gateway stand-in on port " + args[0]);
    }

    static void handle(HttpExchange exchange) {
        try {
            String url = exchange.getRequestHeaders().getFirst("Url");
            System.out.println(exchange.getRequestMethod() + " " + url);
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                System.out.println("  " + header.getKey() + ": " + header.getValue());
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = url == null ? "" : url.replaceFirst("\\?.*", "");
            String query = url != null && url.contains("?") ? url.substring(url.indexOf('?') + 1) : "";
            var headers = exchange.getResponseHeaders();

            switch (path) {
                case "/start" -> {
                    link(headers, 0, "More offers", "/page", null, 2);
                    link(headers, 1, "Play", "/play", "_app", 1);
                    image(exchange, "Welcome");
                }
                case "/exit" -> {
                    link(headers, 0, "Exit", "/quit", "_app", 1);
                    link(headers, 1, "More offers", "/page", null, 2);
                    image(exchange, "Goodbye");
                }
                case "/page" -> {
                    boolean post = query.contains("method=post");
                    link(headers, 0, post ? "Send by GET" : "Send by POST", post ? "/page" : "/page?method=post", null, 1);
                    headers.add("Action", "/answer");
                    headers.add("Method", post ? "post" : "get");
                    headers.add("Field0", "name");
                    headers.add("Label0", "Name");
                    headers.add("Value0", "Fairy");
                    headers.add("Field1", "wish");
                    headers.add("Label1", "Wish");
                    headers.add("Value1", "a wish & more = 100%");
                    text(exchange, "Offers", "Tell us your wish (form sent by " + (post ? "POST" : "GET") + ").");
                }
                case "/answer" -> {
                    StringBuilder answer = new StringBuilder("Received by " + exchange.getRequestMethod() + ":");
                    String fields = exchange.getRequestMethod().equals("POST") ? body : query;
                    for (String pair : fields.split("&")) {
                        String[] nameValue = pair.split("=", 2);
                        answer.append('\n').append(decode(nameValue[0])).append(" = ")
                              .append(nameValue.length > 1 ? decode(nameValue[1]) : "");
                    }
                    link(headers, 0, "Back", "/page", null, 1);
                    text(exchange, "Answer", answer.toString());
                }
                default -> exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void link(com.sun.net.httpserver.Headers headers, int i, String text, String uri, String target, int priority) {
        headers.add("Text" + i, text);
        headers.add("Uri" + i, uri);
        headers.add("Priority" + i, String.valueOf(priority));
        if (target != null) headers.add("Target" + i, target);
    }

    static void text(HttpExchange exchange, String title, String text) throws Exception {
        exchange.getResponseHeaders().add("Title", title);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        send(exchange, text.getBytes(StandardCharsets.UTF_8));
    }

    static void image(HttpExchange exchange, String title) throws Exception {
        BufferedImage image = new BufferedImage(176, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 176; x++) image.setRGB(x, y, 0xF0A030);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Title", title);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        send(exchange, png.toByteArray());
    }

    static void send(HttpExchange exchange, byte[] body) throws Exception {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
