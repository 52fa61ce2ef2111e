/*
 * Shows each label followed by its completion status. Status 1 gives green text with the success
 * string, -1 gives red text with the fail string, and any other value gives black text with no
 * status text. Recycled rows keep their TextView in a tag holder.
 */
package com.example.adingtest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MyListViewAdapter extends BaseAdapter {
    private Context context = null;
    private List<String> data = null;
    private int layout;
    private TextView tv = null;

    public MyListViewAdapter(List<String> data, int layout, Context context) {
        this.data = data;
        this.layout = layout;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(layout, null);
            tv = (TextView) convertView.findViewById(R.id.list_text);
            convertView.setTag(new ObjectClass(tv));
        }else{
            tv = ((ObjectClass)convertView.getTag()).text;
        }

        // The status is looked up by row position alone, once for the color and again for the
        // text.
        if(SharedDataPreference.getCompleteIndex(position) == 1){
            tv.setTextColor(Color.GREEN);
        }else if(SharedDataPreference.getCompleteIndex(position) == -1){
            tv.setTextColor(Color.RED);
        }else{
            tv.setTextColor(Color.BLACK);
        }


        // For a status other than 1 or -1, itemChoice adds nothing, so the text is the label plus
        // a trailing space.
        String str = data.get(position) + " " + itemChoice(SharedDataPreference.getCompleteIndex(position)) ;
        tv.setText(str);
        return convertView;
    }

    private String itemChoice(int status){
        String str = "";

        if(status == 1) {
            str = context.getResources().getString(R.string.report_success);
        }else if(status == -1){
            str = context.getResources().getString(R.string.report_fail);
        }
        return str;
    }

    private final class ObjectClass{
        public TextView text = null;

        public ObjectClass(TextView text){
            this.text = text;
        }
    }

}
