/*
 * Shows the run_item string array in a list with two buttons. OK calls saveReport and closes the
 * screen. Cancel clears every stored and cached completion flag through CleanCompleteFlag before
 * closing.
 */
package com.example.adingtest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class TestReport extends  Activity{
    private ListView mListView;
    private  String[] mStringArr;
    private List<String> mArraylist = new ArrayList();
    private Button mOKBtn;
    private Button mCancelBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testreport_lay);

        initlistView();
        initbuttonClick();
    }
    /**
     * Copies the resource array into mArraylist, which MyListViewAdapter receives together with
     * the list_item layout.
     */
    private void initlistView(){
        mStringArr = this.getResources().getStringArray(R.array.run_item);
        for(int i=0;i<mStringArr.length;i++){
            mArraylist.add(mStringArr[i]);
        }
        mListView = findViewById(R.id.report_listview);
        mListView.setAdapter(new MyListViewAdapter(mArraylist,R.layout.list_item,this));

    }

    private void saveReport(){
    }
    private void initbuttonClick(){
        mOKBtn = findViewById(R.id.btn_ok);
        mCancelBtn = findViewById(R.id.btn_cancel);
        mOKBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveReport();
                TestReport.this.finish();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Afterwards getCompleteIndex returns 0 for each of the six slots until a test
                // writes its flag again.
                SharedDataPreference.CleanCompleteFlag(TestReport.this);
                TestReport.this.finish();
            }
        });
    }
}
