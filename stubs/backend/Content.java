// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Configured content: articles (aboutDevice, help and info by id), notification messages and the
 * FAQ. Seeded with a few entries; the lists and add methods change it in-process.
 */
public class Content {
    /** Sections an article is listed in. */
    public static final String ABOUT_DEVICE = "aboutDevice";
    public static final String HELP = "help";
    /** The article the home screens open by id for the next test date hint. */
    public static final int NEXT_TEST_DATE = 277;

    /** Times are wall-clock strings in UTC+8, as the app reads create_time. */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.ofHours(8));

    /** An article; its public fields are the AboutDevice answer. */
    public static class Article {
        public int id;
        public int type_id;
        public String title;
        public String image = "";
        public String remark;
        public String content;
        public String create_time;
        public String update_time;
        public int click_init;
        /** Counted by info. */
        public int click;
        /** A video or PDF URL for types "video" and "pdf". */
        public String attachment = "";
        /** "art", "video", "pdf" or "" (an article). */
        public String type;
        /** ABOUT_DEVICE, HELP or "" (reached only by id); never sent. */
        public transient String section;
    }

    /** A notification; its public fields plus status ("0" unread, "1" read) are the Common answer. */
    public static class Message {
        public int id;
        /** 2 time change, 3 confirmation, 4 link to the article link_id, others a reminder. */
        public int class_id;
        public String title;
        public String content;
        public String link_id = "";
        public String create_time;
        /** The account it was sent to; 0 for everyone. Never sent. */
        public transient int user_id;
    }

    /** A FAQ class; the FAQClass answer. */
    public static class FaqClass {
        public int id;
        public String type_name;
    }

    /** A FAQ entry; title and content are the FAQItem answer. */
    public static class FaqItem {
        public int id;
        public int cate_id;
        public String title;
        public String content;
    }

    public final List<Article> articles = new ArrayList<>();
    /** Newest last; listed newest first. */
    public final List<Message> messages = new ArrayList<>();
    public final List<FaqClass> faqClasses = new ArrayList<>();
    public final List<FaqItem> faqItems = new ArrayList<>();
    private int lastId;

    public Content() {
        addArticle(ABOUT_DEVICE, "", "How the monitor works", "Two sensors compare the skin temperature of the left and right breast.",
                "<p>Each sensor records skin temperature and humidity every minute. The app collects the readings over Bluetooth and uploads them; the report compares both sides.</p>", "");
        addArticle(ABOUT_DEVICE, "art", "Wearing the sensors", "Place each sensor under the bra, on the outer upper part of the breast.",
                "<p>Put the left sensor on the left side and the right sensor on the right side, the flat face against the skin. Wear them for the whole night.</p>", "");
        addArticle(ABOUT_DEVICE, "art", "Charging and battery", "A full charge lasts about a week of nightly use.",
                "<p>Charge both sensors in the case until the light turns green. The app shows each sensor's battery level when connected.</p>", "");
        addArticle(ABOUT_DEVICE, "art", "Cleaning and care", "Wipe the sensors with a soft damp cloth after use.",
                "<p>Do not put the sensors in water. Keep them in the case, away from heat.</p>", "");
        addArticle(HELP, "art", "Reading your report", "What the levels and advice in a report mean.",
                "<p>A report rates the difference between both sides from level 1 (even) to level 5 (see a doctor).</p>", "");
        addArticle(HELP, "art", "When to measure", "Measure in the week after your period.",
                "<p>The best time to measure is 7 to 10 days after the period starts, when hormones change least.</p>", "");
        addArticle(HELP, "video", "Wearing tutorial", "A short video on putting the sensors on.",
                "", "https://media.example/help/wearing.mp4");
        addArticle(HELP, "pdf", "User manual", "The full user manual of the monitor.",
                "", "https://media.example/help/manual.pdf");
        addArticle("", "", "Next test date", "Your next test window starts 7 days after your period begins; measure for at least 3 nights in it.",
                "<p>Measure for at least 3 nights in your test window.</p>", "").id = NEXT_TEST_DATE;
        Article newVersion = addArticle("", "art", "New in this version", "Monthly reports and coupons.",
                "<p>The app now shows monthly reports, and coupons can be claimed in the shop.</p>", "");

        addMessage(0, 1, "Welcome", "Thank you for choosing the monitor. Bind your sensors to start.", "");
        addMessage(0, 2, "Test window changed", "Your next test window was moved to match your last period.", "");
        addMessage(0, 3, "Account confirmed", "Your account and your shop are confirmed.", "");
        addMessage(0, 4, "New in this version", "Tap to read what changed.", String.valueOf(newVersion.id));

        int device = addFaqClass("Device");
        int measuring = addFaqClass("Measuring");
        int reports = addFaqClass("Reports");
        int account = addFaqClass("Account");
        addFaqItem(device, "The app cannot find my sensors", "Turn Bluetooth on, charge the sensors and keep them near the phone while scanning.");
        addFaqItem(device, "How do I unbind a sensor?", "Open the device information page and tap unbind for that side.");
        addFaqItem(measuring, "How long should I measure?", "Wear the sensors for the whole night, at least 4 hours.");
        addFaqItem(measuring, "Can I measure during my period?", "Measure 7 to 10 days after the period starts for the most even readings.");
        addFaqItem(reports, "When is my report ready?", "A report is made after the monitoring ends and the readings are uploaded.");
        addFaqItem(reports, "What does an invalid report mean?", "Too few readings were recorded; measure again for a full night.");
        addFaqItem(account, "I forgot my password", "On the login page tap forgot password and reset it with an SMS code.");
        addFaqItem(account, "How do I change my phone number?", "Contact customer service with your old and new numbers.");
    }

    /** Now as a create_time string. */
    static String now() {
        return TIME.format(Instant.now());
    }

    public synchronized Article addArticle(String section, String type, String title, String remark, String content, String attachment) {
        Article article = new Article();
        article.id = ++lastId;
        article.section = section;
        article.type = type;
        article.title = title;
        article.remark = remark;
        article.content = content;
        article.attachment = attachment;
        article.create_time = now();
        article.update_time = article.create_time;
        articles.add(article);
        return article;
    }

    /** Sends a message to one account (userId) or to everyone (0). */
    public synchronized Message addMessage(int userId, int classId, String title, String content, String linkId) {
        Message message = new Message();
        message.id = ++lastId;
        message.user_id = userId;
        message.class_id = classId;
        message.title = title;
        message.content = content;
        message.link_id = linkId;
        message.create_time = now();
        messages.add(message);
        return message;
    }

    public synchronized int addFaqClass(String name) {
        FaqClass faqClass = new FaqClass();
        faqClass.id = ++lastId;
        faqClass.type_name = name;
        faqClasses.add(faqClass);
        return faqClass.id;
    }

    public synchronized FaqItem addFaqItem(int classId, String title, String content) {
        FaqItem item = new FaqItem();
        item.id = ++lastId;
        item.cate_id = classId;
        item.title = title;
        item.content = content;
        faqItems.add(item);
        return item;
    }

    public synchronized Article article(int id) {
        for (Article article : articles) {
            if (article.id == id) return article;
        }
        return null;
    }

    /** The messages an account receives, newest first. */
    synchronized List<Message> messagesFor(Account user) {
        List<Message> list = new ArrayList<>();
        for (Message message : messages) {
            if (message.user_id == 0 || message.user_id == user.id) list.add(0, message);
        }
        return list;
    }
}
