// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Notifications, articles (about the device, help, by id), the FAQ and the enterprise values. */
final class ContentActions {
    static final int PAGE_SIZE = 10;

    private ContentActions() {
    }

    static void register(BackendServer server) {
        Content content = server.content;
        // status "" lists all, "0" the unread and "1" the read messages.
        server.on("/api/user/message", call -> {
            String status = call.str("status");
            List<Object> items = new ArrayList<>();
            for (Content.Message message : content.messagesFor(call.user)) {
                JsonObject json = server.gson.toJsonTree(message).getAsJsonObject();
                String read = call.user.read_messages.contains(message.id) ? "1" : "0";
                json.addProperty("status", read);
                if (status.isEmpty() || status.equals(read)) items.add(json);
            }
            return page(call, items);
        });
        server.on("/api/user/messageRead", call -> {
            int id = Integer.parseInt(call.str("message_id"));
            for (Content.Message message : content.messagesFor(call.user)) {
                if (message.id == id) {
                    call.user.read_messages.add(id);
                    return "1";
                }
            }
            throw new Call.Failure(1, "message does not exist");
        });
        server.on("/api/user/messageNumber", call -> {
            List<Content.Message> messages = content.messagesFor(call.user);
            int unread = 0;
            for (Content.Message message : messages) {
                if (!call.user.read_messages.contains(message.id)) unread++;
            }
            JsonObject number = new JsonObject();
            number.addProperty("number", unread);
            number.addProperty("count", messages.size());
            return number;
        });
        // The id comes in the body and again in the query.
        server.on("/api/publics/info", call -> {
            String id = call.str("id").isEmpty() ? call.param("id") : call.str("id");
            Content.Article article = content.article(Integer.parseInt(id));
            if (article == null) throw new Call.Failure(1, "content does not exist");
            article.click++;
            return article;
        });
        server.on("/api/publics/aboutDevice", call -> articles(content, Content.ABOUT_DEVICE, call));
        server.on("/api/publics/help", call -> articles(content, Content.HELP, call));
        server.on("/api/publics/questionClass", call -> content.faqClasses);
        // The body is "{}"; keyword, cate_id and p come in the query.
        server.on("/api/publics/question", call -> {
            String keyword = call.param("keyword");
            String classId = call.param("cate_id");
            List<Object> items = new ArrayList<>();
            for (Content.FaqItem item : content.faqItems) {
                if (!classId.isEmpty() && !classId.equals("0") && !classId.equals(String.valueOf(item.cate_id))) continue;
                if (!item.title.contains(keyword) && !item.content.contains(keyword)) continue;
                items.add(item);
            }
            return page(call, items);
        });
        server.on("/api/publics/enterpriseValue", call -> {
            JsonObject text = server.systemText("ent_value");
            JsonObject values = new JsonObject();
            values.addProperty("content", text == null ? "" : text.get("content").getAsString());
            return values;
        });
    }

    /** A section's articles, narrowed by the query's keyword and type when they are not empty. */
    private static Map<String, Object> articles(Content content, String section, Call call) {
        String keyword = call.param("keyword");
        String type = call.param("type");
        List<Object> items = new ArrayList<>();
        for (Content.Article article : content.articles) {
            if (!article.section.equals(section)) continue;
            if (!type.isEmpty() && !type.equals(article.type)) continue;
            if (!article.title.contains(keyword) && !article.remark.contains(keyword) && !article.content.contains(keyword)) continue;
            items.add(article);
        }
        return page(call, items);
    }

    /** A page {data, total, per_page, current_page, last_page}: p and pagesize from the body, else p from the query. */
    static Map<String, Object> page(Call call, List<?> items) {
        String p = call.str("p").isEmpty() ? call.param("p") : call.str("p");
        int current = p.isEmpty() ? 1 : Math.max(1, Integer.parseInt(p));
        int size = call.str("pagesize").isEmpty() ? PAGE_SIZE : Math.max(1, Integer.parseInt(call.str("pagesize")));
        int from = Math.min(items.size(), (current - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", new ArrayList<>(items.subList(from, Math.min(items.size(), from + size))));
        page.put("total", items.size());
        page.put("per_page", size);
        page.put("current_page", current);
        page.put("last_page", Math.max(1, (items.size() + size - 1) / size));
        return page;
    }
}
