package zenmerel.com.airwave_plus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

    /**
    * 사용 중인 디바이스 목록용 커스텀 어뎁터입니다.
    * BaseAdapter 클래스를 상속 받습니다.
    *
    * @see BaseAdapter
    * **/
    public class InUseDeviceListViewAdapter extends BaseAdapter {
        /**
         * addItem keeps the entries unique by address, and every method below finds entries by
         * address. None of them notify the list, so callers must call notifyDataSetChanged to
         * refresh it.
         */
        ArrayList<DeviceObject> array = new ArrayList<DeviceObject>();

        /**
         * 리스트에 있는 디바이스의 수
         *
         * @return 디바이스 수_INT_
         */
        @Override
        public int getCount() {
            return array.size();
        }

        /**
         * ArrayList에서 선택된 아이템 정보를 리턴합니다.
         *
         * @param position
         * @return 로컬 ArrayList의 아이템_Object_
         */
        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        /**
         * position의 아이템 아이디를 가져옵니다.
         *
         * @param position
         * @return 로컬 ArrayList에서의 index_INT_
         */
        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when an earlier item is removed.
            return position;
        }

        /**
         *   position 위치에 아이템을 보여줍니다.
         *  @param position
         *  @param convertView
         *  @param parent
         *  @return 리스트뷰의 각 칸에 위치한 root layout_View_
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            // Rows are recycled. Every view is set below on each call, so a reused row shows no
            // stale name, address or battery.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.bluetooth_in_use_listitem, parent, false);
            }
            TextView name = convertView.findViewById(R.id.text_in_use_device_name);
            TextView address = convertView.findViewById(R.id.text_in_use_device_address);
            ImageView battery = convertView.findViewById(R.id.icon_battery);
            DeviceObject obj = array.get(position);
            name.setText(obj.getName());
            address.setText(obj.getAddress());
            battery.setImageDrawable(obj.getBattery());
            return convertView;
        }

        /**
         * DeviceObject를 생성하여 리스트 어뎁터에 추가해줍니다.
         * 같은 주소의 아이템이 이미 있으면 추가하지 않습니다.
         * @param name
         * @param address
         * @param battery
         */
        public void addItem(String name, String address, Drawable battery) {
            // A duplicate address is ignored, and the existing entry keeps its name and battery.
            boolean addable = true;
            for(DeviceObject d : array){
                if(d.getAddress().equals(address)){
                    addable = false;
                    break;
                }
            }
            DeviceObject obj = new DeviceObject();
            // A null name is shown as this fallback text.
            if(name == null)
                name = "No device name";
            obj.setAddress(address);
            obj.setName(name);
            obj.setBattery(battery);
            if(addable){
                array.add(obj);
            }
        }

        /**
         * 주소가 일치하는 아이템을 제거합니다.
         *
         * @param address
         */
        public void removeItem(String address){
            boolean exist = false;
            int index = 0;
            for(DeviceObject d : array){
                // The index is bumped before the comparison, so index-1 is the match. A match on
                // the first entry gives index 1 and removes position 0.
                index++;
                if(d.getAddress().equals(address)){
                    exist = true;
                    break;
                }
            }
            // Removal waits until after the loop, because removing inside a for-each over the same
            // list throws ConcurrentModificationException. An unknown address leaves the list
            // unchanged.
            if(exist){
                array.remove(index-1);
            }
        }

        /**
         * 리스트 어뎁터를 비워줍니다.
         */
        public void clearItem() {
            array.clear();
        }

        /**
         * 주소가 일치하는 디바이스의 배터리 Drawable을 set해줍니다.
         *
         * @param address
         * @param battery
         */
        public void setBattery(String address, Drawable battery){
            boolean exist = false;
            DeviceObject device = new DeviceObject();
            int index = 0;
            for(DeviceObject d : array){
                index++;
                if(d.getAddress().equals(address)){
                    exist = true;
                    device = d;
                    break;
                }
            }
            // An unknown address changes nothing.
            if(exist){
                device.setBattery(battery);
                array.set(index-1, device);
            }
        }

        /**
         * Replaces the displayed name of the entry with this address; the address stays as the
         * lookup key. An unknown address does nothing.
         */
        public void changeDeviceName(String address, String nickname){
            boolean exist = false;
            int index = 0;
            for(DeviceObject d : array){
                index++;
                if(d.getAddress().equals(address)){
                    exist = true;
                    break;
                }
            }
            if(exist){
                array.get(index-1).Name = nickname;
            }
        }
    }
