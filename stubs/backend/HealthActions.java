// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's summary, the menstrual calendar, the daily breast and health log and the
 * recommended test windows. A cycle starts on the first day of a menses run (the latest run the
 * user marked, else the profile's last_menses_date) and repeats every menses_period days (28 when
 * unset); the recommended test window is day 7 to day 10 of each cycle.
 */
final class HealthActions {
    /** Day 7 to day 10 of a cycle, counted from its first day (day 1). */
    static final int TEST_FROM = 6;
    static final int TEST_TO = 9;
    static final int DEFAULT_PERIOD = 28;
    static final int DEFAULT_DURATION = 5;
    private static final String[] RANGES = {"current", "next_one", "next_two", "next_three"};
    private static final DateTimeFormatter API_DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** The profile's last_menses_date, padded or not ("2021-12-5" when menopause is set). */
    private static final DateTimeFormatter PROFILE_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    private HealthActions() {
    }

    static void register(BackendServer server) {
        server.on("/api/user/summary", call -> summary(server, call));
        server.on("/api/user/getUserBestCheck", call -> recommend(call.user, today(call.user)));
        server.on("/api/user/getUserHealthyDay", call -> {
            String date = day(call.str("date"));
            JsonObject day = call.user.healthy_days.get(date);
            if (day != null) return day;
            JsonObject blank = new JsonObject();
            blank.addProperty("date", date);
            blank.addProperty("breast_recent", "");
            blank.addProperty("healthy_else", "");
            return blank;
        });
        server.on("/api/user/updateUserHealthy", call -> {
            String date = day(call.str("date"));
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.addProperty("breast_recent", flags(call.str("breast_recent")));
            day.addProperty("healthy_else", flags(call.str("healthy_else")));
            call.user.healthy_days.put(date, day);
            return day;
        });
        server.on("/api/user/getUserMenses", call -> mensesMonth(call.user, yearMonth(call)));
        // menses is the JSON text of every day marked in that month; it replaces the month's set.
        server.on("/api/user/updateUserMenses", call -> {
            YearMonth month = yearMonth(call);
            List<JsonObject> days = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(call.str("menses")).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                LocalDate date = LocalDate.of(in.get("year").getAsInt(), in.get("month").getAsInt(), in.get("date").getAsInt());
                if (!YearMonth.from(date).equals(month)) throw new Call.Failure(1, date + " is not in " + month);
                JsonObject day = new JsonObject();
                day.addProperty("year", date.getYear());
                day.addProperty("month", date.getMonthValue());
                day.addProperty("date", date.getDayOfMonth());
                day.addProperty("paint", in.has("paint") ? in.get("paint").getAsInt() : 0);
                day.addProperty("flow", in.has("flow") ? in.get("flow").getAsInt() : 0);
                days.add(day);
            }
            call.user.menses.subMap(month.atDay(1).toString(), true, month.atEndOfMonth().toString(), true).clear();
            for (JsonObject day : days) {
                call.user.menses.put(LocalDate.of(day.get("year").getAsInt(), day.get("month").getAsInt(),
                        day.get("date").getAsInt()).toString(), day);
            }
            return mensesMonth(call.user, month);
        });
    }

    static LocalDate today(Account user) {
        return LocalDate.now(ReportActions.zone(user.time_zone));
    }

    private static String day(String text) {
        try {
            return LocalDate.parse(text.trim(), API_DAY).format(API_DAY);
        } catch (DateTimeParseException e) {
            throw new Call.Failure(1, "date must be yyyyMMdd: " + text);
        }
    }

    /** Check boxes as the app writes them: "1" or "0", each followed by ",". */
    private static String flags(String text) {
        if (!text.matches("([01],)*")) throw new Call.Failure(1, "flags must be like 1,0,0,: " + text);
        return text;
    }

    private static YearMonth yearMonth(Call call) {
        JsonObject body = call.body();
        return YearMonth.of(body.get("year").getAsInt(), body.get("month").getAsInt());
    }

    /** The first day of the latest menses run marked, else the profile's last_menses_date, else null. */
    static LocalDate lastMensesStart(Account user) {
        LocalDate latest = null;
        for (String key : user.menses.keySet()) {
            LocalDate day = LocalDate.parse(key);
            if (user.menses.containsKey(day.minusDays(1).toString())) continue;
            if (latest == null || day.isAfter(latest)) latest = day;
        }
        if (latest != null) return latest;
        try {
            return LocalDate.parse(user.last_menses_date.trim(), PROFILE_DAY);
        } catch (DateTimeParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * RangeMonths: current is the first cycle whose test window has not passed by today, then the
     * three after it; each {start_date, end_date} (test window), {menses_start, menses_end}
     * (predicted menses, none after menopause), expect (days until the window) and menses_period,
     * dates yyyyMMdd. All empty when no menses date is known.
     */
    static JsonObject recommend(Account user, LocalDate today) {
        JsonObject ranges = new JsonObject();
        LocalDate start = lastMensesStart(user);
        int period = user.menses_period > 0 ? user.menses_period : DEFAULT_PERIOD;
        int duration = user.menses_duration > 0 ? user.menses_duration : DEFAULT_DURATION;
        long k = 0;
        if (start != null) {
            long behind = ChronoUnit.DAYS.between(start.plusDays(TEST_TO), today);
            if (behind > 0) k = (behind + period - 1) / period;
        }
        for (int i = 0; i < RANGES.length; i++) {
            JsonObject range = new JsonObject();
            if (start == null) {
                range.addProperty("start_date", "");
                range.addProperty("end_date", "");
                range.addProperty("menses_start", "");
                range.addProperty("menses_end", "");
                range.addProperty("expect", 0);
                range.addProperty("menses_period", 0);
            } else {
                LocalDate cycle = start.plusDays((k + i) * period);
                boolean menopause = user.is_menopause == 1;
                range.addProperty("start_date", cycle.plusDays(TEST_FROM).format(API_DAY));
                range.addProperty("end_date", cycle.plusDays(TEST_TO).format(API_DAY));
                range.addProperty("menses_start", menopause ? "" : cycle.format(API_DAY));
                range.addProperty("menses_end", menopause ? "" : cycle.plusDays(duration - 1).format(API_DAY));
                range.addProperty("expect", Math.max(0, ChronoUnit.DAYS.between(today, cycle.plusDays(TEST_FROM))));
                range.addProperty("menses_period", period);
            }
            ranges.add(RANGES[i], range);
        }
        return ranges;
    }

    /**
     * MensesMonth: the marked days of the month and of the months before and after it, the days
     * with a monitoring task in those three months (report, yyyyMMdd numbers) and recommend.
     */
    static JsonObject mensesMonth(Account user, YearMonth month) {
        JsonObject answer = new JsonObject();
        answer.add("menses", mensesOf(user, month));
        answer.add("menses_prve", mensesOf(user, month.minusMonths(1)));
        answer.add("menses_next", mensesOf(user, month.plusMonths(1)));
        List<Integer> report = new ArrayList<>();
        for (Task task : user.tasks) {
            LocalDate day = Instant.ofEpochSecond(task.start).atZone(ReportActions.zone(task.time_zone)).toLocalDate();
            YearMonth m = YearMonth.from(day);
            if (m.isBefore(month.minusMonths(1)) || m.isAfter(month.plusMonths(1))) continue;
            int number = Integer.parseInt(day.format(API_DAY));
            if (!report.contains(number)) report.add(number);
        }
        JsonArray days = new JsonArray();
        for (int number : report) days.add(number);
        answer.add("report", days);
        answer.add("recommend", recommend(user, today(user)));
        return answer;
    }

    private static JsonArray mensesOf(Account user, YearMonth month) {
        JsonArray days = new JsonArray();
        for (JsonObject day : user.menses.subMap(month.atDay(1).toString(), true, month.atEndOfMonth().toString(), true).values()) {
            days.add(day);
        }
        return days;
    }

    /**
     * Summary: the bound MACs, the running task (id 0 when none), the daily reports {date, memo},
     * unread messages, and check_hint, the current test window as the home screen shows it.
     */
    private static JsonObject summary(BackendServer server, Call call) {
        Account user = call.user;
        LocalDate today = today(user);
        JsonObject current = recommend(user, today).getAsJsonObject("current");
        String from = current.get("start_date").getAsString();
        String to = current.get("end_date").getAsString();
        Task open = ReportActions.openTask(user);

        int unread = 0;
        for (Content.Message message : server.content.messagesFor(user)) {
            if (!user.read_messages.contains(message.id)) unread++;
        }
        JsonArray reports = new JsonArray();
        for (JsonObject daily : ReportActions.dailies(server, user)) {
            JsonObject item = new JsonObject();
            item.addProperty("date", daily.get("read_time").getAsString());
            item.addProperty("memo", daily.get("advice").getAsString());
            reports.add(item);
        }
        JsonObject task = new JsonObject();
        task.addProperty("id", open != null ? open.id : 0);
        task.addProperty("create_time", open != null ? open.start : 0);
        task.addProperty("duration_second", open != null ? ReportActions.now() - open.start : 0);
        boolean inWindow = !from.isEmpty() && today.format(API_DAY).compareTo(from) >= 0 && today.format(API_DAY).compareTo(to) <= 0;

        JsonObject summary = new JsonObject();
        summary.addProperty("unread_count", unread);
        summary.addProperty("true_name", user.true_name);
        summary.addProperty("is_menopause", user.is_menopause);
        summary.addProperty("task_remind", open == null && inWindow ? 1 : 0);
        summary.addProperty("task_duration", ReportActions.MIN_VALID_MINUTES / 60);
        summary.addProperty("mac_l", user.mac_l);
        summary.addProperty("mac_r", user.mac_r);
        summary.add("reports", reports);
        summary.add("task", task);
        summary.addProperty("month_status", open != null ? 1 : 2);
        summary.addProperty("month_status_text", open != null ? "Monitoring" : "Not monitoring");
        summary.addProperty("is_novice", user.tasks.isEmpty() ? 0 : 1);
        summary.addProperty("check_hint", from.isEmpty() ? "" : window(from, call.param("lan")) + " ~ " + window(to, call.param("lan")));
        return summary;
    }

    /** A window day as the home screen writes it: "MM月dd日" for simplified Chinese ("sh"), else "dd-MM". */
    private static String window(String apiDay, String lan) {
        LocalDate day = LocalDate.parse(apiDay, API_DAY);
        return "sh".equals(lan) ? day.format(DateTimeFormatter.ofPattern("MM\u6708dd\u65e5"))
                : day.format(DateTimeFormatter.ofPattern("dd-MM"));
    }
}
