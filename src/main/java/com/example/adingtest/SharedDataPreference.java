/*
 * Wraps one private SharedPreferences file for the aging tests: integer durations, integer
 * completion flags, boolean selection flags and long reboot times, each written with a synchronous
 * commit. Completion flags are also mirrored in a static six-slot cache. updateCompleteFlag
 * reloads that cache and getCompleteIndex reads it, so readers see a write only after a reload.
 * CleanCompleteFlag zeroes both the stored entries and the cache.
 */
package com.example.adingtest;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedDataPreference {
	public static final String BACKLIGHT_OFFTIME_KEY="sleepkey";
	public static final String RECEIVER_TIME_KEY="receiverkey";//20s
	public static final String TAKINGPIC_TIME_KEY="takingpickey";//4min

	/**
	 * Keys of the per-test completion flags. Position i matches slot i of mCompleteArray, so both
	 * arrays must keep the same length and order.
	 */
	public static final String[] ExecFlagArr ={"rebootexeckey","sleepexeckey","vibrateexeckey",
			"receiverexeckey","takingpicexeckey","playvideoexeckey"};

	private static int[] mCompleteArray={0,0,0,0,0,0};
	public static final String ReBoot_Aging_Select_key="rebootselectkey";//记录用户是否选择

	public static final String Sleep_Aging_Select_key="sleepselectkey";//记录用户是否选择
	public static final String Vibrate_Aging_Select_key="vibrateselectkey";
	public static final String Receiver_Aging_Select_key="receiverselectkey";
	public static final String TakingPic_Aging_Select_key="takingpicselectkey";
	public static final String Video_Aging_Select_key="playvideoselectkey";
	public static final String Cycle_Aging_Select_key="cycleselectkey";
	/**
	 * Seven keys, one more than ExecFlagArr, so the int overloads of writeSelectData and
	 * getSelectData accept indexes 0 to 6.
	 */
	public static final String[] SelectFlagArr={ReBoot_Aging_Select_key,Sleep_Aging_Select_key,Vibrate_Aging_Select_key,
			Receiver_Aging_Select_key,TakingPic_Aging_Select_key,Video_Aging_Select_key,Cycle_Aging_Select_key
	};

	/**
	 * Name of the preferences file that every method here opens.
	 */
	public static final String SharedPreference_Key="AdingTest";

	public static void writeTimeData(Context context,String datakey,int value){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putInt(datakey, value);
		edit.commit();
	}
	/**
	 * Returns the stored value if there is one, otherwise 20, or 240 (4 min) for
	 * TAKINGPIC_TIME_KEY. When a value is stored, both reads return it; when none is, the second
	 * read replaces 20 with 240.
	 */
	public static int getTimeData(Context context,String datakey){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		int value = share.getInt(datakey, 20);
		if(datakey.equals(SharedDataPreference.TAKINGPIC_TIME_KEY)){
			value = share.getInt(datakey, 4*60);
		}
		return value;
	}
	/**
	 * Uses the same storage as writeTimeData, and the two are told apart only by the keys callers
	 * pass. commit writes synchronously, so a following getRunData sees the value.
	 */
	public static void writeRunData(Context context,String datakey,int value){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key , Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putInt(datakey, value);
		edit.commit();
	}
	/**
	 * A flag that was never written reads as 0.
	 */
	public static int getRunData(Context context,String datakey){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		return share.getInt(datakey, 0);
	}
	/**
	 * Reloads the cache from storage. Call this after any writeRunData so getCompleteIndex
	 * reflects the write.
	 */
	public static void updateCompleteFlag( Context context){
		for(int i =0;i<mCompleteArray.length;i++){
			mCompleteArray[i] = getRunData(context.getApplicationContext(),ExecFlagArr[i]);
		}
	}

	/**
	 * Zeroes each cached slot and its stored key, and also resets the in-memory flags of Receiver,
	 * Sleep and Vibrate. For Receiver and Sleep, a later writeNvram then stores 0 unless a new run
	 * has changed the flag.
	 */
	public static void CleanCompleteFlag(Context context){
		for(int i=0;i<mCompleteArray.length;i++){
			mCompleteArray[i] =0;
			writeRunData(context.getApplicationContext(),ExecFlagArr[i],0);
			Receiver.setCompleteFlag(0);
			Sleep.setCompleteFlag(0);
			Vibrate.setCompleteFlag(0);
		}
	}
	/**
	 * index must be 0 to 5, matching ExecFlagArr. The value is only as fresh as the last
	 * updateCompleteFlag or CleanCompleteFlag.
	 */
	public static int getCompleteIndex(int index){
		return mCompleteArray[index];
	}
	public static void writeSelectData(Context context,String datakey,boolean value){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(datakey, value);
		edit.commit();
	}
	public static boolean getSelectData(Context context, String datakey){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		return share.getBoolean(datakey, false);
	}
	public static void writeSelectData(Context context,int index,boolean value){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean(SelectFlagArr[index], value);
		edit.commit();
	}
	public static boolean getSelectData(Context context,int index){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		return share.getBoolean(SelectFlagArr[index], false);
	}

	public static long getCurrentMillis(){
		return System.currentTimeMillis();
	}
	public static void writeRebootTime(Context context,String keyString,long value){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putLong(keyString , value);
		edit.commit();
	}
	/**
	 * Returns 0 when no time was stored under the key.
	 */
	public static long getRebootTime(Context context,String key){
		SharedPreferences share = context.getSharedPreferences(SharedPreference_Key , Context.MODE_PRIVATE);
		return share.getLong(key, 0);
	}
}
