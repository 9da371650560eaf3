package com.mob.commons;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * A guard message: the JSON object of the com.mlive.id broadcast's msg extra.
 */
public class GuardMsg {
    private HashMap<String, Object> fields = new HashMap<>();

    /**
     * Fills target with the message's fields and returns it; text that is not a JSON object
     * leaves it empty.
     */
    public GuardMsg toObj(String json, GuardMsg target) {
        HashMap<String, Object> parsed = new Hashon().fromJson(json);
        if (parsed != null) {
            target.fields = parsed;
        }
        return target;
    }

    public Object get(String name) {
        return fields.get(name);
    }

    @Override
    public String toString() {
        return new Hashon().fromHashMap(fields);
    }
}
