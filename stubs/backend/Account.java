// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** One account; its public fields are the UserInfo answer (BackendServer.userInfo adds service_phone). */
public class Account {
    public int id;
    public String user_name;
    public String user_prefix;
    /** Never sent. */
    public transient String password;
    /** The shop code the account belongs to. */
    public String org_code;
    public String nickname = "";
    public String true_name = "";
    public String birthday = "";
    /** 1 man, 2 woman. */
    public int sex = 2;
    public String weight = "";
    public String height = "";
    public String email = "";
    public String last_menses_date = "";
    public int menses_duration;
    public int menses_period;
    /** 0/1 flags, as the app sends them to updateUser. */
    public int menses_Irregular;
    public int is_perimenopause;
    public int is_menopause;
    public int smoking_history;
    public int mammary_hyperplasia;
    public int mammary_nodules;
    public int allergic_history;
    public int report_times;
    public String health_scale = "";
    public String action = "";
    public String action_param = "";
    public String mac_l = "";
    public String mac_r = "";
    /** Bound devices {mac, sn}: [0] left, [1] right. */
    public List<JsonObject> bind_device = new ArrayList<>();
    /** History rows uploaded by the app {id, time (s), temp, damp, pubTemp, mac, lr (1 left)}; never sent. */
    public transient List<JsonObject> history = new ArrayList<>();

    public Account(int id, String prefix, String userName, String password, String shopCode) {
        this.id = id;
        this.user_prefix = prefix;
        this.user_name = userName;
        this.password = password;
        this.org_code = shopCode;
    }
}
