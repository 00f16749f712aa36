/*
 * Holds one editable setting as a pair of values. The constructor copies the starting value into
 * both OldValue and NewValue, so the two differ only after setNewValue or setOldValue is called.
 * Changed and Locked are plain flags that callers set themselves.
 */
package dravavia.se.dravavia.Activity.Items;

public class Setting {

    private String OldValue;
    private String NewValue;
    private String Description;
    private int Id;
    /**
     * Changed is not worked out from the two values; it stays false until setChanged(true) is
     * called.
     */
    private boolean Changed;
    private boolean Locked;


    public Setting(String desc, String oldValue, int id, boolean isLocked) {
        this.Description = desc;
        this.OldValue = oldValue;
        // Starting NewValue equal to OldValue means an untouched setting compares as unchanged.
        this.NewValue = oldValue;
        this.Id = id;
        this.Locked = isLocked;
    }

    public String getOldValue() {
        return OldValue;
    }

    public void setOldValue(String oldValue) {
        OldValue = oldValue;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getNewValue() {
        return NewValue;
    }

    public void setNewValue(String newValue) {
        NewValue = newValue;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public boolean isChanged() {
        return Changed;
    }

    public void setChanged(boolean changed) {
        Changed = changed;
    }

    public boolean isLocked() {
        return Locked;
    }

    public void setLocked(boolean locked) {
        Locked = locked;
    }
}
