/*
 * Lists the Bluetooth devices already paired with the phone, one row per device, and saves the
 * tapped one as the printer. All the work happens in onCreate. It reads the bonded devices once
 * and keeps them in a list parallel to their labels. The click listener writes the chosen name and
 * address to both stores, and the home button returns to SettingMenuActivity.
 */
package com.sk.activity.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.sk.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.SettingMenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; the one chosen becomes the printer, in the preferences that
 * LoginActivity reads back and in ApplicationData.
 */
public class DiscoverDevicesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.submenu_title_printerSetting);

		final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
		List<String> labels = new ArrayList<String>();
		// getDefaultAdapter returns null on a device without Bluetooth; the list then stays empty
		// and nothing can be picked.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			// The devices are copied into a list so a tapped row's position can index a device
			// directly.
			devices.addAll(adapter.getBondedDevices());
		}
		for (BluetoothDevice device : devices) {
			// Labels are built in the same order as devices, so row i is devices.get(i).
			labels.add(device.getName() + "\n" + device.getAddress());
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = devices.get(position);
				// commit writes synchronously, so the choice is stored before the toast appears.
				getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("printerName", device.getName())
						.putString("printerAddress", device.getAddress()).commit();
				ApplicationData.getInstance().setPrinterName(device.getName());
				ApplicationData.getInstance().setPrinterAddress(device.getAddress());
				// The toast confirms the choice by device name only.
				Toast.makeText(DiscoverDevicesActivity.this, device.getName(), Toast.LENGTH_SHORT).show();
			}
		});
		setContentView(listView);
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent(this, SettingMenuActivity.class));
			finish();
		}
		return true;
	}
}
