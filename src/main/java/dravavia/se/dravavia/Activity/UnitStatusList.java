/*
 * Keeps the unit status definitions in a static list shared by the whole app, filled from a JSON
 * array by addData and searched by id in getUnitStatus. Each addData call replaces the list rather
 * than adding to it.
 */
package dravavia.se.dravavia.Activity;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UnitStatusList {
    /**
     * Null until the first addData call.
     */
    static ArrayList<UnitStatus> unitStatusArrayList;

    public static class UnitStatus {
        public String status;
        public String type;
        public  long id;
         public String description;

        UnitStatus(String _status, String _type, long _id, String _description) {
            status = _status;
            type = _type;
            id= _id;
            description= _description;
        }
    }

    public static void addData(JSONArray statusArray) {
         unitStatusArrayList =  new ArrayList<>();

        for (int i = 0; i<statusArray.size(); i++) {
            JSONObject jsonObject = (JSONObject) statusArray.get(i);
            String status = (String) jsonObject.get("status");
            String type = (String) jsonObject.get("type");
            // The cast unboxes the stored number, so "id" must hold a Long, the type json-simple
            // uses for integers.
            long id= (long) jsonObject.get("id");
            String description = (String) jsonObject.get("description");
            UnitStatus unitStatus = new UnitStatus(status,type,id,description);
            unitStatusArrayList.add(unitStatus);
        }
    }
    public static UnitStatus getUnitStatus(long id){
        // A linear search; with duplicate ids, the first one in array order wins.
        for (UnitStatus u: unitStatusArrayList) {
            if(u.id == id){
                return u;
            }
        }

        // A status missing from the list has no type or description, so its dot is hidden
        return new UnitStatus("", "", id, "");
    }
}
