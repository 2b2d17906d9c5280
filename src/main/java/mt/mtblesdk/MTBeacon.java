package mt.mtblesdk;

import android.bluetooth.BluetoothDevice;

/**
 * One scanned MTBeacon: the device, its last RSSI and advertising record. MTBeaconManager keeps
 * one per address, refreshes it on each sighting and drops it after it goes unseen.
 */
public class MTBeacon {
	private BluetoothDevice device;
	private int rssi;
	private byte[] scan_record;
	// 自上次扫描到以来经过的扫描周期数
	private int search_count = 0;

	public MTBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.device = device;
		this.rssi = rssi;
		this.scan_record = scanRecord;
	}

	public BluetoothDevice GetDevice() {
		return device;
	}

	// 再次扫描到时更新信息，并重置计数
	public void ReflashInf(BluetoothDevice device, int rssi, byte[] scanRecord) {
		this.device = device;
		this.rssi = rssi;
		this.scan_record = scanRecord;
		search_count = 0;
	}

	/**
	 * Called once per scan cycle. Counts the cycle and returns the count: 1 if the device was seen
	 * in this cycle, more for each cycle since it was last seen.
	 */
	public int CheckSearchcount() {
		search_count++;
		return search_count;
	}
}
