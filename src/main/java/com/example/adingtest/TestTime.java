/*
 * Loads six integer durations from SharedDataPreference into edit fields when the screen opens,
 * under keys such as "rebootkey" and "sleepkey", so the user can change them. The activity is the
 * focus listener for all six fields, and when a field loses focus an empty or negative entry
 * becomes 20. OK runs that same check on whichever view holds focus, writes all six values back
 * under the same keys and closes. Cancel closes without writing, so any edits are dropped.
 */
package com.example.adingtest;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for editing six per-test durations stored through SharedDataPreference. Each field is
 * checked when it loses focus, and the focused one again on OK.
 */
public class TestTime extends Activity implements View.OnFocusChangeListener {
	private EditText rebootEdit;
	private EditText receiverEdit;
	private EditText sleepEdit;
	private EditText vibrateEdit;
	private EditText takingpicEdit;
	private EditText playvideoEdit;
	private Button mOKBtn;
	private Button mCancelBtn;
	private List<String> mArraylist = new ArrayList<String>();
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout must be set before both init methods, because they look up their views in it.
        setContentView(R.layout.testtime_lay);
        initDataValue();
        initbuttonClick();
    }
 
	/**
	 * Each field shows the stored value as a decimal string. The key read here must match the key
	 * saveTime writes, or edits would be stored under a different entry than the one shown.
	 */
	private void initDataValue() {
		rebootEdit = (EditText) findViewById(R.id.reboot_edit);
		rebootEdit.setText(Integer.toString(SharedDataPreference.getTimeData(getApplicationContext(),
        		"rebootkey")));
		rebootEdit.setOnFocusChangeListener(this);
		receiverEdit = (EditText) findViewById(R.id.receiver_edit);
		receiverEdit.setText(Integer.toString(SharedDataPreference.getTimeData(getApplicationContext(),
        		"receiverkey")));
		receiverEdit.setOnFocusChangeListener(this);
		sleepEdit = (EditText) findViewById(R.id.sleep_edit);
		sleepEdit.setText(Integer.toString(SharedDataPreference.getTimeData(getApplicationContext(),
        		"sleepkey")));
		sleepEdit.setOnFocusChangeListener(this);
		vibrateEdit = (EditText) findViewById(R.id.vibrate_edit);
		vibrateEdit.setText(Integer.toString(SharedDataPreference.getTimeData(getApplicationContext(),
        		"vibratekey")));
		vibrateEdit.setOnFocusChangeListener(this);
		takingpicEdit = (EditText) findViewById(R.id.takingpicture_edit);
		takingpicEdit.setText(Integer.toString(SharedDataPreference.getTimeData(getApplicationContext(),
        		"takingpickey")));
		takingpicEdit.setOnFocusChangeListener(this);
		playvideoEdit = (EditText) findViewById(R.id.playvideo_edit);
		playvideoEdit.setText(Integer.toString(SharedDataPreference.getTimeData(getApplicationContext(),
        		"playvideokey")));
		playvideoEdit.setOnFocusChangeListener(this);
	}
	
	
	private void initbuttonClick() {
		
		mOKBtn = (Button)findViewById(R.id.btn_ok);
		mCancelBtn = (Button)findViewById(R.id.btn_cancel);
		
        mOKBtn.setOnClickListener(new View.OnClickListener(){  
  
            @Override  
            public void onClick(View v) {  
            	// OK takes no focus in touch mode, so the focused field is checked here.
            	onFocusChange(getWindow().getDecorView().findFocus(), false);
            	// saveTime parses every field, so it runs only after the check above has
            	// normalized the focused one. If nothing has focus, findFocus returns null, the
            	// instanceof test in onFocusChange fails, and that call does nothing.
            	saveTime();
				finish();
            }  
              
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener(){  
        	  
            @Override  
            public void onClick(View v) {  
            	// Closes without calling saveTime, so values typed since the screen opened are not
            	// stored.
            	finish();
            }  
              
        });
	}
	/**
	 * Each field holds an integer here: every field but the focused one was checked when it lost
	 * focus, and OK checks the focused one before this runs.
	 */
	private void saveTime() {
		// Fields are written one by one in this order, and each write uses the same key its field
		// was loaded from in initDataValue.
		int rebootExecTime = Integer.parseInt(rebootEdit.getText().toString());
		SharedDataPreference.writeTimeData(getApplicationContext(), 
				"rebootkey", rebootExecTime);
		int sleepExecTime = Integer.parseInt(sleepEdit.getText().toString());
		SharedDataPreference.writeTimeData(getApplicationContext(), 
				"sleepkey", sleepExecTime);
		int vibrateExecTime = Integer.parseInt(vibrateEdit.getText().toString());
		SharedDataPreference.writeTimeData(getApplicationContext(), 
				"vibratekey", vibrateExecTime);
		int receiverExecTime = Integer.parseInt(receiverEdit.getText().toString());
		SharedDataPreference.writeTimeData(getApplicationContext(), 
				"receiverkey", receiverExecTime);
		int takingpicExecTime = Integer.parseInt(takingpicEdit.getText().toString());
		SharedDataPreference.writeTimeData(getApplicationContext(), 
				"takingpickey", takingpicExecTime);
		int playvideoExecTime = Integer.parseInt(playvideoEdit.getText().toString());
		SharedDataPreference.writeTimeData(getApplicationContext(), 
				"playvideokey", playvideoExecTime);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the loss of focus on an EditText is handled, so gaining focus and events from other
		// views pass through unchanged.
		if (!hasFocus && v instanceof EditText) {
			EditText et = (EditText) v;
			// An empty field is filled with 20. For example, clearing the sleep field and moving
			// on shows "20", and OK then saves 20.
			if ( TextUtils.isEmpty(et.getText())) {
				et.setText(String.valueOf(20));
			}else {
				// input "00" or "01",...
				int time = Integer.parseInt(et.getText().toString());
				// Leading zeros parse normally, so "05" stays as typed and is saved as 5. "0" is
				// kept, while "-3" is replaced by 20.
				if ( time < 0) {
					et.setText(String.valueOf(20));
				}
			}
		}
	}
}
