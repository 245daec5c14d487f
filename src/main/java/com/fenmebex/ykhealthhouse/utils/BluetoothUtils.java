package com.fenmebex.ykhealthhouse.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairs a Bluetooth meter by calling BluetoothDevice's pairing methods through reflection.
 */
public class BluetoothUtils {

	/**
	 * Starts bonding with the device. Returns what createBond returns.
	 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice)
			throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	/**
	 * Sets the PIN used for pairing, e.g. "0000". Returns what setPin returns.
	 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin)
			throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", new Class[] { byte[].class });
		Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice,
				new Object[] { pin.getBytes() });
		return returnValue.booleanValue();
	}
}
