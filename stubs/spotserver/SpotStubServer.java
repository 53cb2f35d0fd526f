/*
 * Stand-in for the app's backend server (the real one cannot be had): a small in-memory HTTP
 * server that answers the calls of de.daldabex.net.SpotBackendService and PushDeviceService.
 */
package spotserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.daldabex.model.Hunter;
import de.daldabex.model.News;
import de.daldabex.model.Spot;
import de.daldabex.model.User;
import de.daldabex.push.PushDevice;

/**
 * Keeps users, spots, images, news and push devices in memory.
 *
 * Routes (JSON in and out, dates as yyyy-MM-dd'T'HH:mm:ss):
 * POST /users (form field user = user JSON), PUT /users (same), POST /users/login (form fields
 * userId, password), GET /hunters/{userId}, GET /ranking, POST /spots (Spot JSON, answers the id
 * as a JSON string), GET /spots/newest?page=&limit=,
 * GET /spots/markers?southLat=&northLat=&westLon=&eastLon=, GET /spots/{id},
 * DELETE /spots/{id}, POST /spots/{id}/likeThisSpot (form field like=true|false), GET /news,
 * POST /pushdevices (PushDevice JSON), GET /images/{name}.png.
 *
 * Points rule: a hunter gets 10 points per spot they own. Level = 1 + points / 50, named by
 * LEVEL_NAMES (the last name for every higher level), percentage to the next level =
 * (points % 50) * 2, ranking number = 1 + number of users with more points.
 */
public class SpotStubServer {

    private static final int POINTS_PER_SPOT = 10;
    private static final int POINTS_PER_LEVEL = 50;
    private static final String[] LEVEL_NAMES = {"Lurker", "Rookie", "Local", "Shredder", "Legend"};
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    private final Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    private final int mRequestedPort;
    private final String mNewsFile;

    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<Long, Spot> mSpots = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private final Map<String, PushDevice> mDevices = new HashMap<>();
    private final List<News> mNews = new ArrayList<>();
    private long mLastSpotId;
    private long mLastImageId;

    private HttpServer mServer;
    private ExecutorService mExecutor;

    /**
     * @param port     0 takes a free port
     * @param newsFile a JSON array of News, or null for none
     */
    public SpotStubServer(int port, String newsFile) {
        mRequestedPort = port;
        mNewsFile = newsFile;
    }

    /**
     * Reads the news file and starts answering on the loopback address.
     */
    public synchronized void start() throws IOException {
        mNews.clear();
        if (mNewsFile != null) {
            String json = new String(Files.readAllBytes(Paths.get(mNewsFile)), StandardCharsets.UTF_8);
            News[] news = mGson.fromJson(json, News[].class);
            if (news != null) {
                mNews.addAll(Arrays.asList(news));
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), mRequestedPort), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public synchronized String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    //region read-only lookups (copies)

    public synchronized Spot getSpot(long spotId) {
        return copy(mSpots.get(spotId), Spot.class);
    }

    public synchronized User getUser(String userId) {
        return copy(mUsers.get(userId), User.class);
    }

    public synchronized PushDevice getPushDevice(String token) {
        return copy(mDevices.get(token), PushDevice.class);
    }

    /**
     * Every stored spot, newest first.
     */
    public synchronized List<Spot> getSpots() {
        List<Spot> result = new ArrayList<>();
        for (Spot spot : newestSpots()) {
            result.add(copy(spot, Spot.class));
        }
        return result;
    }

    //endregion

    //region HTTP

    /**
     * A failed request, answered with its status and a short JSON message.
     */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Map-marker shape of a spot, the JSON form of the app's SpotMarker.
     */
    private static class Marker {
        long id;
        String name;
        double lat;
        double lon;
        Spot.Type type;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] answer;
        try {
            String[] path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i], "UTF-8");
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String contentTypeIn = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentTypeIn != null && contentTypeIn.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            Object result = route(exchange.getRequestMethod(), path, params, body);
            if (result instanceof byte[]) {
                contentType = "image/png";
                answer = (byte[]) result;
            } else {
                answer = ((String) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (JsonParseException | IllegalArgumentException e) {
            status = 400;
            answer = error("bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Answers a request as JSON text, or as image bytes for /images. Runs under the server's lock,
     * so stored objects are never serialized while another request changes them.
     */
    private synchronized Object route(String method, String[] path, Map<String, String> params, String body) {
        String first = path[0];
        int n = path.length;
        if (method.equals("GET") && first.equals("images") && n == 2) {
            byte[] image = mImages.get(path[1]);
            if (image == null) throw new Fail(404, "no such image");
            return image;
        } else if (first.equals("users") && n == 1 && method.equals("POST")) {
            return mGson.toJson(createUser(mGson.fromJson(required(params, "user"), User.class)));
        } else if (first.equals("users") && n == 1 && method.equals("PUT")) {
            return mGson.toJson(editUser(mGson.fromJson(required(params, "user"), User.class)));
        } else if (first.equals("users") && n == 2 && path[1].equals("login") && method.equals("POST")) {
            return mGson.toJson(login(required(params, "userId"), required(params, "password")));
        } else if (first.equals("hunters") && n == 2 && method.equals("GET")) {
            User user = mUsers.get(path[1]);
            if (user == null) throw new Fail(404, "no such user");
            return mGson.toJson(hunterOf(user));
        } else if (first.equals("ranking") && n == 1 && method.equals("GET")) {
            return mGson.toJson(ranking());
        } else if (first.equals("news") && n == 1 && method.equals("GET")) {
            List<News> news = new ArrayList<>(mNews);
            news.sort(Comparator.comparing((News item) -> item.pubDate,
                    Comparator.nullsFirst(Comparator.<Date>naturalOrder())).reversed());
            return mGson.toJson(news);
        } else if (first.equals("pushdevices") && n == 1 && method.equals("POST")) {
            PushDevice device = mGson.fromJson(body, PushDevice.class);
            if (device == null || device.deviceToken == null || device.deviceToken.isEmpty()) {
                throw new Fail(400, "device token missing");
            }
            mDevices.put(device.deviceToken, device);
            return mGson.toJson(device);
        } else if (first.equals("spots")) {
            return routeSpots(method, path, params, body);
        }
        throw new Fail(404, "no such route: " + method + " /" + String.join("/", path));
    }

    private String routeSpots(String method, String[] path, Map<String, String> params, String body) {
        int n = path.length;
        if (n == 1 && method.equals("POST")) {
            return mGson.toJson(String.valueOf(uploadSpot(mGson.fromJson(body, Spot.class))));
        } else if (n == 2 && path[1].equals("newest") && method.equals("GET")) {
            int page = Integer.parseInt(required(params, "page"));
            int limit = Integer.parseInt(required(params, "limit"));
            if (page < 0 || limit < 1) throw new Fail(400, "page >= 0 and limit >= 1 expected");
            List<Spot> spots = newestSpots();
            long from = Math.min((long) page * limit, spots.size());
            return mGson.toJson(spots.subList((int) from, (int) Math.min(from + limit, spots.size())));
        } else if (n == 2 && path[1].equals("markers") && method.equals("GET")) {
            return mGson.toJson(markers(Double.parseDouble(required(params, "southLat")),
                    Double.parseDouble(required(params, "northLat")),
                    Double.parseDouble(required(params, "westLon")),
                    Double.parseDouble(required(params, "eastLon"))));
        }
        Spot spot = n >= 2 ? mSpots.get(Long.parseLong(path[1])) : null;
        if (spot == null) throw new Fail(404, "no such spot");
        if (n == 2 && method.equals("GET")) {
            return mGson.toJson(spot);
        } else if (n == 2 && method.equals("DELETE")) {
            mSpots.remove(spot.spotId);
            dropImages(spot.imgUrls, Collections.<String>emptyList());
            return mGson.toJson(spot);
        } else if (n == 3 && path[2].equals("likeThisSpot") && method.equals("POST")) {
            boolean like = Boolean.parseBoolean(required(params, "like"));
            spot.likes = like ? spot.likes + 1 : Math.max(0, spot.likes - 1);
            return mGson.toJson(spot);
        }
        throw new Fail(404, "no such route: " + method + " /" + String.join("/", path));
    }

    //endregion

    //region users and hunters

    /**
     * A new user is stored. A social login already stored with the same login type gets its
     * stored user back; any other known id is refused with 403.
     */
    private User createUser(User user) {
        if (user == null || user.userId == null || user.userId.isEmpty()) throw new Fail(400, "userId missing");
        User stored = mUsers.get(user.userId);
        if (stored != null) {
            boolean social = user.loginType == User.LoginType.Facebook || user.loginType == User.LoginType.GPlus;
            if (social && stored.loginType == user.loginType) {
                return withLevel(stored);
            }
            throw new Fail(403, "user already exists");
        }
        user.setId(null);
        user.profilePhoto = storeImage(user.profilePhoto);
        mUsers.put(user.userId, user);
        return withLevel(user);
    }

    /**
     * Updates name, password and photo of a known user; id and login type stay.
     */
    private User editUser(User user) {
        if (user == null || user.userId == null) throw new Fail(400, "userId missing");
        User stored = mUsers.get(user.userId);
        if (stored == null) throw new Fail(404, "no such user");
        stored.firstName = user.firstName;
        stored.lastName = user.lastName;
        if (user.password != null) {
            stored.password = user.password;
        }
        stored.profilePhoto = storeImage(user.profilePhoto);
        return withLevel(stored);
    }

    private User login(String userId, String password) {
        User stored = mUsers.get(userId);
        if (stored == null || stored.password == null || !stored.password.equals(password)) {
            throw new Fail(403, "wrong e-mail or password");
        }
        return withLevel(stored);
    }

    private int points(String userId) {
        int owned = 0;
        for (Spot spot : mSpots.values()) {
            if (userId.equals(spot.ownerUserId)) owned++;
        }
        return owned * POINTS_PER_SPOT;
    }

    private int rankingNumber(int points) {
        int better = 0;
        for (User other : mUsers.values()) {
            if (points(other.userId) > points) better++;
        }
        return 1 + better;
    }

    /**
     * Writes the level fields (see the class comment) into the stored user and returns it.
     */
    private User withLevel(User user) {
        Hunter hunter = hunterOf(user);
        user.lvl = hunter.lvl;
        user.lvlName = hunter.lvlName;
        user.lvlSpotsAdded = hunter.lvlSpotsAdded;
        user.lvlTotalPoints = hunter.lvlTotalPoints;
        user.lvlPercentageTillNextLevel = hunter.lvlPercentageTillNextLevel;
        user.rankingNumber = hunter.rankingNumber;
        return user;
    }

    private Hunter hunterOf(User user) {
        Hunter hunter = new Hunter();
        hunter.userId = user.userId;
        hunter.firstName = user.firstName;
        hunter.lastName = user.lastName;
        hunter.profilePhoto = user.profilePhoto == null ? "" : user.profilePhoto;
        for (Spot spot : newestSpots()) {
            if (user.userId.equals(spot.ownerUserId)) hunter.spotsAddedList.add(spot);
        }
        hunter.lvlSpotsAdded = hunter.spotsAddedList.size();
        hunter.lvlTotalPoints = points(user.userId);
        hunter.lvl = 1 + hunter.lvlTotalPoints / POINTS_PER_LEVEL;
        hunter.lvlName = LEVEL_NAMES[Math.min(hunter.lvl, LEVEL_NAMES.length) - 1];
        hunter.lvlPercentageTillNextLevel = (hunter.lvlTotalPoints % POINTS_PER_LEVEL) * 100f / POINTS_PER_LEVEL;
        hunter.rankingNumber = rankingNumber(hunter.lvlTotalPoints);
        return hunter;
    }

    /**
     * Every user as a hunter, most points first (ties by user id).
     */
    private List<Hunter> ranking() {
        List<Hunter> hunters = new ArrayList<>();
        for (User user : mUsers.values()) {
            hunters.add(hunterOf(user));
        }
        hunters.sort(Comparator.comparingInt((Hunter h) -> -h.lvlTotalPoints).thenComparing(h -> h.userId));
        return hunters;
    }

    //endregion

    //region spots

    /**
     * Creates (spotId -1, the editor becomes the owner) or updates (owner and likes stay) a spot;
     * answers its id.
     */
    private long uploadSpot(Spot spot) {
        if (spot == null) throw new Fail(400, "spot missing");
        Spot stored = null;
        if (spot.spotId == -1) {
            spot.spotId = ++mLastSpotId;
            spot.ownerUserId = spot.lastEditedUserId;
            spot.likes = 0;
        } else {
            stored = mSpots.get(spot.spotId);
            if (stored == null) throw new Fail(404, "no such spot");
            spot.ownerUserId = stored.ownerUserId;
            spot.likes = stored.likes;
        }
        List<String> urls = new ArrayList<>();
        for (String image : spot.imgUrls == null ? Collections.<String>emptyList() : spot.imgUrls) {
            String url = storeImage(image);
            if (!url.isEmpty()) urls.add(url);
        }
        if (stored != null) {
            dropImages(stored.imgUrls, urls);
        }
        spot.imgUrls = urls;
        if (spot.obstacles == null) spot.obstacles = new ArrayList<>();
        User editor = spot.lastEditedUserId == null ? null : mUsers.get(spot.lastEditedUserId);
        if (editor != null) {
            spot.lastEditedUserName = editor.firstName + " " + editor.lastName;
            spot.lastEditedUserPhoto = editor.profilePhoto;
        }
        spot.lastEditedDate = new Date();
        mSpots.put(spot.spotId, spot);
        return spot.spotId;
    }

    /**
     * Newest edit date first, then the higher id.
     */
    private List<Spot> newestSpots() {
        List<Spot> spots = new ArrayList<>(mSpots.values());
        spots.sort(Comparator.comparing((Spot s) -> s.lastEditedDate).thenComparingLong(s -> s.spotId).reversed());
        return spots;
    }

    /**
     * Markers of the spots inside the box; a box whose west edge lies east of its east edge
     * crosses the 180th meridian.
     */
    private List<Marker> markers(double south, double north, double west, double east) {
        List<Marker> markers = new ArrayList<>();
        for (Spot spot : newestSpots()) {
            boolean inLat = spot.latitude >= south && spot.latitude <= north;
            boolean inLon = west <= east
                    ? spot.longitude >= west && spot.longitude <= east
                    : spot.longitude >= west || spot.longitude <= east;
            if (inLat && inLon) {
                Marker marker = new Marker();
                marker.id = spot.spotId;
                marker.name = spot.name;
                marker.lat = spot.latitude;
                marker.lon = spot.longitude;
                marker.type = spot.type;
                markers.add(marker);
            }
        }
        return markers;
    }

    //endregion

    //region images

    /**
     * Keeps http(s) URLs and empty values as they are; stores Base64 PNG data (URL-safe or plain
     * alphabet) and answers the URL it is served under.
     */
    private String storeImage(String image) {
        if (image == null || image.isEmpty() || image.startsWith("http://") || image.startsWith("https://")) {
            return image == null ? "" : image;
        }
        String base64 = image.replaceAll("\\s", "").replace('+', '-').replace('/', '_');
        byte[] png = Base64.getUrlDecoder().decode(base64);
        if (png.length < PNG_SIGNATURE.length
                || !Arrays.equals(Arrays.copyOf(png, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
            throw new Fail(400, "image is not a PNG");
        }
        String name = "img" + (++mLastImageId) + ".png";
        mImages.put(name, png);
        return getUrl() + "/images/" + name;
    }

    /**
     * Forgets the images of old that this server stored and that keep is not using any more.
     */
    private void dropImages(List<String> old, List<String> keep) {
        String prefix = getUrl() + "/images/";
        for (String url : old) {
            if (url.startsWith(prefix) && !keep.contains(url)) {
                mImages.remove(url.substring(prefix.length()));
            }
        }
    }

    //endregion

    //region helpers

    private <T> T copy(T object, Class<T> type) {
        return object == null ? null : mGson.fromJson(mGson.toJson(object), type);
    }

    private byte[] error(String message) {
        Map<String, String> error = new HashMap<>();
        error.put("error", message);
        return mGson.toJson(error).getBytes(StandardCharsets.UTF_8);
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new Fail(400, "parameter missing: " + name);
        return value;
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    //endregion

    /**
     * Usage: SpotStubServer [port (0 = free port, default 8080)] [news file]
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SpotStubServer server = new SpotStubServer(port, args.length > 1 ? args[1] : null);
        server.start();
        System.out.println("Spot stub server listening on " + server.getUrl());
        Thread.currentThread().join();
    }
}
