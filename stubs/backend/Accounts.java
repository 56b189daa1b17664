// Stand-in for the app's web service, for runs and tests on this machine.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Accounts by country code (without "+") and user name. */
public class Accounts {
    private final Map<String, Account> byName = new LinkedHashMap<>();

    public Account add(String prefix, String userName, String password, String shopCode) {
        Account account = new Account(byName.size() + 1, prefix, userName, password, shopCode);
        byName.put(prefix + " " + userName, account);
        return account;
    }

    public Account find(String prefix, String userName) {
        return byName.get(prefix + " " + userName);
    }

    /** The account with this id, or null. */
    public Account byId(int id) {
        for (Account account : byName.values()) {
            if (account.id == id) return account;
        }
        return null;
    }

    /** userExist carries no country code, so any country counts. */
    public boolean exists(String userName) {
        for (Account account : byName.values()) {
            if (account.user_name.equals(userName)) return true;
        }
        return false;
    }
}
