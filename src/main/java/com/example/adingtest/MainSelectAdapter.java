/*
 * Shows each label as a checkbox whose checked state is loaded from, and saved to, the selection
 * store by row position, with checked rows in red and unchecked ones in black. Recycled rows keep
 * their CheckBox in a tag holder, so it is not looked up again.
 */
package com.example.adingtest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

public class MainSelectAdapter extends BaseAdapter {
    private Context context = null;
    private List<String> data = null;
    private int layout;
    private CheckBox tv = null;

    public MainSelectAdapter(List<String> data, int layout, Context context) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(layout, null);
            tv = (CheckBox) convertView.findViewById(R.id.list_main_text);
            convertView.setTag(new ObjectClass(tv));
        }else{
            tv = ((ObjectClass)convertView.getTag()).text;
        }

        // The listener is set before setChecked so that the callback setChecked fires on a state
        // change colors the row and writes to this position, not to the position the recycled view
        // showed before. That write stores the same value that was just read.
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                    compoundButton.setTextColor(Color.RED);
                }else{
                    compoundButton.setTextColor(Color.BLACK);
                }
                SharedDataPreference.writeSelectData(context.getApplicationContext(),position, checked);
            }
        });

        tv.setChecked(SharedDataPreference.getSelectData(context,position));

        String str = data.get(position);
        tv.setText(str);
        return convertView;
    }

    private final class ObjectClass{
        public CheckBox text = null;
        public ObjectClass(CheckBox text){
            this.text = text;
        }
    }

}
