/*
 * Scans for beacons whose advertisement matches a fixed byte pattern, keeps a deduplicated list of
 * them, and drives one GATT connection that reads and writes their settings. StartScan runs a
 * daemon timer that ticks every 500 ms through three phases: start the LE scan, let it run, then
 * stop, prune and report the list. After connect, the GATT callback discovers services, fills the
 * static MTBeaconUUID table and enables ATCMD notifications; OnConect fires once that descriptor
 * write completes. Each Read or Write call allows one pending operation, arming a timeout and a
 * busy flag that the matching reply or the timeout clears.
 */
package mt.mtblesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MTBeaconManager {
	private  BluetoothAdapter mBluetoothAdapter;
	/**
	 * Timeout timer for the pending action; TimeoutSet replaces it for each action, and the read,
	 * write and RSSI callbacks cancel it.
	 */
	private Timer aciton_timeout;
	private BluetoothGatt mBluetoothGatt;
	private MTScanCallBack scancallback;
	private MTBeaconConectCallBack connect_callback;
	private Context context;
	private List<MTBeacon> scan_device;
	private Timer timer;
	/**
	 * True from issuing a read or write until its reply or timeout; while it is set, every Read
	 * and Write method returns ACTION_BUSY.
	 */
	private boolean action_busy_status = false;
	/**
	 * ACTION_TRUE only means the request was issued; the result arrives later through
	 * MTBeaconConectCallBack.
	 */
	public static final int ACTION_TRUE = 0;
	public static final int ACTION_FALSE = 1;
	public static final int ACTION_BUSY = 2;
	public static final int ACTION_UNKNOWN_ERRO = 3;
	/**
	 * Scan phase counter, advanced modulo 3 on each tick and never reset, so a restarted scan
	 * resumes the cycle where it stopped.
	 */
	private int scantime_dp = 0;
	

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override // 連線狀態改變
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			// 2 and 0 are the platform's connected and disconnected states; connecting only starts
			// service discovery, and OnConect waits until notifications are set up.
			if (newState == 2) {
					gatt.discoverServices();
			} else if (newState == 0) {
				connect_callback.OnDisconect();
			}
		}

		@Override // 讀取設備Char改變
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			// This class enables notifications only on ATCMD, so its raw notified bytes arrive
			// here without touching the busy flag.
			connect_callback.OnReadATCMD(characteristic.getValue());
		}
		
		@Override // 讀取Characteristic 回報
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			// Cancelling first keeps the timeout from reporting a reply that already came, and
			// clearing the flag lets the next request go out; both happen even when the UUID has
			// no name and no read callback follows.
			aciton_timeout.cancel();
			action_busy_status = false;
			String name = MTBeaconUUID.lookup(characteristic.getUuid()
					.toString());
			if (name != null) {
				final byte[] tmp = characteristic.getValue();
				if (name.compareTo("UUID") == 0) {
					// 讀取 UUID
					int byte_count = 0;
					String return_msg = "";
					String tmp_str;
					// Renders the bytes as hex with a dash before bytes 4, 6, 8 and 10, so 16
					// bytes give the 36-character 8-4-4-4-12 form that WriteUUID accepts.
					for (int i = 0; i < tmp.length; i++) {
						if (byte_count == 4) {
							return_msg += '-';
						} else if (byte_count == 6) {
							return_msg += '-';
						} else if (byte_count == 8) {
							return_msg += '-';
						} else if (byte_count == 10) {
							return_msg += '-';
						}

						// The mask stops sign extension, so byte 0xAB (-85) gives "ab" rather than
						// "ffffffab"; the padding below turns 0x05 into "05".
						if (tmp[i] < 0)
							tmp_str = Integer.toHexString(tmp[i] & 0xff);
						else
							tmp_str = Integer.toHexString(tmp[i]);
						if (tmp_str.length() == 1)
							tmp_str = '0' + tmp_str;
						return_msg += tmp_str;
						byte_count++;
					}
					connect_callback.OnReadUUID(return_msg.toUpperCase(), status);
				} else if (name.compareTo("major") == 0) {
					int data_int = 0;
					// Decodes little-endian, last byte first: {0x34, 0x12} gives 0x12, then 0x12 *
					// 256 + 0x34 = 4660, matching Int2Byte's order.
					for (int i = 0; i < tmp.length; i++) {
						data_int *= 256;
						data_int += tmp[tmp.length - 1 - i] & 0xff;
					}
					connect_callback.OnReadMajor(data_int, status);
				} else if (name.compareTo("minor") == 0) {
					int data_int = 0;
					for (int i = 0; i < tmp.length; i++) {
						data_int *= 256;
						data_int += tmp[tmp.length - 1 - i] & 0xff;
					}
					connect_callback.OnReadMinor(data_int, status);
				} else if (name.compareTo("Txpower") == 0) {
					// The first byte is passed signed, so a stored 0xC5 reads back as -59.
					connect_callback.OnReadTxpower(tmp[0], status);
				}
			}
		}

		@Override  // 寫入Characteristic 回覆
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			aciton_timeout.cancel();
			action_busy_status = false;
			connect_callback.OnWriteOver(status);
		}

		@Override  // 讀取RSSI
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			aciton_timeout.cancel();
			action_busy_status = false;
			connect_callback.OnReadRSSI(rssi, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			// Reached only after the descriptor write that onServicesDiscovered issues when ATCMD
			// and its 0x2902 descriptor exist; otherwise OnConect never fires.
			connect_callback.OnConect();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// The table must be filled before GetChar below; entries from an earlier connection
			// stay until the same name is registered again.
			GetCharacteristic(gatt.getServices());
			final BluetoothGattCharacteristic characteristic = MTBeaconUUID
					.GetChar("ATCMD");
			if (characteristic != null) {
				// Both the local flag and the write of the standard client configuration
				// descriptor 0x2902 are needed for the beacon to send notifications.
				mBluetoothGatt.setCharacteristicNotification(characteristic,
						true);
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(UUID
								.fromString("00002902-0000-1000-8000-00805f9b34fb"));
				if (descriptor != null) {
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(descriptor);
				}
			}
		}
	};

	public MTBeaconManager(Context context) {
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		this.context = context;
		scan_device = new ArrayList<MTBeacon>();
		aciton_timeout = new Timer();

	}
	
	// 判斷是否有 Bluettoth LE 晶片
	public boolean IsBeaconManager() {
		if (mBluetoothAdapter == null)
			return false;
		return true;
	}

	// 開始搜尋裝置 Call Back Function
	public boolean StartScan(MTScanCallBack callback) {
		if (this.mBluetoothAdapter == null)
			return false;
		scancallback = callback;
		// enable() asks the system to turn Bluetooth on; an existing link is only disconnected
		// here, not closed.
		mBluetoothAdapter.enable();
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();

		TimerTask tasknew = new TimerTask() {

			public void run() {
				// The first tick comes at 1000 ms, then every 500 ms: phase 1 starts scanning,
				// phase 2 does nothing, phase 0 stops, so about 1000 ms of each 1500 ms cycle is
				// spent scanning.
				scantime_dp = (scantime_dp + 1) % 3;
				switch (scantime_dp) {
				case 0:
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// The lock guards against onLeScan changing the list off this timer thread;
					// the callback below receives the live list, not a copy, while the lock is
					// held.
					synchronized (scan_device) {
					for (int i = 0; i < scan_device.size(); i++) {
						// i-- re-checks the element that shifts into the removed slot.
						if (scan_device.get(i).CheckSearchcount() > 2) {
							scan_device.remove(i);
							i--;
						}
					}
					scancallback.OnScan(scan_device);
					}
					break;
					
				case 1:
					mBluetoothAdapter.startLeScan(mLeScanCallback);
					break;
				}
			}
		};
		if (timer != null)
			timer.cancel();
		timer = new Timer(true);
		timer.schedule(tasknew, 1000, 500);
		return true;
	}

	// 停止搜尋裝置
	public boolean StopScan() {
		if (this.mBluetoothAdapter == null)
			return false;
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		// Cancelling the timer stops the phase cycle so no later tick restarts scanning; StartScan
		// must have run first, since timer is null before that.
		timer.cancel();
		return true;
	}

	
	// 連線裝置 CallBack Function
	public boolean connect(MTBeacon device, MTBeaconConectCallBack connectcallback) {
		// Any previous GATT is closed so only one connection object exists; true means only that
		// the attempt began, and autoConnect false asks for a direct connection.
		this.StopScan();
		connect_callback = connectcallback;
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		mBluetoothGatt = device.GetDevice().connectGatt(context, false,
				mGattCallback);
		return true;
	}

	public boolean Disconnect() {
		if(mBluetoothGatt == null)
			return false;
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		return true;
	}

	// Private Function 

	// 判斷是否為MTBeacon
	private boolean __IsMTBeacon(byte[] scanRecord) {
		int len;
		int check_num = 0;
		int tmp_add = 0;
		// Walks the AD structures, each a length byte followed by that many bytes, so a structure
		// of length 2 at offset 0 leads to offset 3.
		for (int i = 0; i < scanRecord.length; i += tmp_add) {
			// The header 1A FF 4C 00 02 15 scores 1 and a length-3 structure followed by 0xAA
			// scores 2; the record matches only on a total of exactly 3, such as one of each.
			if (i + 5 < scanRecord.length
					&& scanRecord[i] == 0x1a && scanRecord[i + 1] == (byte) 0xff
					&& scanRecord[i + 2] == 0x4c && scanRecord[i + 3] == 0x00
					&& scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
				check_num++;
			}
			if (i + 1 < scanRecord.length
					&& scanRecord[i] == 0x03 && scanRecord[i + 1] == (byte) 0xaa) {
				check_num += 2;
			}
			len = scanRecord[i] & 0xff;
			tmp_add = len + 1;
			// A zero length byte is treated as the end of the data.
			if ((i + tmp_add) >= scanRecord.length) {
				break;
			} else if (scanRecord[i + tmp_add] == 0) {
				break;
			}
		}
		if (3 == check_num) {
			return true;
		} else {
			return false;
		}
	}

	// 從Gatt取得Characteristic
	private void GetCharacteristic(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;
		for (BluetoothGattService gattService : gattServices) {
			String serviceUUID = gattService.getUuid().toString();
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				String name = MTBeaconUUID.lookup(gattCharacteristic.getUuid().toString());
				if (name != null) {
					MTBeaconUUID.AddChar(name, gattCharacteristic);
				}
			}
		}
	}

	// 掃描回報 CallBack Function
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Devices are matched by address: a known one is refreshed in place, a new one is
			// appended, and records failing __IsMTBeacon are ignored.
			if (__IsMTBeacon(scanRecord)) {
				synchronized (scan_device) {
				for (int i = 0; i < scan_device.size(); i++) {
					if (device.getAddress().compareTo(
							scan_device.get(i).GetDevice().getAddress()) == 0) {
						scan_device.get(i).ReflashInf(device, rssi, scanRecord);
						return;
					}
				}
				scan_device.add(new MTBeacon(device, rssi, scanRecord));
				}
			}
		}
	};

	public boolean IsBusy() {
		return action_busy_status;
	}

	/**
	 * Each characteristic read follows this order: busy check, lookup (null if discovery has not
	 * registered the name), timeout, busy flag, request; the value arrives in
	 * onCharacteristicRead.
	 */
	public int ReadUUID(int timemill) {
		if (action_busy_status)
			return ACTION_BUSY;
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("UUID");
		if (characteristic != null) {
			TimeoutSet(timemill);
			action_busy_status = true;
			mBluetoothGatt.readCharacteristic(characteristic);
			return ACTION_TRUE;
		} else {
			return ACTION_FALSE;
		}
	}

	public int ReadMajor(int timemill) {
		if (action_busy_status)
			return ACTION_BUSY;
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("major");
		if (characteristic != null) {
			TimeoutSet(timemill);
			action_busy_status = true;
			mBluetoothGatt.readCharacteristic(characteristic);
			return ACTION_TRUE;
		} else {
			return ACTION_FALSE;
		}
	}

	public int ReadMinor(int timemill) {
		if (action_busy_status)
			return ACTION_BUSY;
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("minor");
		if (characteristic != null) {
			TimeoutSet(timemill);
			action_busy_status = true;
			mBluetoothGatt.readCharacteristic(characteristic);
			return ACTION_TRUE;
		} else {
			return ACTION_FALSE;
		}
	}

	public int ReadTxpower(int timemill) {
		if (action_busy_status) {
			return ACTION_BUSY;
		}
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("Txpower");
		if (characteristic != null) {
			TimeoutSet(timemill);
			action_busy_status = true;
			mBluetoothGatt.readCharacteristic(characteristic);
			return ACTION_TRUE;
		} else {
			return ACTION_FALSE;
		}
	}

	/**
	 * Requires an open connection, since mBluetoothGatt is used with no lookup first.
	 */
	public int ReadRSSI(int timemill) {
		if (action_busy_status) {
			return ACTION_BUSY;
		}
		TimeoutSet(timemill);
		action_busy_status = true;
		mBluetoothGatt.readRemoteRssi();
		return ACTION_TRUE;
	}

	public int WriteUUID(String uuid, int timemill) {
		if (action_busy_status)
			return ACTION_BUSY;
		// Accepts exactly 36 characters, hex digits in either case with dashes at 8, 13, 18 and 23
		// only, e.g. 01234567-89AB-CDEF-0123-456789ABCDEF.
		if (36 != uuid.length())
			return ACTION_UNKNOWN_ERRO;
		byte[] check = uuid.getBytes();
		for (int i = 0; i < uuid.length(); i++) {
			if (!((check[i] >= '0' && check[i] <= '9')
					|| (check[i] >= 'a' && check[i] <= 'f')
					|| (check[i] >= 'A' && check[i] <= 'F')
					|| (check[i] == '-' && (i == 8 || i == 13 || i == 18 || i == 23)))) {
				return ACTION_UNKNOWN_ERRO;
			}
		}
		if (!('-' == check[8] && '-' == check[13] && '-' == check[18] && '-' == check[23])) {
			return ACTION_UNKNOWN_ERRO;
		}
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("UUID");
		if (characteristic == null)
			return ACTION_FALSE;
		// The 16 bytes keep string order, the same order the read path prints, so the UUID reads
		// back unchanged apart from case.
		byte[] value = UUID2Byte(uuid);
		characteristic.setValue(value);
		TimeoutSet(timemill);
		action_busy_status = true;
		mBluetoothGatt.writeCharacteristic(characteristic);
		return ACTION_TRUE;
	}

	public int WriteMajor(int major, int timemill) {
		if (action_busy_status) {
			return ACTION_BUSY;
		}
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("major");
		if (characteristic == null)
			return ACTION_FALSE;
		// 4660 (0x1234) is sent as {0x34, 0x12}, which the read path decodes back to 4660.
		characteristic.setValue(Int2Byte(major, 2));
		TimeoutSet(timemill);
		action_busy_status = true;
		mBluetoothGatt.writeCharacteristic(characteristic);
		return ACTION_TRUE;
	}

	public int WriteMinor(int minor, int timemill) {
		if (action_busy_status) {
			return ACTION_BUSY;
		}
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("minor");
		if (characteristic == null)
			return ACTION_FALSE;
		characteristic.setValue(Int2Byte(minor, 2));
		TimeoutSet(timemill);
		action_busy_status = true;
		mBluetoothGatt.writeCharacteristic(characteristic);
		return ACTION_TRUE;
	}

	public int WriteTxpower(int txpower, int timemill) {
		if (action_busy_status) {
			return ACTION_BUSY;
		}
		// Only -99 to -1 passes; as one byte, -59 becomes 0xC5.
		if (txpower >= 0 || txpower <= -100) {
			return ACTION_UNKNOWN_ERRO;
		}
		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("Txpower");
		if (characteristic == null)
			return ACTION_FALSE;
		characteristic.setValue(Int2Byte(txpower, 1));
		TimeoutSet(timemill);
		action_busy_status = true;
		mBluetoothGatt.writeCharacteristic(characteristic);
		return ACTION_TRUE;
	}

	public int WriteATCMD(String atcmd, int timemill) {
		if (action_busy_status) {
			return ACTION_BUSY;
		}

		final BluetoothGattCharacteristic characteristic = MTBeaconUUID
				.GetChar("ATCMD");
		if (characteristic == null)
			return ACTION_FALSE;
		characteristic.setValue(atcmd.getBytes());
		TimeoutSet(timemill);
		action_busy_status = true;
		mBluetoothGatt.writeCharacteristic(characteristic);
		return ACTION_TRUE;
	}

	// Basic Command
	private byte[] Int2Byte(int data, int size) {
		int data_count = data;
		byte[] write_msg_byte;
		int raw_size = 0;
		while (data_count != 0) {
			data_count /= 256;
			raw_size++;
		}
		if (size == 0)
			write_msg_byte = new byte[raw_size];
		else
			write_msg_byte = new byte[size];
		for (int i = 0; i < write_msg_byte.length; i++) {
			write_msg_byte[i] = 0;
		}

		data_count = data;
		for (int i = 0; i < raw_size; i++) {
			write_msg_byte[i] = (byte) ((data_count % 256) & 0xff);
			data_count /= 256;
		}
		return write_msg_byte;
	}

	// UUID轉Bytes
	private byte[] UUID2Byte(String data) {

		// Drops the four dashes, then packs two hex characters per byte, high nibble first: "AB"
		// gives 0xA0, then OR 0x0B gives 0xAB.
		String tmp_str = data.substring(0, 8) + data.substring(9, 13)
				+ data.substring(14, 18) + data.substring(19, 23)
				+ data.substring(24, data.length());
		byte[] tmp_byte = tmp_str.toUpperCase().getBytes();
		byte[] write_msg_byte = new byte[((tmp_byte.length / 2) + tmp_byte.length
				% 2)];
		for (int i = 0; i < tmp_byte.length; i++) {
			if (tmp_byte[i] <= '9' && tmp_byte[i] >= '0') {
				if (i % 2 == 0)
					write_msg_byte[i / 2] = (byte) (((tmp_byte[i] - '0') * 16) & 0xff);
				else
					write_msg_byte[i / 2] |= (byte) ((tmp_byte[i] - '0') & 0xff);
			} else {
				// Any non-digit is read as A to F, which relies on WriteUUID's check.
				if (i % 2 == 0)
					write_msg_byte[i / 2] = (byte) (((tmp_byte[i] - 'A' + 10) * 16) & 0xff);
				else
					write_msg_byte[i / 2] |= (byte) ((tmp_byte[i] - 'A' + 10) & 0xff);
			}
		}
		return write_msg_byte;
	}

	/**
	 * The one-shot task runs on the timer's daemon thread after mill milliseconds; a reply that
	 * arrives later still reaches its own callback.
	 */
	private boolean TimeoutSet(int mill) {
		TimerTask task = new TimerTask() {
			public void run() {
				action_busy_status = false;
				connect_callback.OnActionTimeout();
			}
		};
		// 每個動作使用新的逾時計時器，回報時取消
		aciton_timeout = new Timer(true);
		aciton_timeout.schedule(task, mill);
		return true;
	}

}
