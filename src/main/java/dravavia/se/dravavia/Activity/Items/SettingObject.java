/*
 * Builds one setting description from a json-simple object by reading each key into a public
 * field. Nested child settings and array data stay as raw JSON for the caller to walk.
 */
package dravavia.se.dravavia.Activity.Items;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SettingObject {
    public SettingType type;
    public long id;
    public String name;
    public boolean readOnly;
    public String value;
    public long min;
    public long max;
    public JSONArray items;
    public JSONObject array;

    public SettingObject(JSONObject data) {
        // A missing key or a value of another type makes these casts throw; a missing numeric or
        // boolean key fails with a NullPointerException when it is unboxed. json-simple parses
        // whole numbers as Long, hence the long casts.
        this.id = (long) data.get("id");
        this.name = (String) data.get("name");
        this.readOnly = (boolean) data.get("readOnly");
        this.value = (String) data.get("value");
        this.min = (long) data.get("min");
        this.max = (long) data.get("max");
        // Children are read from the key "childs".
        this.items = (JSONArray) data.get("childs");
        this.array = (JSONObject) data.get("array");
        // valueOf throws IllegalArgumentException unless the string exactly matches a constant
        // name.
        this.type = SettingType.valueOf((String) data.get("type"));

    }

    public enum SettingType {
        arrayType("arrayType"),
        group("group"),
        numericstringType("numericstringType"),
        numericType("numericType");
        private String text;

        SettingType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
