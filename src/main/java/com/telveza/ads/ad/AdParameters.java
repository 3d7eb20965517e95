package com.telveza.ads.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * What an ad request says of the app: built by AdParametersBuilder.
 */
public class AdParameters implements Cloneable {
    String appKey;
    String placementKey;
    String publisherId;
    String affId;
    String market;
    String createdDate;
    AdSize size;

    public AdSize getSize() {
        return size;
    }

    /**
     * @returns a new map of the values, which the caller may add to
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("app", appKey);
        map.put("placement", placementKey);
        map.put("pub", publisherId);
        map.put("aff", affId);
        map.put("market", market);
        map.put("created_date", createdDate);
        map.put("size", size == null ? null : size.name());
        return map;
    }

    AdParameters copy() {
        try {
            // A shallow clone is enough: the fields are strings and an enum, which cannot change.
            return (AdParameters) clone();
        } catch (CloneNotSupportedException e) {
            // The class is Cloneable, so this cannot happen.
            throw new AssertionError(e);
        }
    }
}
