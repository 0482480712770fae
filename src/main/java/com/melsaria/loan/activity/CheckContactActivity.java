package com.melsaria.loan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.melsaria.loan.manager.PluginBroadcastManager;
import com.melsaria.loan.manager.PluginBroadcastManager.ContactParams;
import com.melsaria.loan.utils.LogControler;
import com.qihoo.tjhybrid_android.base.Callback;
import com.qihoo.tjhybrid_android.permissions.PermissionsHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人：打开系统通讯录选择一个号码，并读取通讯录（需READ_CONTACTS），
 * 结果以广播com.melsaria.Contact发出：name、number、contactList（前transferContactNum个联系人的JSON数组，
 * 为-1时不带联系人）、contactNum（通讯录中的号码总数）
 */
public class CheckContactActivity extends Activity {
	private static final String TAG = "CheckContactActivity";
	private static final int REQUEST_PICK = 1;
	private static final String[] PROJECTION = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER};

	private int transferContactNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transferContactNum = getIntent().getIntExtra("transferContactNum", -1);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
					REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
		if (picked == null) {
			answer(null, false);
			return;
		}
		PermissionsHelper.get(this).ensurePermissionsAndDo(null, new Callback<List<String>>() {
			@Override
			public void onSuccess(List<String> res) {
				answer(picked, true);
			}

			@Override
			public void onFailed(List<String> res) {
				answer(picked, false);
			}
		}, Manifest.permission.READ_CONTACTS);
	}

	/**
	 * 读取选中的号码和通讯录，发出结果广播后关闭页面
	 */
	private void answer(Uri picked, boolean canReadAll) {
		Intent result = new Intent(PluginBroadcastManager.INTENT_ACTION_CONTACT).setPackage(getPackageName());
		if (picked != null) {
			Cursor cursor = getContentResolver().query(picked, PROJECTION, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						result.putExtra(ContactParams.KEY_NAME, cursor.getString(0));
						result.putExtra(ContactParams.KEY_NUMBER, cursor.getString(1));
					}
				} finally {
					cursor.close();
				}
			}
		}
		JSONArray contactList = new JSONArray();
		int contactNum = 0;
		if (canReadAll) {
			Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
					null, null, null);
			if (cursor != null) {
				try {
					contactNum = cursor.getCount();
					while (contactList.length() < transferContactNum && cursor.moveToNext()) {
						JSONObject contact = new JSONObject();
						contact.put(ContactParams.KEY_NAME, cursor.getString(0));
						contact.put(ContactParams.KEY_NUMBER, cursor.getString(1));
						contactList.put(contact);
					}
				} catch (JSONException e) {
					LogControler.e(TAG, e.toString());
				} finally {
					cursor.close();
				}
			}
		}
		result.putExtra(ContactParams.KEY_CONTACTLIST, contactList.toString());
		result.putExtra(ContactParams.KEY_CONTACTNUM, String.valueOf(contactNum));
		sendBroadcast(result);
		finish();
	}
}
