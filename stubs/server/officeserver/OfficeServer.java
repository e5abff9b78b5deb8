package officeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the office server (outside this project): keeps the day's orders from a data file
 * and answers the app's HTTP requests on 127.0.0.1. The line formats are in README.md.
 * SBP here is a billing stand-in: a QR code is never paid (CREATED, then EXPIRED).
 * Run: java stubs/server/officeserver/OfficeServer.java PORT DATA_FILE [QR_LIFETIME_SECONDS]
 */
public class OfficeServer {
    private final HttpServer http;
    private final Map<String, String[]> zakazy = new LinkedHashMap<>();   // id_rn -> fields of the order line
    private final Map<String, Map<String, String>> sostojanie = new HashMap<>(); // id_rn -> vypz / nevypz parameters
    private final List<String> ostatki = new ArrayList<>();
    private final Deque<String> ochered = new ArrayDeque<>();
    private final Map<String, Long> tokeny = new HashMap<>();
    private final Map<String, Long> qrKody = new HashMap<>();
    private final Map<String, Integer> nomera4ekov = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final long qrZhizn;
    private Set<String> poluch = new HashSet<>();
    private String paramKKM = "0";
    private String versija = "83";

    private OfficeServer(int port, Path dannye, int qrZhiznSekund) throws IOException {
        qrZhizn = qrZhiznSekund * 1000L;
        for (String s : Files.readAllLines(dannye, StandardCharsets.UTF_8)) {
            s = s.trim();
            if (s.isEmpty() || s.startsWith("//")) continue;
            if (s.startsWith("OSTATOK ")) ostatki.add(s.substring(8).trim());
            else if (s.startsWith("PARAMKKM ")) paramKKM = s.substring(9).trim();
            else if (s.startsWith("VERSIJA ")) versija = s.substring(8).trim();
            else if (s.startsWith("OCHERED ")) ochered.add(s.substring(8).trim());
            else zakazy.put(s.split("#", -1)[0], s.split("#", -1));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::obrabotat);
        http.start();
    }

    public static OfficeServer start(int port, Path dannye, int qrZhiznSekund) throws IOException {
        return new OfficeServer(port, dannye, qrZhiznSekund);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Requests received so far, one line each: "action key=value ...". */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** Queues a command line (OTMENA, PROBIT, PARAMKKM, OSTATKI) for the next novz answer. */
    public synchronized void vOchered(String stroka) {
        ochered.add(stroka);
    }

    private synchronized void obrabotat(HttpExchange ex) throws IOException {
        String telo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String put = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
        Map<String, String> p = new LinkedHashMap<>();
        for (String para : put.replaceFirst("^/\\??", "").split("&")) {
            int i = para.indexOf('=');
            if (i > 0) p.put(para.substring(0, i), URLDecoder.decode(para.substring(i + 1), StandardCharsets.UTF_8));
        }
        String action = p.getOrDefault("action", "");
        String zapis = action + " " + p + (telo.isEmpty() ? "" : " body=" + telo);
        log.add(zapis);
        System.out.println(zapis);
        int kod = 200;
        StringBuilder otvet = new StringBuilder();
        String id = p.getOrDefault("id_rn", "");
        switch (action) {
            case "novz":
                poluch = new HashSet<>(Arrays.asList(p.getOrDefault("poluch", "").split(",")));
                for (String[] z : novye()) otvet.append(String.join("#", z)).append('\n');
                while (!ochered.isEmpty()) otvet.append(ochered.poll()).append('\n');
                otvet.append("OK");
                break;
            case "koord":
                otvet.append(novye().size());
                break;
            case "vypz":
            case "nevypz":
                if (zakazy.containsKey(id)) sostojanie.put(id, p);
                else kod = 404;
                break;
            case "ostgotovy":
                otvet.append(ostatki.isEmpty() ? "NET" : "GOTOVO");
                break;
            case "ostatki":
                otvet.append(String.join("\n", ostatki));
                break;
            case "versija":
                otvet.append(versija);
                break;
            case "paramkkm":
                otvet.append("KKM#PARAMKKM#").append(paramKKM);
                break;
            case "kopija4eka":
                if (zakazy.containsKey(id) && List.of("1", "2", "10").contains(p.get("tip4eka"))) {
                    int nomer = nomera4ekov.computeIfAbsent(id, k -> nomera4ekov.size() + 1);
                    String summa = sostojanie.getOrDefault(id, Map.of()).getOrDefault("summapol", zakazy.get(id)[9]);
                    otvet.append(nomer).append("#t=").append(new SimpleDateFormat("yyyyMMdd'T'HHmm").format(new Date()))
                            .append("&s=").append(summa).append("&fn=9999000000000001&i=").append(nomer)
                            .append("&fp=").append(Math.abs((id + summa).hashCode())).append("&n=1");
                }
                break;
            case "token":
                String token = String.format("%032x", new java.math.BigInteger(128, random));
                tokeny.put(token, System.currentTimeMillis());
                otvet.append("Bearer ").append(token);
                break;
            case "sbpqr":
                if (tokeny.containsKey(p.get("token")) && zakazy.containsKey(id)) {
                    String qrid = String.format("AD%016X", random.nextLong());
                    qrKody.put(qrid, System.currentTimeMillis());
                    otvet.append(qrid);
                } else kod = 401;
                break;
            case "sbpstatus":
                Long sozdan = qrKody.get(p.get("qrid"));
                otvet.append(sozdan == null ? "REJECTED" : System.currentTimeMillis() - sozdan < qrZhizn ? "CREATED" : "EXPIRED");
                break;
            case "zvonok":
            case "pogruzka":
                otvet.append("OK");
                break;
            default:
                if (telo.isEmpty()) kod = 404;
        }
        byte[] b = otvet.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(kod, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    // open orders whose "id_rn=version" the app has not reported in poluch
    private List<String[]> novye() {
        List<String[]> rez = new ArrayList<>();
        for (String[] z : zakazy.values()) {
            if (!sostojanie.containsKey(z[0]) && !poluch.contains(z[0] + "=" + (z.length > 36 ? z[36] : ""))) rez.add(z);
        }
        return rez;
    }

    public static void main(String[] args) throws IOException {
        OfficeServer s = start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 120);
        System.out.println("Office server stand-in on 127.0.0.1:" + s.port() + ", orders " + s.zakazy.keySet());
    }
}
