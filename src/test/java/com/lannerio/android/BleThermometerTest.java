/*
 * Tests that drive an iBeacon demo screen and its beacon manager through Robolectric's Bluetooth
 * shadows, and check the thermometer frame parser against a table of frames. The demo and manager
 * tests follow the same order: the app starts a scan, advertise() feeds a scan record to every
 * registered callback, the app calls connectGatt, and answer() builds the beacon's service and
 * reports the connection. Both tests then check what the app read from the characteristics and
 * what it wrote back.
 */
package com.lannerio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.norribex.protocarelib.ProtoCare806;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import mt.mtblesdk.MTBeacon;
import mt.mtblesdk.MTBeaconConectCallBack;
import mt.mtblesdk.MTBeaconManager;
import mt.sdkdemo.MainActivity;

/** The BLE beacon demo on Robolectric's Bluetooth shadows, and the thermometer frame parser. */
public class BleThermometerTest extends AppTestBase {

	/**
	 * The beacon's UUID bytes; answer() stores them in fae1, and the tests compare the app's UUID
	 * writes with this same array.
	 */
	private static final byte[] BEACON_UUID = { (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48,
			(byte) 0xD2, (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0 };

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** Once a scan runs, the beacon advertises: flags, the iBeacon structure and the MT one (03 AA). */
	private static BluetoothDevice advertise() {
		// Waits until the app has registered a scan callback; sending the record any earlier would
		// reach no one.
		assertTrue(settle(() -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty()));
		BluetoothDevice beacon = adapter().getRemoteDevice("C8:FD:19:00:00:01");
		// Writes 9 + 16 + 9 = 34 bytes into a buffer of 62, so the record ends in 28 zero bytes,
		// as a padded advertisement does.
		byte[] record = ByteBuffer.allocate(62).put(new byte[] { 2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15 })
				.put(BEACON_UUID).put(new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0xc5, 3, (byte) 0xaa, 1, 2 }).array();
		// Walks a copy, so a callback that stops or restarts the scan while handling the record
		// does not change the list during the loop.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
			scan.onLeScan(beacon, -62, record);
		}
		return beacon;
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String id, byte... value) {
		// Expands a 16-bit id onto the Bluetooth base UUID; for example "fae1" becomes
		// 0000fae1-0000-1000-8000-00805f9b34fb.
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		c.setValue(value);
		service.addCharacteristic(c);
		return c;
	}

	/**
	 * When the app has called connectGatt, the beacon connects and offers its service: UUID, major 4660,
	 * minor 22136 (little-endian), Txpower -59, the AT command channel with its notification switch; RSSI -60.
	 * A beacon that holds writes answers none of them; the test answers them as the beacon would, later.
	 */
	private static BluetoothGatt answer(BluetoothDevice beacon, boolean holdsWrites) {
		ShadowBluetoothDevice device = shadowOf(beacon);
		assertTrue(settle(() -> !device.getBluetoothGatts().isEmpty()));
		BluetoothGatt gatt = device.getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fae0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(service, "fae1", BEACON_UUID);
		// Low byte first: 0x34 then 0x12 reads as 0x1234 = 4660; fae3 likewise gives 0x5678 =
		// 22136.
		characteristic(service, "fae2", (byte) 0x34, (byte) 0x12);
		characteristic(service, "fae3", (byte) 0x78, (byte) 0x56);
		// As a signed byte, 0xc5 is -59.
		characteristic(service, "fae4", (byte) 0xc5);
		// fae5 gets the standard 0x2902 client configuration descriptor, which the app writes to
		// turn on notifications.
		characteristic(service, "fae5").addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).setRssi(-60);
		// holdsWrites picks the result the shadow gives for characteristic writes; the first test
		// later answers the AT write itself.
		shadowOf(gatt).setWriteCharacteristicResult(holdsWrites ? 1 : 0);
		// Reporting the connection is what sets off the app's service discovery and reads.
		device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		return gatt;
	}

	@Test
	public void theDemoFindsTheBeaconReadsItsValuesSendsTheAtCommandAndWritesTheUuidOnItsReply() throws Exception {
		// The demo reports what it reads by printing it, so standard output is captured during the
		// connection.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		BluetoothGatt gatt;
		try {
			launch(MainActivity.class, null);
			gatt = answer(advertise(), true);
		} finally {
			// Restored in finally, so a failing launch or answer cannot leave output redirected,
			// and the captured text is echoed to the real output.
			System.setOut(out);
			out.print(printed.toString("UTF-8"));
		}
		String lines = printed.toString("UTF-8");
		for (String value : new String[] { "Mac-->C8:FD:19:00:00:01", "Connected", "UUID-->E2C56DB5-DFFB-48D2-B060-D0F5A71096E0",
				"major-->4660", "minor-->22136", "txpower-->-59", "RSSI-->-60" }) {
			// Matching with the line separator appended requires whole lines, so for example
			// "major-->4660" cannot match inside a longer number.
			assertTrue(value, lines.contains(value + System.lineSeparator()));
		}
		BluetoothGattCharacteristic at = gatt.getService(UUID.fromString("0000fae0-0000-1000-8000-00805f9b34fb"))
				.getCharacteristic(UUID.fromString("0000fae5-0000-1000-8000-00805f9b34fb"));
		// The demo's AT command sits unanswered on the channel while writes are held.
		assertEquals("AT+", at.getStringValue(0));
		// The AT command's write response, then its reply: the demo writes the UUID, then disconnects.
		shadowOf(gatt).setWriteCharacteristicResult(0);
		shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, at, BluetoothGatt.GATT_SUCCESS);
		// The write response alone does not close the connection; the demo still waits for the
		// command's reply.
		assertFalse(shadowOf(gatt).isClosed());
		at.setValue("OK".getBytes(StandardCharsets.US_ASCII));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, at);
		assertArrayEquals(BEACON_UUID, shadowOf(gatt).getLatestWrittenBytes());
		// Writing the UUID is the demo's last step before it closes the connection.
		assertTrue(shadowOf(gatt).isClosed());
	}

	/** Callbacks that do nothing; a test overrides the steps it takes. */
	private static class Steps implements MTBeaconConectCallBack {
		public void OnConect() {}
		public void OnDisconect() {}
		public void OnReadUUID(String uuid, int status) {}
		public void OnReadMajor(int major, int status) {}
		public void OnReadMinor(int minor, int status) {}
		public void OnReadTxpower(int txpower, int status) {}
		public void OnReadRSSI(int rssi, int status) {}
		public void OnReadATCMD(byte[] atcmd) {}
		public void OnWriteOver(int status) {}
		public void OnActionTimeout() {}
	}

	@Test
	public void aUuidReadFromTheBeaconWritesBackAsTheSameBytes() {
		MTBeaconManager manager = new MTBeaconManager(RuntimeEnvironment.getApplication());
		// The scan callback fills this list while settle's check reads it, so it uses a list that
		// is safe to share across threads.
		List<MTBeacon> found = new CopyOnWriteArrayList<MTBeacon>();
		manager.StartScan(beacons -> found.addAll(beacons));
		BluetoothDevice beacon = advertise();
		assertTrue(settle(() -> !found.isEmpty()));
		String[] read = new String[1];
		// -1 marks a step that has not run yet: [0] is WriteUUID's return value, [1] is the status
		// passed to OnWriteOver.
		int[] write = { -1, -1 };
		// The callbacks chain the steps: connected → ReadUUID → OnReadUUID, which writes the same
		// string back → OnWriteOver.
		manager.connect(found.get(0), new Steps() {
			public void OnConect() {
				manager.ReadUUID(2000);
			}

			public void OnReadUUID(String uuid, int status) {
				read[0] = uuid;
				write[0] = manager.WriteUUID(uuid, 2000);
			}

			public void OnWriteOver(int status) {
				write[1] = status;
			}
		});
		// Writes are not held here, so the UUID write completes inside the chain and OnWriteOver
		// runs before the assertions.
		BluetoothGatt gatt = answer(beacon, false);
		assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", read[0]);
		assertEquals(MTBeaconManager.ACTION_TRUE, write[0]);
		assertEquals(BluetoothGatt.GATT_SUCCESS, write[1]);
		// The UUID came back from the manager as a string; the bytes written must equal the
		// original array, so parsing and formatting undo each other.
		assertArrayEquals(BEACON_UUID, shadowOf(gatt).getLatestWrittenBytes());
	}

	/**
	 * Each row is one frame. The first two columns are the status and unit types, then the value
	 * in the frame's own unit, then its display text. For example, 98.7 ℉ shown in Celsius is
	 * (98.7 − 32) × 5 / 9 ≈ 37.0556, and -10.0 ℉ is (−10 − 32) × 5 / 9 ≈ −23.333. The last two
	 * rows each differ from the first by one byte, and both parse to NotStatus and NaN.
	 */
	@Test
	public void framesParseByStatusUnitAndSign() {
		// frame, status, unit, value, shown; the value is tenths of a degree Fahrenheit (03DB = 98.7 ℉).
		Object[][] frames = {
				{ "D5F0000500000003DB0D", ProtoCare806.StatusType.Body, ProtoCare806.TempType.Celsius, 37.055553f, "37.055553\u2103" },
				{ "d5f0000501010003f10d", ProtoCare806.StatusType.Surface, ProtoCare806.TempType.Fahrenheit, 100.9f, "100.9\u2109" },
				{ "D5F0000500010100640D", ProtoCare806.StatusType.Body, ProtoCare806.TempType.Fahrenheit, -10.0f, "-10.0\u2109" },
				{ "D5F0000501000100640D", ProtoCare806.StatusType.Surface, ProtoCare806.TempType.Celsius, -23.333334f, "-23.333334\u2103" },
				{ "D5F0000502000003DB0D", ProtoCare806.StatusType.NotStatus, ProtoCare806.TempType.NotTemp, Float.NaN, "NaN\u2103/\u2109" },
				{ "D5F0000500000003DB0E", ProtoCare806.StatusType.NotStatus, ProtoCare806.TempType.NotTemp, Float.NaN, "NaN\u2103/\u2109" },
		};
		for (Object[] f : frames) {
			ProtoCare806 model = new ProtoCare806((String) f[0]);
			// The frame is the message of every assertion, so a failure names the row that broke.
			assertEquals((String) f[0], f[1], model.statusType);
			assertEquals((String) f[0], f[2], model.tempType);
			// JUnit's float comparison treats NaN as equal to NaN, so the two invalid rows pass
			// this check.
			assertEquals((String) f[0], (Float) f[3], model.tempValue, 0.0001f);
			assertEquals((String) f[0], f[4], model.tempValueAndUnitWithString);
		}
	}
}
