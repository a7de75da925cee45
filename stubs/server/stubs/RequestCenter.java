/*
 * Stand-in for the app's request center: the PHP scripts /requestcenter/<name>.php on
 * app-server.example, app-backend.example, app.example and tracker.example (users, friend
 * links, messages), as the app's callers use them. Every answer is one line,
 * computed from the request and the state; the state starts from stubs/users.txt.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RequestCenter implements HttpHandler {

    private record User(int id, String login, String password, String name, String since) {}

    private static final class Link {
        int from, to;
        String status, requested, accepted;   // status: request or ami ("run" is computed)
    }

    private static final class Msg {
        int id, from, to;
        String date, text;
        boolean read;
    }

    private static final Pattern PATH = Pattern.compile("/requestcenter/(\\w+)\\.php");

    private final Path dataFile;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Set<Integer> running = new HashSet<>();
    private int nextMsgId;

    RequestCenter(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
    }

    /** Loads users, seed links and seed messages from the data file. */
    private void load() throws IOException {
        nextMsgId = 1;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            switch (f[0]) {
                case "user" -> users.put(id(f[1]), new User(id(f[1]), f[2], f[3], f[4], f[5]));
                case "link" -> addLink(id(f[1]), id(f[2]), f[3], f[4], f[5]);
                case "msg" -> addMsg(id(f[1]), id(f[2]), f[3], f[5]).read = f[4].equals("1");
                default -> throw new IOException("bad line in " + dataFile + ": " + line);
            }
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Matcher m = PATH.matcher(ex.getRequestURI().getPath());
        if (!m.matches()) {
            send(ex, 404, "not found");
            return;
        }
        // Form fields, URL-decoded. GpsTrack sends its values (ids, "yyyy-MM-dd HH:mm:ss"
        // dates, start/stop) unencoded; they hold no '+' or '%', so decoding them changes nothing.
        Map<String, String> dec = new HashMap<>();
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), dec);
        parseForm(ex.getRequestURI().getRawQuery(), dec);

        User me = authenticate(dec);
        String answer = me == null ? "0"
                : answer(m.group(1), me, dec.getOrDefault("values", ""), dec.getOrDefault("search", ""));
        if (answer == null) send(ex, 404, "unknown request " + m.group(1));
        else send(ex, 200, answer);
    }

    private String answer(String request, User me, String values, String search) {
        String[] f = values.split(";", -1);
        switch (request) {
            case "request_log":
                return "1_!!_" + me.id() + "_!!_" + me.name();

            case "request_searchuser": {             // search = part of a login or a name
                String q = search.trim().toLowerCase();
                List<String> out = new ArrayList<>();
                for (User u : users.values())
                    if (u.id() != me.id() && (u.login().toLowerCase().contains(q) || u.name().toLowerCase().contains(q)))
                        out.add(u.id() + ";" + u.login() + ";" + u.name() + ";" + u.since());
                return list(out);
            }
            case "request_insertamis": {             // values = toId;request;date;0;toName
                int to = id(f[0]);
                if (to == me.id() || !users.containsKey(to)) return "2";
                if (linkBetween(me.id(), to) != null) return "3";
                addLink(me.id(), to, "request", date(f, 2), "0");
                return "1";
            }
            case "request_searchamis":
            case "request_searchmsgamis": {          // the caller's links; msgamis: friends only
                List<String> out = new ArrayList<>();
                for (Link l : links)
                    if ((l.from == me.id() || l.to == me.id())
                            && (request.equals("request_searchamis") || !l.status.equals("request")))
                        out.add(l.from + ";" + l.to + ";" + status(l) + ";" + l.requested + ";" + l.accepted + ";"
                                + users.get(l.from).name() + ";" + users.get(l.to).name() + ";" + me.name());
                return list(out);
            }
            case "request_acceptamis": {             // values = fromId;toId;date, only the invitee accepts
                Link l = link(id(f[0]), f.length > 1 ? id(f[1]) : -1);
                if (l == null || l.to != me.id() || !l.status.equals("request")) return "2";
                l.status = "ami";
                l.accepted = date(f, 2);
                return "1";
            }
            case "request_rejectamis": {             // values = fromId;toId: refuse, remove or cancel
                Link l = link(id(f[0]), f.length > 1 ? id(f[1]) : -1);
                if (l == null || (l.from != me.id() && l.to != me.id())) return "2";
                links.remove(l);
                return "1";
            }
            case "request_insertmsg": {              // values = id;text;date;name  (text may hold ';')
                if (f.length < 4) return "2";
                int to = id(f[0]);                   // the recipient: one of the caller's friends
                Link l = linkBetween(me.id(), to);
                if (l == null || l.status.equals("request")) return "2";
                String text = String.join(";", List.of(f).subList(1, f.length - 2));
                addMsg(me.id(), to, date(f, f.length - 2), text);
                return "1";
            }
            case "request_getmsgrun": {              // values = run start; oldest unread message
                for (Msg g : msgs)
                    if (g.to == me.id() && !g.read)
                        return "1_!!_" + g.text + ";" + users.get(g.from).name() + ";" + g.id + ";";
                return "0";
            }
            case "request_updatemsgrun": {           // values = message id
                for (Msg g : msgs)
                    if (g.id == id(values) && g.to == me.id()) {
                        g.read = true;
                        return "1";
                    }
                return "2";
            }
            case "request_iurun": {                  // values = date;start or date;stop
                String what = f[f.length - 1].trim();
                if (what.equals("start")) running.add(me.id());
                else if (what.equals("stop")) running.remove(me.id());
                else return "2";
                return "1";
            }
            case "request_searchmsg": {              // search = friend id (sent with a trailing space)
                int friend = id(search);
                List<String> out = new ArrayList<>();
                for (Msg g : msgs)
                    if ((g.from == me.id() && g.to == friend) || (g.from == friend && g.to == me.id()))
                        out.add(g.date + ";" + users.get(g.from).name() + ";" + g.text);
                return list(out);
            }
            default:
                return null;
        }
    }

    /** A friend link is shown as "run" while either of the two is running. */
    private String status(Link l) {
        if (l.status.equals("request")) return "request";
        return running.contains(l.from) || running.contains(l.to) ? "run" : "ami";
    }

    private User authenticate(Map<String, String> dec) {
        for (User u : users.values())
            if (u.login().equals(dec.get("login")) && u.password().equals(dec.get("motdepasse"))) return u;
        return null;
    }

    private void addLink(int from, int to, String status, String requested, String accepted) {
        Link l = new Link();
        l.from = from; l.to = to; l.status = status; l.requested = requested; l.accepted = accepted;
        links.add(l);
    }

    private Msg addMsg(int from, int to, String date, String text) {
        Msg g = new Msg();
        g.id = nextMsgId++; g.from = from; g.to = to; g.date = date;
        // answers are ';' and "_!!_" separated single lines: keep the text from breaking them
        g.text = text.replace("_!!_", " ").replace(';', ',').replaceAll("[\r\n]+", " ");
        msgs.add(g);
        return g;
    }

    private Link link(int from, int to) {
        for (Link l : links) if (l.from == from && l.to == to) return l;
        return null;
    }

    private Link linkBetween(int a, int b) {
        return link(a, b) != null ? link(a, b) : link(b, a);
    }

    /** "1vide", or "1_!!_" followed by the records joined with "_!!_". */
    private static String list(List<String> records) {
        return records.isEmpty() ? "1vide" : "1_!!_" + String.join("_!!_", records);
    }

    /** Field i of the values as a date, or the server's time when it is missing. */
    private static String date(String[] f, int i) {
        if (i < f.length && !f[i].isBlank()) return f[i].trim();
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static int id(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void parseForm(String form, Map<String, String> dec) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            try {
                dec.put(key, URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {   // a stray '%' in an unencoded value
                dec.put(key, value);
            }
        }
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
