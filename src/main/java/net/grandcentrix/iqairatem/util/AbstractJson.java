package net.grandcentrix.iqairatem.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gives a model its JSON form, made from the fields of the runtime object (never from toString,
 * which subclasses build from this).
 */
public class AbstractJson {

    public String toJson() {
        return new Gson().toJson(this);
    }

    public String toPrettyJson() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
