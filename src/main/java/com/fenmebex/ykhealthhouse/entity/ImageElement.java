/*
 * Wraps one measurement map and derives a date, an hour and two values from it for display. type
 * selects the keys: type 2 reads shrinkPressure and relaxPressure, and type 3 reads measureValue
 * and fbg. Each getter first reads the map and caches the result in its field. A value set through
 * a setter is therefore overwritten whenever the map holds that key, and survives only when the
 * map or key is absent.
 */
package com.fenmebex.ykhealthhouse.entity;

import java.util.HashMap;

public class ImageElement {

    private String date = null;
    private String hour = null;
    private String redData;
    private String greenData;
    private HashMap<String, Object> map;
    /**
     * Fixed by the constructor. Values other than 2 and 3 leave both data getters returning only
     * what the setters stored.
     */
    private int type;

    public ImageElement(int type) {
        this.type = type;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    /**
     * measureTime must be a String, or the cast throws ClassCastException.
     */
    public String getDate() {

        if (map != null) {
            Object object = map.get("measureTime");
            if (object != null) {
                // Keeps characters 0 to 9. For text shaped like YYYY-MM-DD HH:mm:ss that is the
                // date part. A string shorter than 10 characters throws
                // StringIndexOutOfBoundsException.
                date = ((String) object).substring(0, 10);
            }
        }
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        if (map != null) {
            Object object = map.get("measureTime");
            if (object != null) {
                // Keeps characters 11 and 12, the HH part in the same layout. This needs at least
                // 13 characters.
                hour = ((String) object).substring(11, 13);
            }
        }
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getRedData() {
        if (map != null) {
            Object object = null;
            // For any other type, object stays null, so the cached or set redData is returned
            // unchanged.
            if (type == 2) {
                object = map.get("shrinkPressure");
            } else if (type == 3) {
                object = map.get("measureValue");
            }
            if (object != null) {
                redData = (String) object;
            }
        }
        return redData;
    }

    public void setRedData(String redData) {
        this.redData = redData;
    }

    public String getGreenData() {
        if (map != null) {
            Object object = null;
            // Same key choice as getRedData, with the second key for each type.
            if (type == 2) {
                object = map.get("relaxPressure");
            } else if (type == 3) {
                object = map.get("fbg");
            }
            if (object != null) {
                greenData = (String) object;
            }
        }
        return greenData;
    }

    public void setGreenData(String greenData) {
        this.greenData = greenData;
    }

}
