/*
 * Plain holder for one listed device: its address, display name and a battery image, set and read
 * through accessors with no checks.
 */
package zenmerel.com.airwave_plus;

import android.graphics.drawable.Drawable;

public class DeviceObject {
    DeviceObject() { }

    String Address;
    public void setAddress(String Address) { this.Address = Address; }
    public String getAddress() { return this.Address; }

    String Name;
    public void setName(String Name) { this.Name = Name; }
    public String getName() { return this.Name; }

    /**
     * Battery is stored as a Drawable image, not a numeric level.
     */
    Drawable Battery;
    public void setBattery(Drawable Battery) { this.Battery = Battery; }
    public Drawable getBattery() { return this.Battery; }
}
