/*
 * Backs a list view of found devices with an in-memory list of DeviceObject entries, each with a
 * name and an address. addItem and removeItem match entries by address, and addItem skips any
 * address already listed. getView reads the same list by position to fill each row's two text
 * views. None of these methods notifies the view, so callers must refresh it after changing the
 * list.
 */
package zenmerel.com.airwave_plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class NewDeviceListViewAdapter extends BaseAdapter {

    /**
     * Shared by getView and the add, remove and clear methods. Package-private, so other classes
     * in the package can also change it directly.
     */
    ArrayList<DeviceObject> array = new ArrayList<>();

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int i) {
        return array.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Context context = parent.getContext();

        // Only a null view is inflated; a recycled row is reused. Both texts are always set below,
        // so a reused row never shows the previous device.
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.bluetooth_new_listitem, parent, false);
        }

        TextView textDeviceName = view.findViewById(R.id.text_new_device_name);
        TextView textDeviceAddress = view.findViewById(R.id.text_new_device_address);
        DeviceObject deviceObject = array.get(position);

        textDeviceName.setText(deviceObject.getName());
        textDeviceAddress.setText(deviceObject.getAddress());

        return view;
    }

    public void addItem(String name, String address) {

        DeviceObject deviceObject = new DeviceObject();
        boolean macChk = false;

        // A null name is replaced with placeholder text before it is stored and later shown.
        if(name == null)
            name = "No device name";

        deviceObject.setAddress(address);
        deviceObject.setName(name);

        // skip devices whose address is already listed
        for(DeviceObject deviceItem : array){
            if(deviceItem.getAddress().equals(address)){
                macChk = true;
                break;
            }
        }

        if(!macChk)
            array.add(deviceObject);
    }

    public void removeItem(String address){

        boolean isFind = false;
        int index = 0, removeIndex = 0;

        for(DeviceObject item : array){
            // index counts the items visited, so after the break it is one past the match. For
            // example, a match at position 2 leaves index 3 and removeIndex 2. Only the first
            // match is removed, and no match leaves the list unchanged.
            index++;
            if(item.getAddress().equals(address)){
                isFind = true;
                break;
            }
        }

        if(isFind){
            removeIndex = index - 1;
            array.remove(removeIndex);
        }
    }

    public void clearItem(){
        array.clear();
    }
}
