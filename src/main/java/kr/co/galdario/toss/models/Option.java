/*
 * Holds a named option and its values, with a lazily built map from each value's id to that value;
 * values sort by ascending id.
 */
package kr.co.galdario.toss.models;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Option implements Serializable {
    Integer id;
    String name;
    List<OptionValue> values;
    /**
     * Filled on the first mappedValues call and returned from then on, so later edits to values do
     * not show in it.
     */
    private Map<Integer, OptionValue> cachedValueMap;

    // Builds the id-to-value lookup once and reuses it afterwards
    public Map<Integer, OptionValue> mappedValues() {
        Map<Integer, OptionValue> map;
        if (cachedValueMap != null) {
            map = cachedValueMap;
        } else {
            map = new HashMap<>();
            for (OptionValue item : values) {
                // When ids repeat, the later value in list order wins.
                map.put(item.getId(), item);
            }
            cachedValueMap = map;
        }
        return map;
    }

    @Data
    public static class OptionValue implements Comparable<OptionValue>, Serializable {
        int id;
        String value;

        @Override
        public int compareTo(@NonNull OptionValue another) {
            // Sorts by ascending id: an id of 3 compared with 5 gives -1.
            return (another.id == this.id) ? 0 : (another.id > this.id) ? -1 : 1;
        }
    }
}
