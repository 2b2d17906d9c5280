/*
 * Scans for beacons, keeps the first one in each nonempty scan batch, and posts an empty message
 * so a Handler connects to it. Once connected, the callbacks chain the reads: UUID, then major,
 * minor, tx power and RSSI. Each read starts only when the one before it reports status 0. After
 * that, an AT command is written, a new UUID is written, and the beacon is disconnected. Three
 * flags shared by the connection callback order the UUID write after both the AT write and its
 * reply. Results go to standard output.
 */
package mt.sdkdemo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.util.List;

import mt.mtblesdk.MTBeacon;
import mt.mtblesdk.MTBeaconConectCallBack;
import mt.mtblesdk.MTBeaconManager;
import mt.mtblesdk.MTScanCallBack;

public class MainActivity extends Activity {
	
	//扫描管理器
	private MTBeaconManager mMTBeaconManager;	
	//定义一个beacon
	private MTBeacon mBeacon;
	//超时时间
	private final int ACTION_TIME_OUT = 2000;
	//定义handler
	private Handler mhandler;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		//实例化控件
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//实例化扫描管理器
		mMTBeaconManager = new MTBeaconManager(this);
		
		//开始扫描
		mMTBeaconManager.StartScan(new MTScanCallBack() {			
			@Override
			public void OnScan(List<MTBeacon> mtbeacon_list) {
				System.out.println("---------------------------");
				for (int i = 0; i < mtbeacon_list.size(); i++) {
					System.out.println("Mac-->" + mtbeacon_list.get(i).GetDevice().getAddress());
				}

				// The message carries no data, so the handler reads the beacon from mBeacon. Every
				// nonempty batch sends one message, and each message makes one connect call.
				if (mtbeacon_list.size() != 0) {
					mBeacon = mtbeacon_list.get(0);
					Message msg = new Message();
					mhandler.sendMessage(msg);
				}
				
			}
		});
		
		//接收消息回调
		mhandler = new Handler() {
			// The Handler is created without a Looper argument inside onCreate, so this runs on
			// the main thread.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				//连接
				mMTBeaconManager.connect(mBeacon,new MTBeaconConectCallBack() {				
					//AT命令已回复 / uuid正在写 / AT命令已写完
					private boolean mATReplied = false, mUUIDWriting = false, mATWritten = false;

					@Override
					public void OnWriteOver(int status) {
						// Disconnect happens only after the UUID write succeeds. The AT command's
						// write waits for its reply, or writes the UUID if the reply came first.
						// On failure the connection stays open.
						if (status == 0) {
							//写成功
							System.out.println("write over");
							if (!mATWritten) {
								//AT命令写完
								mATWritten = true;
								if (mATReplied && !mUUIDWriting) {
									writeUUID();
								}
							} else if (mUUIDWriting) {
								//断开连接
								mMTBeaconManager.Disconnect();
							}
						}
					}

					//写uuid; set first, as its write response may arrive before WriteUUID returns
					private void writeUUID() {
						mUUIDWriting = true;
						// If WriteUUID does not return ACTION_TRUE, the flag drops back to false,
						// and OnWriteOver will then neither disconnect nor treat that write as the
						// UUID's.
						mUUIDWriting = mMTBeaconManager.WriteUUID("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", ACTION_TIME_OUT) == MTBeaconManager.ACTION_TRUE;
					}
					
					@Override
					public void OnReadUUID(String uuid, int status) {
						if (status == 0) {
							//读取uuid成功							
							System.out.println("UUID-->" + uuid);
							//读取major
							mMTBeaconManager.ReadMajor(ACTION_TIME_OUT);
						}			
					}
					
					@Override
					public void OnReadTxpower(int txpower, int status) {
						if (status == 0) {
							//读取txpower成功
							System.out.println("txpower-->" + txpower);
							//读取RSSI						
							mMTBeaconManager.ReadRSSI(ACTION_TIME_OUT);													
						}						
					}			
					
					@Override
					public void OnReadRSSI(int rssi, int status) {
						if (status == 0) {
							//读取rssi成功
							System.out.println("RSSI-->" + rssi);
							// This is where the read chain ends. The AT write's completion and its
							// reply then arrive separately, through OnWriteOver and OnReadATCMD.
							mMTBeaconManager.WriteATCMD("AT+", ACTION_TIME_OUT);
						}						
					}
					
					@Override
					public void OnReadMinor(int minor, int status) {
						if (status == 0) {
							//读取minor成功
							System.out.println("minor-->" + minor);
							mMTBeaconManager.ReadTxpower(ACTION_TIME_OUT);
						}						
					}
					
					@Override
					public void OnReadMajor(int major, int status) {
						if (status == 0) {
							//读取major成功
							System.out.println("major-->" + major);
							mMTBeaconManager.ReadMinor(ACTION_TIME_OUT);
						}						
					}
					
					@Override
					public void OnReadATCMD(byte[] atcmd) {
						String str_atcmd = null;
						try {
							// The reply bytes are decoded as GB2312. If that charset is
							// unsupported, the stack trace is printed and the UUID write still
							// goes ahead.
							str_atcmd = new String(atcmd, "GB2312");
							System.out.println(str_atcmd);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						mATReplied = true;
						writeUUID();
					}
					
					@Override
					public void OnConect() {
						System.out.println("Connected");
						//读取UUID
						mMTBeaconManager.ReadUUID(ACTION_TIME_OUT);
					}
					
					@Override
					public void OnActionTimeout() {
						// A timeout only logs and starts no further step.
						System.out.println("ACTION TIME OUT");
					}

					@Override
					public void OnDisconect() {
						System.out.println("OnDisconect");
					}
				});
			};
		};
	}
}
