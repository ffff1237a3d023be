/*
 * Builds ids of the form name plus key plus a timestamp. The first getQid for a key stores
 * System.currentTimeMillis(), and later calls return that same stored value for the life of the
 * object.
 */
package service.dzh.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QidHelper implements Serializable {
    Map<String, Long> map = new HashMap<>();
    String name;

    public QidHelper(String name) {
        this.name = name;
    }

    public String getQid(String key) {
        for (String has: map.keySet()) {
            if (has.equals(name + key)) {
                return name + key + String.valueOf(map.get(has));
            }
        }
        map.put(name + key, System.currentTimeMillis());
        return name + key + String.valueOf(map.get(name + key));
    }
}
