/*
 * Lists device broadcasts in a ListView: address, signal strength, name, a summary of broadcast
 * count and seconds since last seen, and a reading line with temperatures, humidity and a battery
 * value. setDatas replaces the adapter's own copy of the data but does not notify the list, so
 * callers must call notifyDataSetChanged afterward. getView reuses convertView and keeps its child
 * views in a tagged ViewHolder so each row is looked up only once.
 */
package com.lorsafen.mammary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsafen.mammary.R;
import com.renmenia.bluetooth.model.DeviceBroadcast;
import com.renmenia.bluetooth.model.ISamplingData;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceBroadcastAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DeviceBroadcast> itemDatas = new ArrayList<>();

    public DeviceBroadcastAdapter(Context context, Collection<DeviceBroadcast> data) {
        this.context = context;
        this.setDatas(data);
    }

    /**
     * Clears before copying, so a null collection leaves an empty list rather than the old items.
     */
    public void setDatas(Collection<DeviceBroadcast> data) {
        this.itemDatas.clear();
        if(data != null) {
            itemDatas.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return itemDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null parent the root layout's layout params are dropped when inflating.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_broadcast, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceBroadcast broadcast = itemDatas.get(position);
        holder.tv_Address.setText(broadcast.getAddress());
        holder.tv_Rssi.setText(broadcast.getRssi() + "dbm");
        holder.tv_Name.setText(broadcast.getName());
        holder.tv_Summary.setText(this.getSummary(broadcast));
        holder.tv_Sampling.setText(this.getSampling(broadcast));

        return convertView;
    }

    private String getSummary(DeviceBroadcast broadcast) {
        StringBuilder sb = new StringBuilder();
        sb.append("广播次数: ").append(broadcast.count);
        // Integer division truncates: 1999 ms ago gives 1 second, and anything under 1000 ms gives
        // 0, which shows as "刚刚".
        long timeGap = (System.currentTimeMillis() - broadcast.getTimestamp()) / 1000;
        sb.append("  ").append("末次时间: ").append(timeGap == 0 ? "刚刚" : timeGap + "秒前");
        return sb.toString().trim();
    }

    private String getSampling(DeviceBroadcast broadcast) {
        // These dashes stay in the text whenever the broadcast carries no sampling data.
        String temp = "--.--", humi = "--.--", envTemp = "--.--";
        byte[] rawData = broadcast.getRawData();
        ISamplingData samplingData = (ISamplingData) broadcast.getSamplingData();
        if (samplingData != null) {
            temp = "" + samplingData.getTemperature();
            humi = "" + samplingData.getHumidity();
            envTemp = "" + samplingData.getEnvTemp();
        }
        // Masking with 0xFF reads the byte as unsigned 0 to 255, e.g. byte -100 becomes 156; the
        // raw data must be non-null with at least 17 bytes.
        int v = rawData[16] & 0xFF;
        String text = "体温: " + temp + "℃  湿度: " + humi + "%RH\n室温: " + envTemp + "℃  电量: " + v + "%";
        return text.trim();
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout rl_item;
        TextView tv_Address;
        TextView tv_Rssi;
        TextView tv_Name;
        TextView tv_Summary;
        TextView tv_Sampling;

        public ViewHolder(View view) {
            rl_item = view.findViewById(R.id.rl_item);
            tv_Address = view.findViewById(R.id.tv_Address);
            tv_Rssi = view.findViewById(R.id.tv_Rssi);
            tv_Name = view.findViewById(R.id.tv_Name);
            tv_Summary = view.findViewById(R.id.tv_Summary);
            tv_Sampling = view.findViewById(R.id.tv_Sampling);
        }
    }
}
