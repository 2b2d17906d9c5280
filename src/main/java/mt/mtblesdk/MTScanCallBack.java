/*
 * Receives the pruned beacon list once per scan cycle.
 */
package mt.mtblesdk;

import java.util.List;

public interface MTScanCallBack {
	void OnScan(List<MTBeacon> device);
}
