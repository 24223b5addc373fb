/*
 * Backs a ListView with one row per date string. Each row shows the date, a localized label and
 * the count that dateCounts stores for that date. getView reuses recycled rows by keeping a
 * DateViewHolder in the row's tag, so the TextView is looked up once per inflated row. Both
 * collections are held by reference, not copied.
 */
package com.alvivel.camera.ui.extra3.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivel.camera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DateListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context context;

    // 创建保存日期信息的容器
    ArrayList<String> dates;
    // 创建日期数据的容器
    HashMap<String, Integer> dateCounts;

    @Override
    public Object getItem(int position) {
        // Returns the date string itself, the same value as getDate.
        return getDate(position);
    }

    public class DateViewHolder {
        TextView dateText;
    }

    public DateListAdapter(Context context, ArrayList<String> dates,HashMap<String, Integer> dateCounts){
        this.context = context;
        this.dates = dates;
        this.dateCounts = dateCounts;
        this.inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when the date list changes.
        return position;
    }
    // 返回当前位置的ListView数据

    public String getDate(int position) {
        return dates.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateViewHolder itemViewHolder;

        if(convertView == null) {
            itemViewHolder = new DateViewHolder();
            //convertView 为null的时候，初始化convertView。
            convertView = inflater.inflate(R.layout.datelist_layout,null);
            itemViewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(itemViewHolder);
        }else {
            itemViewHolder = (DateViewHolder)convertView.getTag();
        }

        // Example: a date d with a count of 3 shows as "d, <label> : 3". A date missing from
        // dateCounts shows its count as null, because String.valueOf receives a null Integer as an
        // Object.
        itemViewHolder.dateText.setText(dates.get(position) + ", " +
                context.getResources().getString(R.string.time_ruler_video_nums)
                + " : " + String.valueOf(dateCounts.get(dates.get(position))));
        return convertView;
    }

}
