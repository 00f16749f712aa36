/*
 * Holds a district's name and id with its customer's id; CustomerName starts as an empty string,
 * not null.
 */
package dravavia.se.dravavia.Activity.Items;

public class DistrictItem {
    public String Name;
    public long DistrictId;
    public long CustomerId;
    public String CustomerName = "";

    public DistrictItem(String name, long districtId, long customerId) {
        this.Name = name;
        this.DistrictId = districtId;
        this.CustomerId = customerId;
    }

}
