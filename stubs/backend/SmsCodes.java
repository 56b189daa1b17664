// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * SMS codes sent by senRegisterCode, each kept under the object id the app sends back as valid_id.
 * No SMS goes out: each code is printed, and lastCode gives it to tests.
 */
public class SmsCodes {

    /** One code sent to prefix + userName for type "reg" or "forget". */
    public static class Code {
        public final String objectId;
        public final String prefix;
        public final String userName;
        public final String type;
        public final String code;

        Code(String objectId, String prefix, String userName, String type, String code) {
            this.objectId = objectId;
            this.prefix = prefix;
            this.userName = userName;
            this.type = type;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> byId = new HashMap<>();
    private final Map<String, String> lastByUser = new HashMap<>();

    /** Makes a random 6-digit code for the user and prints it in place of the SMS. */
    public synchronized Code send(String prefix, String userName, String type) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder objectId = new StringBuilder();
        for (byte b : bytes) objectId.append(String.format("%02x", b));
        Code code = new Code(objectId.toString(), prefix, userName, type, String.format("%06d", random.nextInt(1000000)));
        byId.put(code.objectId, code);
        lastByUser.put(userName, code.code);
        System.out.println("SMS code for +" + prefix + " " + userName + " (" + type + "): " + code.code);
        return code;
    }

    /** The last code sent to this user name, or null when none was. */
    public synchronized String lastCode(String userName) {
        return lastByUser.get(userName);
    }

    /** Checks valid_id and valid_code for this user and type; a code that matches is used up. */
    synchronized Code use(String objectId, String userName, String type, String typed) {
        Code code = byId.get(objectId);
        if (code == null || !code.type.equals(type) || !code.userName.equals(userName)) {
            throw new Call.Failure(1, "please get a verification code first");
        }
        if (!code.code.equals(typed)) throw new Call.Failure(1, "wrong verification code");
        byId.remove(objectId);
        return code;
    }
}
