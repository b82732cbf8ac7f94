/*
 * Collects AuthResult objects keyed by their authType, with one entry per type, and answers
 * whether any step passed. add is the only way in and checks the type against the values of
 * AUTH_TYPE_RELATIONS, so every key is one of the three registered names.
 */
package cn.com.talvevo.cinas.authentication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AuthResultSet {

    private Map<String, AuthResult> results;

    public AuthResultSet() {
        // Sizes the map from the three registered types.
        this(AuthTypeConstant.AUTH_TYPE_RELATIONS.size());
    }

    public AuthResultSet(int arraySize) {
        results = new HashMap<String, AuthResult>(arraySize);
    }

    public void add(AuthResult result) {
        if (result == null) {
            throw new IllegalArgumentException(
                "Argument [result] should not be null.");
        }

        String authType = result.getAuthType();
        if (!AuthTypeConstant.AUTH_TYPE_RELATIONS.containsValue(authType)) {
            throw new IllegalArgumentException("Invalid [authType]: "
                + authType);
        }

        // A second result with the same type replaces the first.
        results.put(authType, result);
    }

    public AuthResult get(String authType) {
        if (!results.containsKey(authType)) {
            return null;
        }

        return results.get(authType);
    }

    /**
     * An empty set counts as all failed because the loop never runs and true is returned; with
     * PassAuthen false and TerminalAuthen true, it returns false once it reaches the
     * TerminalAuthen entry.
     */
    public boolean allFailed() {
        Set<String> keySet = results.keySet();

        for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
            String key = it.next();
            AuthResult result = results.get(key);
            if (result.getResult()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the map's live key view, so removing a key through it removes that result.
     */
    public Set<String> keySet() {
        return results.keySet();
    }

    public int size() {
        return results.size();
    }

    public void clear() {
        results.clear();
    }
}
