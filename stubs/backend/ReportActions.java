// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Monitoring tasks and the reports computed from them. A task runs from create_report to
 * end_report; each ended task is a daily report (id = task id) computed, whenever it is asked
 * for, from the account's uploaded history rows whose time lies between the task's start and
 * end. A monthly report aggregates a month's daily reports once the app asks to create it.
 */
final class ReportActions {
    /** The path of the report pages (see pages) and of their chart image under it. */
    static final String PAGES = "/report";
    static final String CHART = "/chart.png";
    /** A reading counts when its body temperature lies in this range (°C); off the body a sensor reads room temperature. */
    static final double MIN_BODY = 30.0;
    static final double MAX_BODY = 42.0;
    /** A reading stands for the time until its side's next reading, at most this many seconds. */
    static final long MAX_GAP = 600;
    /** A daily report is valid with at least 6 hours of valid readings on each side (the app shows less in red). */
    static final int MIN_VALID_MINUTES = 360;

    private static final String[] ADVICE = {
            "Too few valid readings for an assessment. Wear both sensors for a full night and measure again.",
            "Both sides are even. Keep measuring once a month in the recommended window.",
            "A slight difference between the sides. Keep measuring once a month.",
            "A noticeable difference between the sides. Measure again in your next window.",
            "A marked difference between the sides. Measure again soon and consider seeing a doctor.",
            "A large difference between the sides. Please see a doctor for a breast examination.",
    };
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter API_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ReportActions() {
    }

    static void register(BackendServer server) {
        server.on("/api/report/create_report", call -> {
            Account user = call.user;
            if (user.mac_l.isEmpty() || user.mac_r.isEmpty()) throw new Call.Failure(1, "Bind both sensors first");
            Task task = openTask(user);
            if (task == null) {
                task = new Task(user.tasks.size() + 1, now(), user.time_zone);
                user.tasks.add(task);
            }
            return daily(server, user, task);
        });
        server.on("/api/report/end_report", call -> {
            Task task = task(call.user, call.str("taskid"));
            // Ending twice answers the same report, so a retried request still succeeds.
            if (task.isOpen()) task.end = Math.max(now(), task.start);
            return daily(server, call.user, task);
        });
        server.on("/api/user/getUserCureentReport", call -> {
            Task task = openTask(call.user);
            if (task == null && !call.user.tasks.isEmpty()) task = call.user.tasks.get(call.user.tasks.size() - 1);
            if (task == null) throw new Call.Failure(1, "No monitoring yet");
            return daily(server, call.user, task);
        });
        server.on("/api/device/listenList", call -> {
            JsonObject body = call.body();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject report : dailies(server, call.user)) {
                if (body.has("status") && report.get("status").getAsInt() != body.get("status").getAsInt()) continue;
                if (!call.str("is_valid").isEmpty() && !call.str("is_valid").equals(report.get("is_valid").getAsString())) continue;
                rows.add(report);
            }
            return ContentActions.page(call, rows);
        });
        server.on("/api/device/reportRecord", call -> {
            Task task = task(call.user, call.str("report_id"));
            if (!"temp".equals(call.str("output"))) throw new Call.Failure(1, "unknown output " + call.str("output"));
            JsonObject set = new JsonObject();
            set.add("l", temps(side(call.user, task, 1)));
            set.add("r", temps(side(call.user, task, 0)));
            return set;
        });
        // The detail screens post report_id as an int, the invalid-report screen as a String.
        BackendServer.Action read = call -> {
            task(call.user, call.str("report_id")).read = true;
            return new JsonObject();
        };
        server.on("/api/device/reportRead", read);
        server.on("/api/device/readReport", read);

        server.on("/api/report/monthly_v3", call -> {
            YearMonth from = month(call.str("start_time"));
            YearMonth to = month(call.str("end_time"));
            JsonArray months = new JsonArray();
            for (YearMonth m : months(server, call.user)) {
                if (m.isBefore(from) || m.isAfter(to)) continue;
                months.add(monthly(server, call.user, m, true));
            }
            return months;
        });
        server.on("/api/report/check_month_report", call -> {
            YearMonth m = month(call.str("month"));
            checkMonth(server, call.user, m);
            return m.toString();
        });
        server.on("/api/report/create_month_report", call -> {
            YearMonth m = month(call.str("month"));
            checkMonth(server, call.user, m);
            if (!call.user.monthly_reports.containsKey(m.toString())) {
                JsonObject made = new JsonObject();
                made.addProperty("id", call.user.monthly_reports.size() + 1);
                made.addProperty("create_time", TIME.format(Instant.ofEpochSecond(now()).atZone(zone(call.user.time_zone))));
                call.user.monthly_reports.put(m.toString(), made);
            }
            return monthly(server, call.user, m, false);
        });
        // The app's filter (status 2, is_valid "1") asks for the monthly reports made so far.
        server.on("/api/report/month_lists", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (YearMonth m : months(server, call.user)) {
                JsonObject monthly = monthly(server, call.user, m, false);
                if ("1".equals(call.str("is_valid")) && monthly.get("month_status").getAsInt() != 4) continue;
                rows.add(monthly);
            }
            return ContentActions.page(call, rows);
        });
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static ZoneId zone(String timeZone) {
        try {
            return ZoneId.of(timeZone);
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }

    /** The running task, or null. */
    static Task openTask(Account user) {
        for (Task task : user.tasks) {
            if (task.isOpen()) return task;
        }
        return null;
    }

    private static Task task(Account user, String id) {
        for (Task task : user.tasks) {
            if (String.valueOf(task.id).equals(id.trim())) return task;
        }
        throw new Call.Failure(1, "No such report: " + id);
    }

    /** The month a task's report belongs to: the month of its start day. */
    static YearMonth monthOf(Task task) {
        return YearMonth.from(Instant.ofEpochSecond(task.start).atZone(zone(task.time_zone)));
    }

    /** The month of a daily report's reportid (yyyyMMdd). */
    private static YearMonth monthOf(JsonObject report) {
        long day = report.get("reportid").getAsLong();
        return YearMonth.of((int) (day / 10000), (int) (day / 100 % 100));
    }

    private static YearMonth month(String text) {
        try {
            return YearMonth.parse(text.trim());
        } catch (DateTimeParseException e) {
            throw new Call.Failure(1, "month must be yyyy-MM: " + text);
        }
    }

    /** The daily reports of the ended tasks, newest first. */
    static List<JsonObject> dailies(BackendServer server, Account user) {
        List<JsonObject> reports = new ArrayList<>();
        for (int i = user.tasks.size() - 1; i >= 0; i--) {
            Task task = user.tasks.get(i);
            if (!task.isOpen()) reports.add(daily(server, user, task));
        }
        return reports;
    }

    /** The months that have daily reports, newest first. */
    private static List<YearMonth> months(BackendServer server, Account user) {
        List<YearMonth> months = new ArrayList<>();
        for (int i = user.tasks.size() - 1; i >= 0; i--) {
            Task task = user.tasks.get(i);
            if (!task.isOpen() && !months.contains(monthOf(task))) months.add(monthOf(task));
        }
        months.sort((a, b) -> b.compareTo(a));
        return months;
    }

    /** One side's readings in a task, by time (s): {temp, damp}; a repeated upload of a row counts once. */
    static TreeMap<Long, double[]> side(Account user, Task task, int lr) {
        long end = task.isOpen() ? Long.MAX_VALUE : task.end;
        TreeMap<Long, double[]> readings = new TreeMap<>();
        for (JsonObject row : user.history) {
            long time = row.get("time").getAsLong();
            if (time < task.start || time > end || row.get("lr").getAsInt() != lr) continue;
            try {
                double temp = Double.parseDouble(row.get("temp").getAsString());
                double damp = row.has("damp") ? Double.parseDouble(row.get("damp").getAsString()) : 0;
                readings.put(time, new double[]{temp, damp});
            } catch (NumberFormatException | UnsupportedOperationException e) {
                // A row without a readable temperature is no reading.
            }
        }
        return readings;
    }

    static boolean valid(double temp) {
        return temp >= MIN_BODY && temp <= MAX_BODY;
    }

    /**
     * Seconds of valid readings: each valid reading stands for the time until the side's next
     * reading (the last one for the time since the one before), at most MAX_GAP.
     */
    static long validSeconds(TreeMap<Long, double[]> readings) {
        List<Long> times = new ArrayList<>(readings.keySet());
        long seconds = 0;
        for (int i = 0; i < times.size(); i++) {
            if (!valid(readings.get(times.get(i))[0])) continue;
            long gap = i + 1 < times.size() ? times.get(i + 1) - times.get(i) : i > 0 ? times.get(i) - times.get(i - 1) : 0;
            seconds += Math.min(gap, MAX_GAP);
        }
        return seconds;
    }

    private static JsonArray temps(TreeMap<Long, double[]> readings) {
        JsonArray temps = new JsonArray();
        for (double[] r : readings.values()) {
            if (valid(r[0])) temps.add(r[0]);
        }
        return temps;
    }

    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Risk level 1-5 from d, the difference in °C between the left and right sides' average body
     * temperature: d < 0.3 → 1, < 0.5 → 2, < 0.7 → 3, < 1.0 → 4, otherwise 5 (a difference of
     * 1 °C or more is the usual mark of a marked thermal asymmetry). 0 for an invalid report.
     */
    static int level(double diff) {
        if (diff < 0.3) return 1;
        if (diff < 0.5) return 2;
        if (diff < 0.7) return 3;
        if (diff < 1.0) return 4;
        return 5;
    }

    /**
     * A task's report (the Report / RecordDaily fields). status 0 while the task runs, then 2 valid
     * or -1 invalid; lcount / rcount are each side's valid minutes; level and advice come from the
     * left-right difference of the average body temperature (level). Also sent, beyond the app's
     * bean: l_avg_temp, r_avg_temp, l_max_temp, r_max_temp, diff_temp and is_read.
     */
    static JsonObject daily(BackendServer server, Account user, Task task) {
        ZoneId zone = zone(task.time_zone);
        TreeMap<Long, double[]> left = side(user, task, 1);
        TreeMap<Long, double[]> right = side(user, task, 0);
        int lcount = (int) (validSeconds(left) / 60);
        int rcount = (int) (validSeconds(right) / 60);
        double[] l = stats(left);
        double[] r = stats(right);
        double[] both = stats(merge(left, right));
        boolean isValid = lcount >= MIN_VALID_MINUTES && rcount >= MIN_VALID_MINUTES;
        double diff = Math.abs(l[0] - r[0]);
        int level = isValid ? level(diff) : 0;

        long first = Long.MAX_VALUE;
        long last = 0;
        for (TreeMap<Long, double[]> side : List.of(left, right)) {
            if (side.isEmpty()) continue;
            first = Math.min(first, side.firstKey());
            last = Math.max(last, side.lastKey());
        }
        if (first == Long.MAX_VALUE) first = task.start;
        int status = task.isOpen() ? 0 : isValid ? 2 : -1;
        String startDay = API_DAY.format(Instant.ofEpochSecond(task.start).atZone(zone));

        JsonObject report = new JsonObject();
        report.addProperty("id", task.id);
        report.addProperty("taskid", String.valueOf(task.id));
        report.addProperty("reportid", Long.parseLong(startDay));
        report.addProperty("user_id", user.id);
        report.addProperty("org_code", user.org_code);
        Shop shop = server.shops.get(user.org_code);
        report.addProperty("is_test", shop != null ? shop.is_test : 0);
        report.addProperty("time_zone", task.time_zone);
        report.addProperty("firstrecordtime", first);
        report.addProperty("lastrecordtime", last);
        report.addProperty("recordcount", left.size() + right.size());
        report.addProperty("validsecond", Math.min(lcount, rcount) * 60);
        report.addProperty("duration_second", (task.isOpen() ? now() : task.end) - task.start);
        report.addProperty("lcount", lcount);
        report.addProperty("rcount", rcount);
        report.addProperty("max_temp", both[2] > 0 ? fmt(both[1]) : "");
        report.addProperty("avg_temp", both[2] > 0 ? fmt(both[0]) : "");
        report.addProperty("min_temp", both[2] > 0 ? fmt(both[3]) : "");
        report.addProperty("avg_damp", both[2] > 0 ? fmt(both[4]) : "");
        report.addProperty("l_avg_temp", l[2] > 0 ? fmt(l[0]) : "");
        report.addProperty("r_avg_temp", r[2] > 0 ? fmt(r[0]) : "");
        report.addProperty("l_max_temp", l[2] > 0 ? fmt(l[1]) : "");
        report.addProperty("r_max_temp", r[2] > 0 ? fmt(r[1]) : "");
        report.addProperty("diff_temp", l[2] > 0 && r[2] > 0 ? fmt(diff) : "");
        report.addProperty("is_valid", isValid ? 1 : 0);
        report.addProperty("status", status);
        report.addProperty("status_info", status == 0 ? "Testing" : isValid ? "Valid" : "Invalid");
        report.addProperty("level", level);
        report.addProperty("grade", "");
        report.addProperty("advice", task.isOpen() ? "" : ADVICE[level]);
        report.addProperty("remark", "");
        report.addProperty("show_remark", 0);
        report.addProperty("error_tip", status == -1 ? String.format(Locale.ROOT,
                "Valid readings: left %d h %d min, right %d h %d min; each side needs at least %d hours.",
                lcount / 60, lcount % 60, rcount / 60, rcount % 60, MIN_VALID_MINUTES / 60) : "");
        report.addProperty("read_time", DAY.format(Instant.ofEpochSecond(task.start).atZone(zone)));
        report.addProperty("create_time", TIME.format(Instant.ofEpochSecond(task.start).atZone(zone)));
        report.addProperty("update_time", task.isOpen() ? "" : TIME.format(Instant.ofEpochSecond(task.end).atZone(zone)));
        report.addProperty("report_url", reportUrl(server, "user=" + user.id + "&id=" + task.id));
        report.addProperty("report_file_path", "");
        report.addProperty("is_read", task.read ? 1 : 0);
        return report;
    }

    /** {average, max, count, min, average humidity} of the valid readings; count 0 when none. */
    private static double[] stats(TreeMap<Long, double[]> readings) {
        double sum = 0;
        double damp = 0;
        double max = 0;
        double min = 0;
        int count = 0;
        for (double[] r : readings.values()) {
            if (!valid(r[0])) continue;
            max = count == 0 ? r[0] : Math.max(max, r[0]);
            min = count == 0 ? r[0] : Math.min(min, r[0]);
            sum += r[0];
            damp += r[1];
            count++;
        }
        return count == 0 ? new double[]{0, 0, 0, 0, 0} : new double[]{sum / count, max, count, min, damp / count};
    }

    private static TreeMap<Long, double[]> merge(TreeMap<Long, double[]> a, TreeMap<Long, double[]> b) {
        // Keyed apart so that a left and a right reading at the same second both count.
        TreeMap<Long, double[]> all = new TreeMap<>();
        for (Map.Entry<Long, double[]> e : a.entrySet()) all.put(e.getKey() * 2, e.getValue());
        for (Map.Entry<Long, double[]> e : b.entrySet()) all.put(e.getKey() * 2 + 1, e.getValue());
        return all;
    }

    /** appInfo.report_url with the report's query; this server's own pages (PAGES) when none is configured. */
    private static String reportUrl(BackendServer server, String query) {
        String base = server.appInfo.report_url;
        if (base == null || base.isEmpty()) base = server.baseUrl() + PAGES.substring(1);
        return base + (base.contains("?") ? "&" : "?") + query;
    }

    /**
     * The report pages (GET): ?user=U&id=N a daily report, ?user=U&month=yyyy-MM a monthly one,
     * each an HTML page of its figures with a chart image, CHART with the same query: a daily
     * report's valid readings, or a month's daily left and right averages (left red, right blue).
     */
    static HttpHandler pages(BackendServer server) {
        return ex -> {
            try (ex) {
                Map<String, String> query = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
                byte[] out = null;
                String type = null;
                // An unknown user, report or month, or a malformed query, is no page.
                synchronized (server) {
                    Account user = query.getOrDefault("user", "").matches("\\d{1,9}")
                            ? server.accounts.byId(Integer.parseInt(query.get("user"))) : null;
                    List<Double> left = new ArrayList<>();
                    List<Double> right = new ArrayList<>();
                    JsonObject report;
                    if (user == null) {
                        report = null;
                    } else if (query.containsKey("month") && !query.get("month").matches("\\d{4}-\\d{2}")) {
                        report = null;
                    } else if (query.containsKey("month")) {
                        report = monthly(server, user, month(query.get("month")), true);
                        for (JsonElement daily : report.getAsJsonArray("reports")) {
                            String l = daily.getAsJsonObject().get("l_avg_temp").getAsString();
                            String r = daily.getAsJsonObject().get("r_avg_temp").getAsString();
                            if (!l.isEmpty() && !r.isEmpty()) {
                                left.add(0, Double.parseDouble(l));
                                right.add(0, Double.parseDouble(r));
                            }
                        }
                    } else {
                        Task task = null;
                        for (Task t : user.tasks) {
                            if (String.valueOf(t.id).equals(query.get("id"))) task = t;
                        }
                        report = task == null ? null : daily(server, user, task);
                        if (task != null) {
                            for (JsonElement t : temps(side(user, task, 1))) left.add(t.getAsDouble());
                            for (JsonElement t : temps(side(user, task, 0))) right.add(t.getAsDouble());
                        }
                    }
                    if (report == null) {
                        // No page.
                    } else if (ex.getRequestURI().getPath().equals(PAGES + CHART)) {
                        out = chart(left, right);
                        type = "image/png";
                    } else {
                        StringBuilder html = new StringBuilder("<html><body>");
                        for (String name : new String[]{"month", "read_time", "level", "advice", "valid_count",
                                "l_avg_temp", "r_avg_temp", "diff_temp", "lcount", "rcount"}) {
                            if (report.has(name)) html.append("<p>").append(name).append(": ").append(report.get(name).getAsString()).append("</p>");
                        }
                        html.append("<img src=\"").append(server.baseUrl()).append(PAGES.substring(1)).append(CHART)
                                .append('?').append(raw).append("\"/></body></html>");
                        out = html.toString().getBytes(StandardCharsets.UTF_8);
                        type = "text/html; charset=utf-8";
                    }
                }
                if (out == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
            }
        };
    }

    /** A 320×160 PNG of two series on a 30-42 °C scale. */
    private static byte[] chart(List<Double> left, List<Double> right) throws IOException {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 160);
        Color[] colors = {Color.RED, Color.BLUE};
        List<List<Double>> series = List.of(left, right);
        for (int s = 0; s < 2; s++) {
            g.setColor(colors[s]);
            List<Double> values = series.get(s);
            for (int i = 1; i < values.size(); i++) {
                g.drawLine((i - 1) * 319 / Math.max(1, values.size() - 1), y(values.get(i - 1)),
                        i * 319 / Math.max(1, values.size() - 1), y(values.get(i)));
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static int y(double temp) {
        return (int) Math.round(159 - (temp - MIN_BODY) * 159 / (MAX_BODY - MIN_BODY));
    }

    /** Refuses a monthly report for a month without a valid daily report. */
    private static void checkMonth(BackendServer server, Account user, YearMonth month) {
        for (JsonObject report : dailies(server, user)) {
            if (report.get("is_valid").getAsInt() == 1 && monthOf(report).equals(month)) return;
        }
        throw new Call.Failure(1, "No valid daily report in " + month + "; a monthly report needs at least one.");
    }

    /**
     * A month's report (the ReportMonthly / RecordMonthly fields): valid_count valid daily reports,
     * level the highest of their levels, month_status 4 once made by create_month_report, 1 when
     * it can be made, 2 when the month has no valid daily report; with reports, that month's daily
     * reports, newest first.
     */
    static JsonObject monthly(BackendServer server, Account user, YearMonth month, boolean withReports) {
        JsonArray reports = new JsonArray();
        int validCount = 0;
        int level = 0;
        for (JsonObject report : dailies(server, user)) {
            if (!monthOf(report).equals(month)) continue;
            reports.add(report);
            if (report.get("is_valid").getAsInt() == 1) {
                validCount++;
                level = Math.max(level, report.get("level").getAsInt());
            }
        }
        JsonObject made = user.monthly_reports.get(month.toString());
        int status = made != null ? 4 : validCount > 0 ? 1 : 2;
        JsonObject monthly = new JsonObject();
        monthly.addProperty("id", made != null ? made.get("id").getAsInt() : 0);
        monthly.addProperty("month", month.toString());
        monthly.addProperty("level", level);
        monthly.addProperty("advice", ADVICE[level]);
        monthly.addProperty("valid_count", validCount);
        monthly.addProperty("month_status", status);
        monthly.addProperty("month_status_text", status == 4 ? "View report" : status == 1 ? "Create report" : "No valid data");
        monthly.addProperty("create_time", made != null ? made.get("create_time").getAsString() : "");
        String url = made != null ? reportUrl(server, "user=" + user.id + "&month=" + month) : "";
        monthly.addProperty("detail_url", url);
        monthly.addProperty("report_url", url);
        if (withReports) monthly.add("reports", reports);
        return monthly;
    }
}
