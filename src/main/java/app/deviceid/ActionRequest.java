/*
 * Serializes an action request to JSON unless one of its conditions blocks it. toJson returns null
 * when a condition blocks or building fails; otherwise it returns an object with the action name
 * and a zero delay.
 */
package app.deviceid;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ActionRequest {

    public String actionName;
    public ArrayList conditions;

    public final String getActionName() {
        return actionName;
    }

    public final JSONObject toJson() {
        String name = actionName;
        ArrayList conds = conditions;
        JSONObject result = null;
        try {
            // A null conditions list throws here and is caught below, so toJson returns null. An
            // empty list skips the blocking check.
            int size = conds.size();
            if (size != 0) {
                int i = 0;
                for (; i < size; i++) {
                    ActionCondition cond = (ActionCondition) conds.get(i);
                    if (cond.isBlocking()) {
                        return null;
                    }
                }
            }
            result = new JSONObject();
            result.put("actionName", name);
            result.put("delay", 0L);
        } catch (Throwable th) {
            // swallow
        }
        return result;
    }
}
