/*
 * Static tables shared by all managers: one maps characteristic UUID strings to names, the other
 * maps those names to characteristics registered after service discovery.
 */
package mt.mtblesdk;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;

public class MTBeaconUUID {
	private static HashMap<String, String> attributes_uuid = new HashMap();
	/**
	 * With no removal, a name keeps its last registered characteristic.
	 */
	private static HashMap<String,BluetoothGattCharacteristic> attributes_char = new HashMap();

	static {
		// Battery
		attributes_uuid.put("00002a19-0000-1000-8000-00805f9b34fb", "battery");
		// UUID
		attributes_uuid.put("0000fae1-0000-1000-8000-00805f9b34fb", "UUID");
		// major
		attributes_uuid.put("0000fae2-0000-1000-8000-00805f9b34fb", "major");
		// minor
		attributes_uuid.put("0000fae3-0000-1000-8000-00805f9b34fb", "minor");
		// Txpower
		attributes_uuid.put("0000fae4-0000-1000-8000-00805f9b34fb", "Txpower");
		// ATCMD
		attributes_uuid.put("0000fae5-0000-1000-8000-00805f9b34fb", "ATCMD");
	}
	
	public static void AddChar(String name,BluetoothGattCharacteristic c)
	{
		attributes_char.put(name, c);
	}
	
	public static BluetoothGattCharacteristic GetChar(String name)
	{
		return attributes_char.get(name);
	}
	
	/**
	 * Exact match, so the UUID must be lowercase as UUID.toString gives it; an unknown UUID
	 * returns null.
	 */
	public static String lookup(String uuid)
	{
		String name = attributes_uuid.get(uuid);
		return name;
	}
}
