/*
 * Holds a settings profile's "settingsGroups" array and finds a setting in it by id and type. The
 * search is depth first: each group is tested, then its whole "childs" subtree, before the next
 * group, so the first match in that order wins and is wrapped in a SettingObject. addData must run
 * before any lookup, and null means no match.
 */
package dravavia.se.dravavia.Activity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import dravavia.se.dravavia.Activity.Items.SettingObject;

class UnitSettingsProfile {
    public JSONArray settingsGroups;

    public void addData(JSONObject profileJsonDictObject){
        settingsGroups = (JSONArray) profileJsonDictObject.get("settingsGroups");
    }
    public SettingObject getSettingValue(long id, String type){
        SettingObject mSettingObject = null;

        for (int i = 0; i < settingsGroups.size(); i++) {
            JSONObject settingsGroupJsonObject = (JSONObject) settingsGroups.get(i);
            if(matchedSetting(settingsGroupJsonObject, id, type)){
                return new SettingObject(settingsGroupJsonObject);
            }

            mSettingObject = getSettingValue(id,type, (JSONArray) settingsGroupJsonObject.get("childs"));
            if(mSettingObject!=null){
                return mSettingObject;
            }
        }

        return mSettingObject;
    }

    private SettingObject getSettingValue(long id, String type, JSONArray settings){
        SettingObject mSettingObject = null;

        for (int i = 0; i < settings.size(); i++) {
            JSONObject settingJsonObject = (JSONObject) settings.get(i);
            if(matchedSetting(settingJsonObject, id, type)){
                return new SettingObject(settingJsonObject);
            }

            mSettingObject = getSettingValue(id,type, (JSONArray) settingJsonObject.get("childs"));
            if(mSettingObject!=null){
                return mSettingObject;
            }
        }

        return mSettingObject;
    }
    private boolean matchedSetting(JSONObject settingObject, long id, String type){
        // The id is unboxed from Long and compared by value, and the type is compared with equals
        // on the stored value.
        return ((Long) settingObject.get("id")) == id && settingObject.get("type").equals(type);
    }

}
