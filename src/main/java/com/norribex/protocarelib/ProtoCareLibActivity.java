package com.norribex.protocarelib;

import android.app.Activity;
import android.os.Bundle;

import mt.sdkdemo.R;

public class ProtoCareLibActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		String s = "D5F0000501010003F10D";
		char[] achar = s.toCharArray();
		byte[] abyte = s.getBytes();

		// In this frame, status is Surface, unit is Celsius, and the sign is positive. Raw 0x03DB =
		// 987 is 98.7°F, which prints as about 37.06℃.
		ProtoCare806 model = new ProtoCare806("D5F0000501000003DB0D");

		System.out.println(model.tempValueAndUnitWithString);
		System.out.println(model.tempValueWithString);
		System.out.println("valuetemp:" + model.tempValue);
		System.out.println("status:" + model.statusType);
		System.out.println("temptype:" + model.tempType.value());

	}
}
