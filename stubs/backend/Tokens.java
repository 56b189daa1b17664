// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/** Access tokens, each tied to the account logged in under it (null before login). */
public class Tokens {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> users = new HashMap<>();

    public String issue() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        users.put(token.toString(), null);
        return token.toString();
    }

    public boolean known(String token) {
        return users.containsKey(token);
    }

    public Account user(String token) {
        return users.get(token);
    }

    public void bind(String token, Account user) {
        users.put(token, user);
    }
}
