/*
 * Holds the state of one unit: its name, serial and id, alarm code, signal and battery readings,
 * and flags for a scrapped unit and for a settings lock and sync. Status, Rssi and BatteryLevel
 * are boxed types, so they stay null until set. The primitive fields default to zero or false.
 */
package dravavia.se.dravavia.Activity.Items;

public class UnitItem {
    private String Name;
    private String Serial;
    private String AlarmCode;
    private long UnitID;
    /**
     * Null until setStatus is called, so unboxing it into a long before then would throw a
     * NullPointerException.
     */
    private Long Status;
    private Double Rssi;
    private Double BatteryLevel;
    private boolean SettingLocked;
    private String LastUnitSettingsInfo;
    private boolean Scrapped;
    private boolean UnitSettingsUpToDate;
    /**
     * Kept as a raw number; nothing in this class gives its values a meaning.
     */
    private long ProtocolType;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSerial() {
        return Serial;
    }

    public void setSerial(String serial) {
        Serial = serial;
    }

    public long getUnitID() {
        return UnitID;
    }

    public void setUnitID(long unitID) {
        UnitID = unitID;
    }

    public Long getStatus() {
        return Status;
    }

    public void setStatus(Long mStatus) {
        Status = mStatus;
    }

    public Double getRssi() {
        return Rssi;
    }

    public void setRssi(Double rssi) {
        Rssi = rssi;
    }

    public Double getBatteryLevel() {
        return BatteryLevel;
    }

    public void setBatteryLevel(Double batteryLevel) {
        BatteryLevel = batteryLevel;
    }


    /**
     * Any of Status, Rssi or BatteryLevel that is still unset prints as "null". AlarmCode, UnitID
     * and all the flags are left out of the text.
     */
    @Override
    public String toString() {
        return "Serial: " + Serial + " Name: " + Name + " Batterylevel: " + BatteryLevel + " Rssi: " + Rssi + " Status: " + Status;
    }

    public String getAlarmCode() {
        return AlarmCode;
    }

    public void setAlarmCode(String alarmCode) {
        AlarmCode = alarmCode;
    }

    public boolean isSettingLocked() {
        return SettingLocked;
    }

    public void setSettingLocked(boolean settingLocked) {
        SettingLocked = settingLocked;
    }

    public String getLastUnitSettingsInfo() {
        return LastUnitSettingsInfo;
    }

    public void setLastUnitSettingsInfo(String lastUnitSettingsInfo) {
        LastUnitSettingsInfo = lastUnitSettingsInfo;
    }

    public boolean isScrapped() {
        return Scrapped;
    }

    public void setScrapped(boolean scrapped) {
        Scrapped = scrapped;
    }

    public boolean isUnitSettingsUpToDate() {
        return UnitSettingsUpToDate;
    }

    public void setUnitSettingsUpToDate(boolean unitSettingsUpToDate) {
        UnitSettingsUpToDate = unitSettingsUpToDate;
    }

    public long getProtocolType() {
        return ProtocolType;
    }

    public void setProtocolType(long protocolType) {
        ProtocolType = protocolType;
    }
}
