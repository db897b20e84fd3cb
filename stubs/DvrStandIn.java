// Stand-in for one DVR's web interface on port 81, a device that is not rebuilt here. Run with the
// JDK alone:
//   java stubs/DvrStandIn.java <address> <user> <password> <plug> <bad> [<channels without video> [<channels>]]
// for example "java stubs/DvrStandIn.java 127.0.0.2 admin pw2 1 0 0,2". A request whose Basic
// header does not carry that user and password gets 401, a second later. It serves the disk port
// info as one line ending in Plug=<plug> and one ending in Bad=<bad>, and for
// /cgi-bin/snapshot.cgi (channel 0), ?channel=1 and ?channel=2 a JPEG frame that it draws: a
// channel listed as without video shows NO VIDEO in large capitals inside the region that
// image2text reads, the others a plain frame. A channel at or past <channels> (3 unless given)
// gets 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

public class DvrStandIn {
    public static void main(String[] args) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
        String portInfo = "disk[0].Plug=" + args[3] + "\ndisk[0].Bad=" + args[4] + "\n";
        List<String> noVideo = Arrays.asList(args.length > 5 ? args[5].split(",") : new String[0]);
        int channels = args.length > 6 ? Integer.parseInt(args[6]) : 3;
        HttpServer server = HttpServer.create(new InetSocketAddress(args[0], 81), 0);
        server.createContext("/cgi-bin/", exchange -> {
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"DVR\"");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                reply(exchange, 401, new byte[0]);
            } else if (exchange.getRequestURI().getPath().equals("/cgi-bin/storageDevice.cgi")) {
                reply(exchange, 200, portInfo.getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestURI().getPath().equals("/cgi-bin/snapshot.cgi")) {
                String query = exchange.getRequestURI().getQuery();
                String channel = query == null ? "0" : query.substring(query.indexOf('=') + 1);
                if (Integer.parseInt(channel) < channels) {
                    reply(exchange, 200, frame(noVideo.contains(channel)));
                } else {
                    reply(exchange, 404, new byte[0]);
                }
            } else {
                reply(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("DVR stand-in on " + args[0] + ":81");
    }

    // Draws a 704 by 576 frame; without video it carries NO VIDEO inside x 180 to 529, y 250 to 349.
    static byte[] frame(boolean noVideo) throws IOException {
        BufferedImage image = new BufferedImage(704, 576, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(noVideo ? Color.BLUE : Color.GRAY);
        g.fillRect(0, 0, 704, 576);
        if (noVideo) {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
            g.drawString("NO VIDEO", 200, 320);
        }
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
