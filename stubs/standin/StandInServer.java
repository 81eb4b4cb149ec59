// A STAND-IN for the servers the app calls, which can't be had here: the LiveTrack24 API
// (api.livetrack24.com: the op/6 login; t2.livetrack24.com: updateProfile, track, trackEnd) and
// the flight event service (flightapp.example/event). One HTTP server on 127.0.0.1 (stubs/hosts
// maps the three names there), given one account and the app's LiveTrack24 secret key; it
// answers the calls the way business/livetrack24/LiveTrack24.java and
// business/webservice/SendEventTask.java read them, keeps and prints what it receives.
// Run: java stubs/standin/StandInServer.java <login> <password> <display name> <secret key>
// JDK classes only, so the single-file launcher runs it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    public static final String USER_ID = "24024";

    final String login;
    final String password;
    final String displayName;
    final String secretKey;

    // what was received and answered "0;OK" (track: session, packet, time, latitude, longitude,
    // altitude, speed, bearing; trackEnd: session, packet), and every event with its fields
    public final List<Map<String, String>> positions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> trackEnds = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    String qwe = "";           // the last one-time password seed given out
    boolean loggedIn = false;
    HttpServer server = null;
    final SecureRandom random = new SecureRandom();

    public StandInServer(String _login, String _password, String _displayName, String _secretKey) {
        login = _login;
        password = _password;
        displayName = _displayName;
        secretKey = _secretKey;
    }

    public static void main(String[] _args) throws IOException {
        if (_args.length != 4) {
            System.err.println("usage: java stubs/standin/StandInServer.java <login> <password> <display name> <secret key>");
            System.exit(2);
        }
        new StandInServer(_args[0], _args[1], _args[2], _args[3]).start(80);
    }

    public void start(int _port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", _port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange _exchange) throws IOException {
                String answer;
                int code = 200;
                String path = _exchange.getRequestURI().getRawPath();
                if (path.startsWith("/api/v2/op/6/")) {
                    answer = login(path.split("/"));
                } else if (path.startsWith("/api/t/lt/")) {
                    answer = tracking(path.split("/"));
                } else if (path.equals("/event")) {
                    answer = event(_exchange.getRequestURI().getRawQuery());
                } else {
                    code = 404;
                    answer = "unknown call";
                }
                byte[] body = answer.getBytes("UTF-8");
                _exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
                OutputStream out = _exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.out.println("StandInServer: LiveTrack24 and flight events on 127.0.0.1:" + _port + " for " + login);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // /api/v2/op/6/username/<login>/pass/<password>/ak/<appKey>/vc/<vc>
    String login(String[] _parts) {
        String user = decode(_parts[6]);
        String pass = decode(_parts[8]);
        String vc = _parts[12];
        String error = "";
        if (qwe.length() == 0 || !vc.equals(hex(hmac(qwe, secretKey)).substring(0, 16))) {
            // a fresh seed whose HMAC the next call must carry
            qwe = Long.toHexString(random.nextLong());
            System.out.println("StandInServer: login " + user + ": Wrong OTP, qwe " + qwe);
            return "{\"error\":\"Wrong OTP\",\"qwe\":\"" + qwe + "\"}";
        }
        qwe = "";
        if (!user.equals(login)) {
            error = "unknownUser";
        } else if (!pass.equals(password)) {
            error = "wrongPassword";
        }
        loggedIn = error.length() == 0;
        System.out.println("StandInServer: login " + user + ": " + (loggedIn ? "ok" : error));
        if (!loggedIn) {
            return "{\"error\":\"" + error + "\",\"qwe\":\"\"}";
        }
        return "{\"error\":\"\",\"qwe\":\"\",\"displayName\":\"" + displayName.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"userID\":\"" + USER_ID + "\"}";
    }

    // /api/t/lt/<call>/<appKey>/1.0.3/unique_device_id/<session>/<userID>/<token>/0/...
    //   updateProfile (session "0"): .../<category>/<aircraft>/<gps>
    //   track: .../99/<packet>/<time>/<lat>/<lon>/<alt>/<speed>/<bearing>[/<profile>]
    //   trackEnd: .../99/<packet>/0/1
    String tracking(String[] _parts) {
        String call = _parts[4];
        String session = _parts[8];
        boolean valid = loggedIn && _parts.length > 10 && USER_ID.equals(_parts[9])
                && _parts[10].equals(token(session));
        Map<String, String> received = new LinkedHashMap<String, String>();
        received.put("session", session);
        if (call.equals("track") && _parts.length >= 20) {
            String[] names = {"packet", "time", "latitude", "longitude", "altitude", "speed", "bearing"};
            for (int i = 0; i < names.length; i++) {
                received.put(names[i], decode(_parts[13 + i]));
            }
        } else if (call.equals("trackEnd") && _parts.length >= 14) {
            received.put("packet", _parts[13]);
        } else if (!call.equals("updateProfile")) {
            valid = false;
        }
        System.out.println("StandInServer: " + call + " " + received + (valid ? " ok" : " refused"));
        if (!valid) {
            return "1;refused";
        }
        if (call.equals("track")) {
            positions.add(received);
        } else if (call.equals("trackEnd")) {
            trackEnds.add(received);
        }
        return "0;OK";
    }

    // /event?event=..&flavor=..&timestamp=..&time=..&latitude=..&longitude=..&altitude=..
    //   &details=..&airport=..&device=..
    String event(String _query) {
        Map<String, String> received = new LinkedHashMap<String, String>();
        if (_query != null) {
            for (String pair : _query.split("&")) {
                int equal = pair.indexOf('=');
                if (equal > 0) {
                    received.put(decode(pair.substring(0, equal)), decode(pair.substring(equal + 1)));
                }
            }
        }
        events.add(received);
        System.out.println("StandInServer: event " + received);
        return "";
    }

    static String decode(String _value) {
        try {
            return URLDecoder.decode(_value, "UTF-8");
        } catch (Exception e) {
            return _value;
        }
    }

    // HMAC-SHA256 of the text, keyed with the key
    static byte[] hmac(String _text, String _key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(_key.getBytes("UTF-8"), "HmacSHA256"));
            return mac.doFinal(_text.getBytes("UTF-8"));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    // the password token of a session: p = md5hex(lower case password), a = md5hex(p + session),
    // token = base64url without padding of MD5(a + p + secret key)
    String token(String _session) {
        String p = hex(md5(password.toLowerCase(Locale.US)));
        String a = hex(md5(p + _session));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(md5(a + p + secretKey));
    }

    static byte[] md5(String _text) {
        try {
            return MessageDigest.getInstance("MD5").digest(_text.getBytes("UTF-8"));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    // lowercase hexadecimal digits of the bytes
    static String hex(byte[] _bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : _bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
