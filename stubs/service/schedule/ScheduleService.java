// Stand-in for the schedule data service that the app asks under /omi_data/. It answers as the
// HTTP proxy that http.proxyHost/http.proxyPort name, whatever host the app's URL holds, and
// computes every answer from stubs/service/omi_data.json: degrees with their cycles and courses
// (with prerequisites), and per shift ("morning", "evening") the sections of each course.
package schedule;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScheduleService {

    static final String[] ORDINALS = {"first", "second", "third", "fourth", "fifth", "sixth"};
    static final Pattern PATH = Pattern.compile("/omi_data/(pensumList|(morning|evening)(AllCourses|Sections|Update))\\.php");

    final JsonObject data;

    ScheduleService(JsonObject data) {
        this.data = data;
    }

    /** Starts the service on 127.0.0.1 at the given port (0 for any free one). */
    public static HttpServer start(int port) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/service/omi_data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        ScheduleService service = new ScheduleService(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Schedule service on 127.0.0.1:" + server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject answer = null;
        if (matcher.matches()) {
            if (matcher.group(2) == null) {
                answer = pensum(query.get("major"));
            } else {
                JsonObject shift = data.getAsJsonObject(matcher.group(2));
                switch (matcher.group(3)) {
                    case "AllCourses":
                        answer = allCourses(matcher.group(2), shift, query.get("major"), query.get("cycle"));
                        break;
                    case "Sections":
                        answer = sections(shift, query.get("course"));
                        break;
                    default:
                        answer = update(shift, query);
                }
            }
        }
        byte[] body = (answer == null ? "" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    JsonObject degree(String major) {
        JsonObject degrees = data.getAsJsonObject("degrees");
        return major != null && degrees.has(major) ? degrees.getAsJsonObject(major) : new JsonObject();
    }

    /** Cycle names in order, and under each name its courses with their prerequisites. */
    JsonObject pensum(String major) {
        JsonObject answer = new JsonObject();
        JsonArray allCycles = new JsonArray();
        answer.add("allCycles", allCycles);
        for (Map.Entry<String, JsonElement> cycle : degree(major).entrySet()) {
            allCycles.add(cycle.getKey());
            JsonArray courses = new JsonArray();
            for (JsonElement element : cycle.getValue().getAsJsonArray()) {
                JsonObject course = new JsonObject();
                course.add("course", element.getAsJsonObject().get("course"));
                JsonArray pre = element.getAsJsonObject().getAsJsonArray("pre");
                for (int i = 0; pre != null && i < pre.size(); i++) {
                    course.add(ORDINALS[i] + "Pre", pre.get(i));
                }
                courses.add(course);
            }
            answer.add(cycle.getKey(), courses);
        }
        return answer;
    }

    /** Every course with a section in the shift, and the courses of the degree's cycle. */
    JsonObject allCourses(String shiftName, JsonObject shift, String major, String cycle) {
        JsonObject answer = new JsonObject();
        JsonArray shiftCourses = new JsonArray();
        shift.keySet().forEach(shiftCourses::add);
        answer.add(shiftName + "Courses", shiftCourses);
        JsonArray cycleCourses = new JsonArray();
        JsonObject degree = degree(major);
        if (cycle != null && degree.has(cycle)) {
            for (JsonElement element : degree.getAsJsonArray(cycle)) {
                cycleCourses.add(element.getAsJsonObject().get("course"));
            }
        }
        answer.add("cycleCourses", cycleCourses);
        return answer;
    }

    /** The course's sections in the shift; a course that the shift does not give is left out. */
    JsonObject sections(JsonObject shift, String course) {
        JsonObject answer = new JsonObject();
        if (course != null && shift.has(course)) {
            JsonArray sections = new JsonArray();
            for (JsonElement section : shift.getAsJsonArray(course)) {
                JsonObject entry = periods(section.getAsJsonObject());
                entry.add("section", section.getAsJsonObject().get("section"));
                entry.add("professor", section.getAsJsonObject().get("professor"));
                sections.add(entry);
            }
            answer.add(course, sections);
        }
        return answer;
    }

    /**
     * For each courseN/sectionN pair: "exists" "yes" with the section's hours and rooms while the
     * shift still gives that section, else "no". A course that the shift does not give is left out.
     */
    JsonObject update(JsonObject shift, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        for (int n = 1; query.containsKey("course" + n); n++) {
            String course = query.get("course" + n);
            if (!shift.has(course)) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("exists", "no");
            for (JsonElement section : shift.getAsJsonArray(course)) {
                if (section.getAsJsonObject().get("section").getAsString().equals(query.get("section" + n))) {
                    entry = periods(section.getAsJsonObject());
                    entry.addProperty("exists", "yes");
                }
            }
            answer.add(course, entry);
        }
        return answer;
    }

    /** firstHour/firstRoom up to sixthHour/sixthRoom, only for the periods the section has. */
    static JsonObject periods(JsonObject section) {
        JsonObject entry = new JsonObject();
        JsonArray periods = section.getAsJsonArray("periods");
        for (int i = 0; i < periods.size(); i++) {
            entry.add(ORDINALS[i] + "Hour", periods.get(i).getAsJsonArray().get(0));
            entry.add(ORDINALS[i] + "Room", periods.get(i).getAsJsonArray().get(1));
        }
        return entry;
    }
}
