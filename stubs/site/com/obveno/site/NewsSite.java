/*
 * Stub of the news site the app reads: a stand-in for the real site, served
 * over HTTP on 127.0.0.1. Every answer is computed from the request (path,
 * query, Host header) and from the data file stubs/site/sito.xml; the GIF
 * banner bytes come from stubs/site/banner.gif.
 *
 * Run alone: java -cp target/test-classes com.obveno.site.NewsSite 8080
 */
package com.obveno.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class NewsSite {

    static final Path DATA = Path.of("stubs/site/sito.xml");
    static final Path GIF = Path.of("stubs/site/banner.gif");
    static final String FEED = "/Mobile/Android/tcgetfeed.php";
    static final String[] HEADER_NAMES = {"Blog", "Altri1", "Altri2", "Altri3", "Altri4", "Altri5", "Altri6", "Altri7"};

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Element site;
    private final byte[] gif;

    private NewsSite(int port) throws Exception {
        site = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(DATA.toFile()).getDocumentElement();
        gif = Files.readAllBytes(GIF);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static NewsSite start(int port) {
        try {
            return new NewsSite(port);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the news site stub", e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int hits(String pathAndQuery) {
        AtomicInteger n = hits.get(pathAndQuery);
        return n == null ? 0 : n.get();
    }

    public static void main(String[] args) {
        NewsSite s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }

    // ---- request dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            hits.computeIfAbsent(rawQuery == null ? path : path + "?" + rawQuery, k -> new AtomicInteger()).incrementAndGet();
            Map<String, String> q = query(rawQuery);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
            String xml = null;
            switch (path) {
                case FEED -> xml = feed(base, q.getOrDefault("sezione", "0"));
                case "/Mobile/Android/tcgetart.php", "/Mobile/Android/getK2art.php" -> xml = article(base, q.get("articoloid"));
                case "/Mobile/Android/Campionato.php" -> xml = league(base, q.get("articoloid"));
                case "/Mobile/Android/tcgetbanner.php" -> xml = banners(base, q.get("deviceWidth"));
                case "/Mobile/Android/tcgetgallery.php" -> xml = galleries(base);
                case "/Mobile/Android/tcgetfoto.php" -> xml = photos(base, q.get("galleriaid"));
                case "/sponsor.php" -> {
                    Element b = byId(children(site, "banner"), q.get("id"));
                    if (b != null) {
                        send(ex, 200, "text/html; charset=UTF-8", ("<html><body><h1>" + esc(b.getAttribute("sponsor"))
                                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                default -> {
                    if (path.startsWith("/images/") && path.endsWith(".png")) {
                        send(ex, 200, "image/png", png(path));
                        return;
                    }
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    if (path.equals("/images/" + name) && name.endsWith(".gif")
                            && children(site, "banner").stream().anyMatch(b -> b.getAttribute("immagine").equals(name))) {
                        send(ex, 200, "image/gif", gif);
                        return;
                    }
                }
            }
            if (xml == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss><channel>\n"
                        + xml + "</channel></rss>\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- answers (null = 404) ----

    private String feed(String base, String k) {
        Element sec = section(k);
        if (sec == null) return null;
        StringBuilder out = new StringBuilder();
        if (!k.equals("0")) {
            out.append(tag("title", sec.getAttribute("titolo")));
            for (Element a : children(sec, "articolo")) out.append(feedItem(base, sec, a));
            return out.toString();
        }
        // home feed: site title, counts and headers of the further sections, then every story in section order
        List<Element> all = new ArrayList<>();
        StringBuilder counts = new StringBuilder(), titles = new StringBuilder(), links = new StringBuilder();
        for (int i = 0; i <= 8; i++) {
            Element s = section("" + i);
            List<Element> stories = s == null ? List.of() : children(s, "articolo");
            all.addAll(stories);
            if (i == 0) continue;
            String name = HEADER_NAMES[i - 1];
            counts.append(tag("MaxItem" + name, "" + stories.size()));
            if (s == null) continue;
            titles.append(tag("Item" + name + "Titolo", s.getAttribute("titolo")));
            links.append(tag("Item" + name + "Link", base + FEED.substring(1) + "?sezione=" + i));
        }
        out.append(tag("title", site.getAttribute("titolo"))).append(tag("MaxItemTotali", "" + all.size()))
                .append(tag("MaxItemJoomla", "" + children(sec, "articolo").size()))
                .append(counts).append(titles).append(links);
        for (Element a : all) out.append(feedItem(base, (Element) a.getParentNode(), a));
        return out.toString();
    }

    private String feedItem(String base, Element sec, Element a) {
        return "<item>\n" + common(base, sec, a, true) + "</item>\n";
    }

    private String article(String base, String id) {
        Element a = null;
        for (Element s : children(site, "sezione")) a = a != null ? a : byId(children(s, "articolo"), id);
        for (Element p : children(site, "pagine")) a = a != null ? a : byId(children(p, "articolo"), id);
        if (a == null) return null;
        Element group = (Element) a.getParentNode();
        List<Element> order = group.getTagName().equals("sezione") ? children(group, "articolo") : List.of(a);
        int i = order.indexOf(a);
        return "<item>\n" + common(base, group, a, false)
                + tag("next_article", i + 1 < order.size() ? order.get(i + 1).getAttribute("id") : "-")
                + tag("prev_article", i > 0 ? order.get(i - 1).getAttribute("id") : "-")
                + tag("articolo", text(a, "testo")) + "</item>\n";
    }

    /** Elements shared by feed items and articles (feed items also carry the slider image). */
    private String common(String base, Element group, Element a, boolean slider) {
        String link = base + "articolo.php?id=" + a.getAttribute("id");
        boolean inFeed = group.getTagName().equals("sezione");
        return tag("title", text(a, "titolo")) + tag("link", link) + tag("description", text(a, "descrizione"))
                + tag("category", group.getAttribute(inFeed ? "titolo" : "categoria"))
                + tag("pubDate", a.getAttribute("data")) + tag("guid", link)
                + tag("image_src", image(base, a.getAttribute("immagine")))
                + tag("image_thumb_src", image(base, a.getAttribute("thumb")))
                + (slider ? tag("image_slider_src", image(base, a.getAttribute("slider"))) : "")
                + tag("article_type", a.getAttribute("tipo")) + tag("article_id", a.getAttribute("id"))
                + tag("section", inFeed ? group.getAttribute("indice") : "");
    }

    private String league(String base, String id) {
        Element c = byId(children(site, "campionato"), id);
        if (c == null) return null;
        List<Element> teams = new ArrayList<>(children(c, "squadra"));
        teams.sort(Comparator.comparingInt((Element t) -> Integer.parseInt(t.getAttribute("punti"))).reversed());
        StringBuilder table = new StringBuilder("<table><tr><th>Pos</th><th>Squadra</th><th>Punti</th></tr>");
        for (int i = 0; i < teams.size(); i++) {
            table.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(teams.get(i).getAttribute("nome")))
                    .append("</td><td>").append(teams.get(i).getAttribute("punti")).append("</td></tr>");
        }
        table.append("</table>");
        String link = base + "articolo.php?id=" + id;
        return "<item>\n" + tag("title", c.getAttribute("titolo")) + tag("link", link)
                + tag("description", "Classifica " + c.getAttribute("titolo")) + tag("category", c.getAttribute("titolo"))
                + tag("pubDate", c.getAttribute("data")) + tag("guid", link)
                + tag("image_src", image(base, c.getAttribute("immagine"))) + tag("image_thumb_src", "")
                + tag("article_type", "J") + tag("article_id", id) + tag("section", "")
                + tag("next_article", "-") + tag("prev_article", "-") + tag("articolo", table.toString()) + "</item>\n";
    }

    private String banners(String base, String deviceWidth) {
        StringBuilder out = new StringBuilder();
        for (Element b : children(site, "banner")) {
            int w = Integer.parseInt(b.getAttribute("larghezza"));
            int h = Integer.parseInt(b.getAttribute("altezza"));
            if (deviceWidth != null && deviceWidth.matches("\\d+") && w > 0) {
                int dw = Integer.parseInt(deviceWidth);
                h = Math.round((float) h * dw / w);
                w = dw;
            }
            String src = image(base, b.getAttribute("immagine"));
            out.append("<item>\n").append(tag("Banner_SRC", src)).append(tag("HBanner_SRC", src)).append(tag("VBanner_SRC", src))
                    .append(tag("Banner_URL", base + "sponsor.php?id=" + b.getAttribute("id")))
                    .append(tag("Banner_DUR", b.getAttribute("durata")))
                    .append(tag("Banner_Width", "" + w)).append(tag("Banner_Height", "" + h)).append("</item>\n");
        }
        return out.toString();
    }

    private String galleries(String base) {
        StringBuilder out = new StringBuilder();
        for (Element g : children(site, "galleria")) {
            out.append("<item>\n").append(tag("title", g.getAttribute("titolo")))
                    .append(tag("link", base + "Mobile/Android/tcgetfoto.php?galleriaid=" + g.getAttribute("id")))
                    .append(tag("pubDate", g.getAttribute("data"))).append(tag("description", g.getAttribute("descrizione")))
                    .append("</item>\n");
        }
        return out.toString();
    }

    private String photos(String base, String id) {
        Element g = byId(children(site, "galleria"), id);
        if (g == null) return null;
        StringBuilder out = new StringBuilder();
        List<Element> photos = children(g, "foto");
        for (int m = 1; m <= photos.size(); m++) {
            out.append("<item>\n").append(tag("title", photos.get(m - 1).getAttribute("didascalia")))
                    .append(tag("link", base + "images/foto_" + id + "_" + m + ".png"))
                    .append(tag("pubDate", g.getAttribute("data"))).append("</item>\n");
        }
        return out.toString();
    }

    // ---- helpers ----

    private Element section(String index) {
        for (Element s : children(site, "sezione")) if (s.getAttribute("indice").equals(index)) return s;
        return null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element e && e.getTagName().equals(name)) out.add(e);
        }
        return out;
    }

    private static Element byId(List<Element> elements, String id) {
        for (Element e : elements) if (e.getAttribute("id").equals(id)) return e;
        return null;
    }

    private static String text(Element parent, String name) {
        List<Element> c = children(parent, name);
        return c.isEmpty() ? "" : c.get(0).getTextContent().trim();
    }

    private static String image(String base, String name) {
        return name.isEmpty() ? "" : base + "images/" + name;
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value) + "</" + name + ">\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A plain picture of one colour, its hue from the number in its name: neighbouring pictures differ. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(Long.parseLong("0" + path.replaceAll("\\D", "")) * 0.618f % 1, 0.6f, 0.65f));
        g.fillRect(0, 0, 64, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
