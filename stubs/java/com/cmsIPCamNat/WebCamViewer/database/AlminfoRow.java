// Stands in for com.cmsIPCamNat.WebCamViewer.database.AlminfoRow from the camera vendor's viewer
// app, which is not in this repository or on Maven Central. Only the members this project uses.
package com.cmsIPCamNat.WebCamViewer.database;

/**
 * One row of WebCamCamerasDb.TABLE_ALM_INFO.
 */
public class AlminfoRow
{
	public long _id;
}
