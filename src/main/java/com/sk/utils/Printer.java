package com.sk.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Prints text on the Bluetooth (serial port profile) printer at the given address.
 */
public class Printer {
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final byte ESC = 0x1B;

	private String address;

	/**
	 * The calling screen is not needed to print.
	 */
	public Printer(Activity activity, String address) {
		this.address = address;
	}

	/**
	 * Selects the font type with ESC ! n, then writes the text and feeds the paper.
	 */
	public void print(String text) throws IOException {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
		try {
			socket.connect();
			OutputStream out = socket.getOutputStream();
			out.write(new byte[] { ESC, '!', (byte) ApplicationData.getInstance().getPrinterFontType() });
			out.write((text + "\n\n\n").getBytes("UTF-8"));
			out.flush();
		} finally {
			socket.close();
		}
	}
}
