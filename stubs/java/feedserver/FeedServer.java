/*
 * Stand-in for the app's feed and account servers, which can't be had: a small HTTP server on
 * this machine's loopback. It serves the data set under stubs/data/feeds by the paths of the URL
 * templates in src/main/assets/config.xml, and does the servers' work from each request: game
 * details with their blackouts, the network guide for the coming days, archive paging, RedZone
 * episodes for subscribers, play search, stream URLs (publish points), sign-in against
 * stubs/data/users.xml, sign-out, forgot password, the subscription check, the packages on sale
 * in the caller's country (DE unless a test's setCountry places the caller elsewhere), the
 * TV-provider list and its media token check, and fantasy (sign-in, leagues and matchups, weekly
 * pick'em entries, groups, picks and points). Every account is
 * unpaid: only a test's own call to setSubscription gives one a subscription, and nothing the app
 * sends can. "{server}" in a served file becomes this server's own address, "{tomorrow}" the
 * next day's date (the kickoff of a game not played yet) and "{today}" today's in the league's
 * time zone, as yyyyMMdd (the RedZone week on air). The Twitter API's stand-in, TwitterService,
 * answers under /twitter/.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FeedServer {

    /** The port that the "base" param of config.xml points at. */
    public static final int DEFAULT_PORT = 18080;

    private static final String SESSION_COOKIE = "session";

    /** The guide covers today and the next days, each with the day's lineup. */
    private static final int GUIDE_DAYS = 4;

    /** A week code is "1" for preseason or "2" for the other weeks, then the two-digit week. */
    private static final Pattern GAME_DETAILS = Pattern.compile("/games/(\\d+)/details/([12])(\\d\\d)\\.xml");

    private final File mFeeds;

    private final File mUsers;

    private final HttpServer mServer;

    /** Session token to user name, filled by sign-in. */
    private final Map<String, String> mSessions = new ConcurrentHashMap<>();

    /** User name to subscription SKU; only setSubscription writes it. */
    private final Map<String, String> mSubscriptions = new ConcurrentHashMap<>();

    private volatile boolean mAppEnabled = true;

    /** The caller's country, which the packages service finds from the caller's address. */
    private volatile String mCountry = "DE";

    /** Fantasy session token to user name, filled by the fantasy sign-in. */
    private final Map<String, String> mFantasyTokens = new ConcurrentHashMap<>();

    /** Weekly pick'em entries by id: those of fantasy/pickem.xml, then the ones the app creates. */
    private final Map<String, PickEntry> mPickEntries = new ConcurrentHashMap<>();

    private final TwitterService mTwitter = new TwitterService();

    public FeedServer(File data, int port) throws IOException {
        mFeeds = new File(data, "feeds").getCanonicalFile();
        mUsers = new File(data, "users.xml");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.createContext("/twitter/", mTwitter::handle);
        final Document pickem;
        try {
            pickem = parseFeed("/fantasy/pickem.xml");
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (pickem != null) {
            final NodeList entries = pickem.getElementsByTagName("entry");
            for (int i = 0; i < entries.getLength(); i++) {
                final Element entry = (Element) entries.item(i);
                final PickEntry pickEntry = new PickEntry(entry.getAttribute("name"), entry.getAttribute("user"));
                pickEntry.groups.addAll(List.of(entry.getAttribute("groups").split(",")));
                final NodeList picks = entry.getElementsByTagName("pick");
                for (int j = 0; j < picks.getLength(); j++) {
                    final Element pick = (Element) picks.item(j);
                    pickEntry.pick(pick.getAttribute("week"), pick.getAttribute("slot"), pick.getAttribute("team"));
                }
                mPickEntries.put(entry.getAttribute("id"), pickEntry);
            }
        }
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** A test's own way to give a user a subscription (a SKU such as SEASON_PLUS), or null to end it. */
    public void setSubscription(String userName, String sku) {
        if (sku == null) {
            mSubscriptions.remove(userName);
        } else {
            mSubscriptions.put(userName, sku);
        }
    }

    /** The texts of the tweets that the Twitter API's stand-in was sent, oldest first. */
    public List<String> getTweets() {
        return mTwitter.getTweets();
    }

    /** A test's own way to place the caller in another country (a code such as CA). */
    public void setCountry(String country) {
        mCountry = country;
    }

    /** Turns the server config's app/enable off, as the service does for a retired version. */
    public void setAppEnabled(boolean enabled) {
        mAppEnabled = enabled;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String text;
        try {
            text = reply(exchange);
            if (text == null) {
                status = 404;
                text = "Not found";
            }
        } catch (Exception e) {
            status = 500;
            text = String.valueOf(e);
        }
        final byte[] body = text.replace("{server}", "http://" + exchange.getRequestHeaders().getFirst("Host"))
                .replace("{tomorrow}", LocalDate.now().plusDays(1).toString())
                .replace("{today}", LocalDate.now(ZoneId.of("America/New_York")).toString().replace("-", "")).getBytes(UTF_8);
        final String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().set("Content-Type", (path.endsWith(".html") ? "text/html"
                : path.endsWith(".js") ? "application/javascript" : "text/xml") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String reply(HttpExchange exchange) throws Exception {
        final String path = exchange.getRequestURI().getPath();
        final Map<String, String> params = readParams(exchange);
        final String user = sessionUser(exchange);
        switch (path) {
            case "/config/server.xml":
                final String config = readFeed(path);
                return mAppEnabled ? config : config.replace("<enable>true</enable>", "<enable>false</enable>");
            case "/account/subscription.xml":
                final String sku = user == null ? null : mSubscriptions.get(user);
                return readFeed(path).replace("{userName}", user == null ? "" : escape(user))
                        .replace("{sku}", sku == null ? "" : escape(sku));
            case "/account/packages.xml":
                return readFeed(path).replace("{country}", escape(mCountry));
            case "/adobepass/validate":
                return isValidMediaToken(params.get("mvpd"), params.get("token")) ? "valid" : null;
            case "/account/signin":
                return signIn(exchange, params.get("username"), params.get("password"));
            case "/account/signout":
                return signOut(exchange);
            case "/account/forgotpassword":
                return code(findUser("email", params.get("email")) == null ? "failedemail" : "emailsent");
            case "/publishpoint":
                return publishPoint(params.get("type"), params.get("id"), params.get("gt"));
            case "/network/epg.js":
                return guide();
            case "/search":
                return search(params);
            default:
                break;
        }
        final Matcher details = GAME_DETAILS.matcher(path);
        if (details.matches()) {
            return gameDetails(details.group(1), details.group(2), Integer.parseInt(details.group(3)));
        }
        if (path.startsWith("/network/archive/")) {
            return archive(path, parseInt(params.get("ps"), 25), parseInt(params.get("pn"), 1));
        }
        if (path.startsWith("/fantasy/")) {
            return fantasy(path, params);
        }
        if (path.startsWith("/redzone/") && !isSubscribed(user)) {
            return "<result><noAccess/></result>";
        }
        return readFeed(path);
    }

    private boolean isSubscribed(String user) {
        return user != null && mSubscriptions.containsKey(user);
    }

    //
    // Accounts ----------->
    //

    private String signIn(HttpExchange exchange, String userName, String password) throws Exception {
        final Element user = findUser("userName", userName);
        if (user == null || !user.getAttribute("password").equals(password)) {
            return code("loginfailed");
        }
        final String token = UUID.randomUUID().toString();
        mSessions.put(token, user.getAttribute("userName"));
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
        return "<result><code>loginsuccess</code><data userName=\"" + escape(user.getAttribute("userName"))
                + "\" givenName=\"" + escape(user.getAttribute("givenName")) + "\" isVIP=\"false\"/></result>";
    }

    /** A TV provider's media token counts when it is given and its provider is enabled in the provider list. */
    private boolean isValidMediaToken(String mvpd, String token) throws Exception {
        final NodeList providers = parseFeed("/adobepass/mvpds.xml").getElementsByTagName("mvpd");
        for (int i = 0; i < providers.getLength(); i++) {
            final Element provider = (Element) providers.item(i);
            if (provider.getAttribute("id").equals(mvpd) && Boolean.parseBoolean(provider.getAttribute("enable"))) {
                return token != null && !token.isEmpty();
            }
        }
        return false;
    }

    private String signOut(HttpExchange exchange) {
        final String token = sessionToken(exchange);
        if (token != null) {
            mSessions.remove(token);
        }
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        return code("logoutsuccess");
    }

    /** The user whose attribute equals the value, ignoring case, or null. */
    private Element findUser(String attribute, String value) throws Exception {
        final NodeList users = parse(new String(Files.readAllBytes(mUsers.toPath()), UTF_8)).getElementsByTagName("user");
        for (int i = 0; i < users.getLength(); i++) {
            final Element user = (Element) users.item(i);
            if (user.getAttribute(attribute).equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private String sessionUser(HttpExchange exchange) {
        final String token = sessionToken(exchange);
        return token == null ? null : mSessions.get(token);
    }

    private static String sessionToken(HttpExchange exchange) {
        final String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                cookie = cookie.trim();
                if (cookie.startsWith(SESSION_COOKIE + "=")) {
                    return cookie.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    //
    // Games, streams, network ----------->
    //

    /**
     * Derived from the week's schedule: live and archived state, blocked where the game is blacked
     * out, and blacked out on TV (not to be cast) where the game's tvBlackout says so.
     */
    private String gameDetails(String season, String prefix, int week) throws Exception {
        Document games = parseFeed("/games/" + season + "/" + ("1".equals(prefix) ? "pre" : "reg") + "/" + week + ".xml");
        if (games == null && "2".equals(prefix)) {
            games = parseFeed("/games/" + season + "/post/" + week + ".xml");
        }
        if (games == null) {
            return null;
        }
        final StringBuilder details = new StringBuilder("<result><games>");
        final NodeList list = games.getElementsByTagName("game");
        for (int i = 0; i < list.getLength(); i++) {
            final Element game = (Element) list.item(i);
            final String id = escape(game.getAttribute("id"));
            final String period = game.getAttribute("p").trim().toUpperCase(Locale.US);
            final boolean live = period.matches("\\d+") || period.equals("HALFTIME");
            final boolean archived = period.contains("FINAL");
            final boolean free = Boolean.parseBoolean(game.getAttribute("fgow"));
            details.append("<game id=\"").append(id).append("\" isLive=\"").append(live)
                    .append("\" isHomeLive=\"").append(live).append("\" isAwayLive=\"").append(live)
                    .append("\" hasProgram=\"").append(live || archived)
                    .append("\" programId=\"").append(archived ? id : "")
                    .append("\" condensedId=\"").append(archived ? id + "-condensed" : "")
                    .append("\" isFGOW=\"").append(free).append("\" blocked=\"").append(Boolean.parseBoolean(game.getAttribute("blackout")))
                    .append("\" tvBlackout=\"").append(Boolean.parseBoolean(game.getAttribute("tvBlackout"))).append("\"/>");
        }
        return details.append("</games></result>").toString();
    }

    /** A stream URL on this server for known content: a game, a video (program) or channel 1 or 2. */
    private String publishPoint(String type, String id, String gameType) throws Exception {
        final boolean known = "channel".equals(type) ? "1".equals(id) || "2".equals(id)
                : ("game".equals(type) || "video".equals(type)) && ids("game".equals(type) ? "game" : "program").contains(id);
        if (!known) {
            return code("notfound");
        }
        return "<result><path>{server}/streams/" + type + "/" + URLEncoder.encode(id, UTF_8)
                + (gameType == null ? "" : "-" + URLEncoder.encode(gameType, UTF_8)) + ".m3u8</path></result>";
    }

    /** The ids of all elements with this tag in the data set. */
    private Set<String> ids(String tag) throws Exception {
        final Set<String> ids = new HashSet<>();
        try (Stream<Path> files = Files.walk(mFeeds.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                final NodeList elements = parse(new String(Files.readAllBytes(file), UTF_8)).getElementsByTagName(tag);
                for (int i = 0; i < elements.getLength(); i++) {
                    ids.add(((Element) elements.item(i)).getAttribute("id"));
                }
            }
        }
        return ids;
    }

    /** The daily lineup of network/guide.xml for today and the next days, as the guide's script. */
    private String guide() throws Exception {
        final Element guide = parseFeed("/network/guide.xml").getDocumentElement();
        final ZoneId zone = ZoneId.of(guide.getAttribute("zone"));
        final NodeList shows = guide.getElementsByTagName("show");
        final List<String> entries = new ArrayList<>();
        for (int day = 0; day < GUIDE_DAYS; day++) {
            for (int i = 0; i < shows.getLength(); i++) {
                final Element show = (Element) shows.item(i);
                final long start = LocalDate.now(zone).plusDays(day).atTime(LocalTime.parse(show.getAttribute("start")))
                        .atZone(zone).toInstant().toEpochMilli();
                entries.add("{\"st\":" + start + ",\"t\":\"" + show.getAttribute("t").replace("\"", "\\\"")
                        + "\",\"c\":\"" + show.getAttribute("c").replace("\"", "\\\"") + "\"}");
            }
        }
        return "var epg = [" + String.join(",\n", entries) + "];";
    }

    /** One page of a show season's programs, with the paging the archive list reads. */
    private String archive(String path, int pageSize, int pageNumber) throws Exception {
        final Document show = parseFeed(path);
        if (show == null) {
            return null;
        }
        final int size = Math.max(1, pageSize);
        final int page = Math.max(1, pageNumber);
        final NodeList list = show.getElementsByTagName("program");
        final Node[] programs = new Node[list.getLength()];
        for (int i = 0; i < programs.length; i++) {
            programs[i] = list.item(i);
        }
        for (int i = 0; i < programs.length; i++) {
            if (i < (page - 1) * size || i >= page * size) {
                programs[i].getParentNode().removeChild(programs[i]);
            }
        }
        final Element paging = show.createElement("paging");
        paging.setAttribute("pageNumber", String.valueOf(page));
        paging.setAttribute("totalPages", String.valueOf(Math.max(1, (programs.length + size - 1) / size)));
        show.getDocumentElement().insertBefore(paging, show.getDocumentElement().getFirstChild());
        return serialize(show);
    }

    //
    // Fantasy ----------->
    //

    /** One weekly pick'em entry: its name, its user (if the app made it), groups and picks. */
    private static final class PickEntry {

        final String name;

        final String user;

        final Set<String> groups = ConcurrentHashMap.newKeySet();

        /** Week to roster slot (the game's place in the week, from 1) to the picked team. */
        final Map<String, Map<String, String>> picks = new ConcurrentHashMap<>();

        PickEntry(String name, String user) {
            this.name = name;
            this.user = user;
        }

        void pick(String week, String slot, String team) {
            picks.computeIfAbsent(week, w -> new ConcurrentHashMap<>()).put(slot, team);
        }
    }

    /**
     * The fantasy service: sign-in (XML), the user's leagues and their matchups (JSON files by
     * user and by league and team), and weekly pick'em, where each game of a week is a roster
     * slot, a team is picked by its abbreviation and each won pick scores a point.
     */
    private String fantasy(String path, Map<String, String> params) throws Exception {
        final String user = params.get("authToken") == null ? null : mFantasyTokens.get(params.get("authToken"));
        final Element pickem = parseFeed("/fantasy/pickem.xml").getDocumentElement();
        final String season = pickem.getAttribute("season");
        final PickEntry entry = params.get("entryId") == null ? null : mPickEntries.get(params.get("entryId"));
        switch (path) {
            case "/fantasy/login":
                final Element account = findUser("userName", params.get("username"));
                if (account == null || !account.getAttribute("password").equals(params.get("password"))) {
                    return "<response><error id=\"" + (account == null ? "userNotFound" : "passwordIncorrect")
                            + "\">The user name or password is incorrect.</error></response>";
                }
                final String token = UUID.randomUUID().toString();
                mFantasyTokens.put(token, account.getAttribute("userName"));
                return "<response><authToken>" + token + "</authToken><user id=\"" + escape(account.getAttribute("userName"))
                        + "\"/></response>";
            case "/fantasy/leagues.json":
                if (user == null) {
                    return jsonError("authTokenInvalid");
                }
                final String leagues = readFeed("/fantasy/leagues/" + user + ".json");
                return leagues != null ? leagues : "{\"user\":{\"id\":" + quote(user) + "},\"leagues\":[]}";
            case "/fantasy/matchup.json":
                return user == null ? jsonError("authTokenInvalid")
                        : readFeed("/fantasy/matchups/" + params.get("leagueId") + "-" + params.get("teamId") + ".json");
            case "/fantasy/pickem/user.json":
                for (Map.Entry<String, PickEntry> own : mPickEntries.entrySet()) {
                    if (!own.getValue().user.isEmpty() && own.getValue().user.equalsIgnoreCase(params.get("nflUsername"))) {
                        return "{\"user\":{\"id\":" + quote(own.getValue().user) + ",\"games\":[{\"id\":\"pickem\",\"type\":\"weekly\","
                                + "\"season\":" + quote(season) + ",\"entry\":{\"id\":" + quote(own.getKey()) + ",\"name\":"
                                + quote(own.getValue().name) + ",\"groups\":" + groups(own.getValue(), pickem) + ",\"pts\":"
                                + pts(own.getValue(), season, pickem.getAttribute("week")) + "}}]}}";
                    }
                }
                return jsonError("userNotValid");
            case "/fantasy/pickem/createentry":
                if (user == null) {
                    return "<response><error id=\"authTokenInvalid\">Please sign in again.</error></response>";
                }
                final String entryId = "entry-" + user;
                mPickEntries.putIfAbsent(entryId, new PickEntry(user, user));
                return "<response><status>success</status><entryId>" + escape(entryId) + "</entryId></response>";
            case "/fantasy/pickem/joingroup":
                final Element group = findGroup(pickem, params.get("groupId"));
                if (user == null || entry == null || !user.equals(entry.user) || group == null
                        || !group.getAttribute("password").equals(params.get("groupPassword"))) {
                    return "<response><status>failed</status></response>";
                }
                entry.groups.add(group.getAttribute("id"));
                return "<response><status>success</status></response>";
            case "/fantasy/pickem/makepick":
                final Document week = parseFeed("/games/" + season + "/reg/" + params.get("week") + ".xml");
                final int slot = parseInt(params.get("rosterSlotId"), 0);
                final Element game = week == null || slot < 1 || slot > week.getElementsByTagName("game").getLength()
                        ? null : (Element) week.getElementsByTagName("game").item(slot - 1);
                if (user == null || entry == null || !user.equals(entry.user) || game == null || !game.getAttribute("p").isEmpty()
                        || !List.of(team(game, "away"), team(game, "home")).contains(params.get("playerId"))) {
                    return "<response><status>failed</status></response>";
                }
                entry.pick(params.get("week"), String.valueOf(slot), params.get("playerId"));
                return "<response><status>success</status><week>" + escape(params.get("week")) + "</week><playerId>"
                        + escape(params.get("playerId")) + "</playerId></response>";
            case "/fantasy/pickem/games.json":
                final Document games = parseFeed("/games/" + params.get("season") + "/reg/" + params.get("week") + ".xml");
                if (games == null) {
                    return jsonError("weekNotFound");
                }
                final List<String> slots = new ArrayList<>();
                final NodeList list = games.getElementsByTagName("game");
                for (int i = 0; i < list.getLength(); i++) {
                    final Element item = (Element) list.item(i);
                    slots.add("{\"rosterSlotId\":\"" + (i + 1) + "\",\"nflGameId\":" + quote(item.getAttribute("elias"))
                            + ",\"awayTeamPlayerId\":" + quote(team(item, "away")) + ",\"homeTeamPlayerId\":" + quote(team(item, "home"))
                            + ",\"awayTeamAbbr\":" + quote(team(item, "away")) + ",\"homeTeamAbbr\":" + quote(team(item, "home")) + "}");
                }
                return "{\"games\":{\"season\":" + quote(params.get("season")) + ",\"week\":" + quote(params.get("week"))
                        + ",\"game\":[" + String.join(",", slots) + "]}}";
            case "/fantasy/pickem/picks.json":
                if (entry == null) {
                    return jsonError("entryNotFound");
                }
                final List<String> picks = new ArrayList<>();
                entry.picks.getOrDefault(params.get("week"), Map.of()).forEach((rosterSlot, team) -> picks.add(
                        "{\"rosterSlotId\":" + quote(rosterSlot) + ",\"playerId\":" + quote(team) + "}"));
                return "{\"entry\":{\"picks\":{\"week\":" + quote(params.get("week")) + ",\"rosterSlots\":[" + String.join(",", picks)
                        + "]},\"pts\":" + pts(entry, season, params.get("week")) + "}}";
            case "/fantasy/pickem/standings.json":
                final Element standingsGroup = findGroup(pickem, params.get("groupId"));
                return standingsGroup == null ? jsonError("groupNotFound") : "{\"group\":{\"id\":" + quote(standingsGroup.getAttribute("id"))
                        + ",\"name\":" + quote(standingsGroup.getAttribute("name")) + ",\"standings\":" + ranking(params.get("groupId"), season) + "}}";
            case "/fantasy/pickem/leaderboard.json":
                return "{\"leaderboard\":{\"season\":" + quote(season) + ",\"week\":" + quote(pickem.getAttribute("week"))
                        + ",\"offset\":\"0\",\"entry\":" + ranking(null, season) + "}}";
            default:
                return null;
        }
    }

    /** The entries (of a group, or all), best first, with rank and overall points. */
    private String ranking(String groupId, String season) throws Exception {
        final List<String[]> rows = new ArrayList<>();
        for (Map.Entry<String, PickEntry> entry : mPickEntries.entrySet()) {
            if (groupId == null || entry.getValue().groups.contains(groupId)) {
                rows.add(new String[] { entry.getKey(), entry.getValue().name, String.valueOf(points(entry.getValue(), season, null)) });
            }
        }
        rows.sort(Comparator.comparingInt((String[] row) -> -Integer.parseInt(row[2])).thenComparing(row -> row[1]));
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            items.add("{\"id\":" + quote(rows.get(i)[0]) + ",\"name\":" + quote(rows.get(i)[1]) + ",\"rank\":\"" + (i + 1)
                    + "\",\"pts\":\"" + rows.get(i)[2] + "\"}");
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The overall points and those of the week, as the entry's pts list. */
    private String pts(PickEntry entry, String season, String week) throws Exception {
        return "[{\"type\":\"overall\",\"pts\":\"" + points(entry, season, null) + "\"},{\"type\":\"week\",\"week\":"
                + quote(week) + ",\"pts\":\"" + points(entry, season, week) + "\"}]";
    }

    /** One point for each pick of the week (or of every week) whose team won its finished game. */
    private int points(PickEntry entry, String season, String onlyWeek) throws Exception {
        int points = 0;
        for (Map.Entry<String, Map<String, String>> week : entry.picks.entrySet()) {
            final Document games = onlyWeek == null || onlyWeek.equals(week.getKey())
                    ? parseFeed("/games/" + season + "/reg/" + week.getKey() + ".xml") : null;
            for (Map.Entry<String, String> pick : games == null ? Map.<String, String>of().entrySet() : week.getValue().entrySet()) {
                final Element game = (Element) games.getElementsByTagName("game").item(parseInt(pick.getKey(), 0) - 1);
                if (game != null && game.getAttribute("p").toUpperCase(Locale.US).contains("FINAL")) {
                    final int away = parseInt(score(game, "away"), 0);
                    final int home = parseInt(score(game, "home"), 0);
                    final String winner = away > home ? team(game, "away") : home > away ? team(game, "home") : null;
                    points += pick.getValue().equals(winner) ? 1 : 0;
                }
            }
        }
        return points;
    }

    private static String groups(PickEntry entry, Element pickem) {
        final List<String> groups = new ArrayList<>();
        for (String id : entry.groups) {
            final Element group = findGroup(pickem, id);
            if (group != null) {
                groups.add("{\"id\":" + quote(id) + ",\"name\":" + quote(group.getAttribute("name")) + "}");
            }
        }
        return "[" + String.join(",", groups) + "]";
    }

    private static Element findGroup(Element pickem, String id) {
        final NodeList groups = pickem.getElementsByTagName("group");
        for (int i = 0; i < groups.getLength(); i++) {
            if (((Element) groups.item(i)).getAttribute("id").equals(id)) {
                return (Element) groups.item(i);
            }
        }
        return null;
    }

    private static String team(Element game, String side) {
        return ((Element) game.getElementsByTagName(side).item(0)).getAttribute("id");
    }

    private static String score(Element game, String side) {
        return ((Element) game.getElementsByTagName(side).item(0)).getAttribute("p");
    }

    private static String jsonError(String id) {
        return "{\"errors\":[{\"id\":" + quote(id) + ",\"message\":" + quote("The request could not be served (" + id + ").") + "}]}";
    }

    private static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    //
    // Search ----------->
    //

    /** Plays whose description holds every word of the query, filtered, sorted and paged. */
    private String search(Map<String, String> params) throws Exception {
        final long begin = System.currentTimeMillis();
        final String query = params.getOrDefault("query", "");
        final NodeList plays = parseFeed("/search/plays.xml").getElementsByTagName("play");
        final List<Element> found = new ArrayList<>();
        for (int i = 0; i < plays.getLength(); i++) {
            final Element play = (Element) plays.item(i);
            if (matches(play, query, params)) {
                found.add(play);
            }
        }
        found.sort(Comparator.comparing((Element play) -> play.getAttribute("GameDate"))
                .thenComparingInt(play -> parseInt(play.getAttribute("PlayID"), 0)));
        if (!"true".equals(params.get("oldest"))) {
            Collections.reverse(found);
        }
        final int rows = Math.max(1, parseInt(params.get("ps"), 20));
        final int start = (Math.max(1, parseInt(params.get("pn"), 1)) - 1) * rows;
        final StringBuilder xml = new StringBuilder("<response><lst name=\"responseHeader\"><int name=\"status\">0</int>")
                .append("<int name=\"QTime\">").append(System.currentTimeMillis() - begin).append("</int><lst name=\"params\">")
                .append("<str name=\"start\">").append(start).append("</str><str name=\"rows\">").append(rows)
                .append("</str><str name=\"q\">").append(escape(query)).append("</str></lst></lst>")
                .append("<result name=\"response\" numFound=\"").append(found.size()).append("\" start=\"").append(start).append("\">");
        for (Element play : found.subList(Math.min(start, found.size()), Math.min(start + rows, found.size()))) {
            xml.append("<doc>");
            final NamedNodeMap fields = play.getAttributes();
            for (int i = 0; i < fields.getLength(); i++) {
                xml.append("<str name=\"").append(fields.item(i).getNodeName()).append("\">")
                        .append(escape(fields.item(i).getNodeValue())).append("</str>");
            }
            xml.append("</doc>");
        }
        return xml.append("</result></response>").toString();
    }

    private static boolean matches(Element play, String query, Map<String, String> params) {
        final String description = play.getAttribute("PlayDescription").toLowerCase(Locale.US);
        for (String word : query.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!description.contains(word)) {
                return false;
            }
        }
        final String week = ("PRE".equalsIgnoreCase(play.getAttribute("GameType")) ? "1" : "2")
                + String.format(Locale.US, "%02d", parseInt(play.getAttribute("Week"), 0));
        final String team = params.get("team");
        return matches(params.get("season"), play.getAttribute("Season")) && matches(params.get("week"), week)
                && matches(params.get("type"), play.getAttribute("type"))
                && (team == null || team.equalsIgnoreCase(play.getAttribute("AwayTeam"))
                || team.equalsIgnoreCase(play.getAttribute("HomeTeam")));
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equalsIgnoreCase(value);
    }

    //
    // Tools ----------->
    //

    /** The feed file at this path under the data set, or null. */
    private String readFeed(String path) throws IOException {
        final File file = new File(mFeeds, path).getCanonicalFile();
        return file.isFile() && file.toPath().startsWith(mFeeds.toPath()) ? new String(Files.readAllBytes(file.toPath()), UTF_8) : null;
    }

    private Document parseFeed(String path) throws Exception {
        final String text = readFeed(path);
        return text == null ? null : parse(text);
    }

    /** Query and form parameters together. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        final Map<String, String> params = new HashMap<>();
        final String query = exchange.getRequestURI().getRawQuery();
        final String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
            }
        }
        return params;
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static String serialize(Document document) throws Exception {
        final StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    private static String code(String code) {
        return "<result><code>" + code + "</code></result>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
