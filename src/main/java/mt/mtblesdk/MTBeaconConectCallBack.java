package mt.mtblesdk;

/**
 * Results of the GATT connection held by MTBeaconManager. A status of 0 is success
 * (BluetoothGatt.GATT_SUCCESS).
 */
public interface MTBeaconConectCallBack {
	// ATCMD 通知已打开，可以开始读写
	void OnConect();

	void OnDisconect();

	void OnReadUUID(String uuid, int status);

	void OnReadMajor(int major, int status);

	void OnReadMinor(int minor, int status);

	void OnReadTxpower(int txpower, int status);

	void OnReadRSSI(int rssi, int status);

	// ATCMD 通知的原始数据
	void OnReadATCMD(byte[] atcmd);

	void OnWriteOver(int status);

	// 在 TimeoutSet 的计时器线程上调用
	void OnActionTimeout();
}
