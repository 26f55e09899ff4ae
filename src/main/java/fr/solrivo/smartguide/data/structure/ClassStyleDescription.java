package fr.solrivo.smartguide.data.structure;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Style values of one screen class (action: simple or fully qualified class name).
 */
public class ClassStyleDescription implements Serializable {
    public String action;
    public HashMap<String, Object> descriptions = new HashMap<>();

    /**
     * @return the value stored under key, or null
     */
    public Object getDescription(String key) {
        return descriptions != null ? descriptions.get(key) : null;
    }

    @Override
    public String toString() {
        return "ClassStyleDescription " + action + " " + descriptions + "\n";
    }
}
