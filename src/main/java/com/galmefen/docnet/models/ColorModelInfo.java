/*
 * Builds two fixed color tables when the object is constructed. The first is a read-only map from
 * a string key to a pair of hex color strings, with a "default" entry. The second is a list of
 * four parsed ARGB colors indexed 0 to 3. The inner FolderColorInfo keeps its colors as hex
 * strings and parses them only when the int getters are called.
 */
package com.galmefen.docnet.models;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ColorModelInfo {
    public final Map<String, FolderColorInfo> headerBgColorsMap;
    public final ArrayList<Integer> statusColorMap;

    public ColorModelInfo () {
        Map<String, FolderColorInfo> aMap = new HashMap<>();
        // Values stay as hex strings here; a malformed string would fail only later, when
        // getColorOne or getColorTwo parses it.
        aMap.put("default", new FolderColorInfo("#5D5D5D","#8A8A8A"));
        aMap.put("dlya_rishen", new FolderColorInfo("#26945C","#55BF82"));
        aMap.put("na_kontrol", new FolderColorInfo("#65974F","#94C275"));
        aMap.put("na_pogodzhennja", new FolderColorInfo("#BD8814","#EBB43A"));
        aMap.put("na_vykonannja", new FolderColorInfo("#C4A212","#F2CD38"));
        aMap.put("nakazy", new FolderColorInfo("#1D8B8B","#4BB8B1"));
        aMap.put("opracjovani", new FolderColorInfo("#076BDA","#3695FF"));
        // unmodifiableMap makes put or remove throw UnsupportedOperationException, but each
        // FolderColorInfo value can still be changed through its setters.
        headerBgColorsMap = Collections.unmodifiableMap(aMap);

        // Only indexes 0..3 exist, so get with any other index throws IndexOutOfBoundsException;
        // the field is final only as a reference, and the list itself stays changeable.
        statusColorMap = new ArrayList<>();
        statusColorMap.add(0, Color.parseColor("#B3B3B3"));
        statusColorMap.add(1, Color.parseColor("#26945C"));
        statusColorMap.add(2, Color.parseColor("#DEBC1D"));
        statusColorMap.add(3, Color.parseColor("#D6655E"));
    }

    /**
     * A non-static inner class, so creating one outside this class needs an enclosing instance, as
     * in model.new FolderColorInfo(a, b).
     */
    public class FolderColorInfo {
        private String colorOne;
        private String colorTwo;

        public FolderColorInfo(String colorOne, String colorTwo) {
            this.colorOne = colorOne;
            this.colorTwo = colorTwo;
        }

        public String getColorOneHex() {
            return this.colorOne;
        }

        public String getColorTwoHex() {
            return this.colorTwo;
        }

        /**
         * Parses on every call; for example "#5D5D5D" gives 0xFF5D5D5D, because parseColor adds
         * full alpha to six-digit hex.
         */
        public int getColorOne() {
            return Color.parseColor(this.colorOne);
        }

        public int getColorTwo() {
            return Color.parseColor(this.colorTwo);
        }

        public void setColorOneHex(String color) {
            this.colorOne = color;
        }

        public void setColorTwoHex(String color) {
            this.colorTwo = color;
        }
    }
}
