/*
 * Asks the user, through a confirmation dialog, whether to clear the stored alarm records shown in
 * a list. The positive button hands the database helper, list view and context to
 * AlarmClearConfirmListener, which deletes the records. The neutral button only closes the dialog.
 */
package com.cms.iermu.cms;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.cms.iermu.cmsUtils;
import com.cmsIPCamNat.WebCamViewer.database.WebCamCamerasDb;

class AlarmClearClickListener implements View.OnClickListener
{
	private final Context context;
	private final WebCamCamerasDb dbHelper;
	private final ListView lstAlminfo;

	AlarmClearClickListener(Context ctx, WebCamCamerasDb db, ListView listView)
	{
		this.context = ctx;
		this.dbHelper = db;
		this.lstAlminfo = listView;
	}

	public void onClick(View v)
	{
		// Both checks return early, so no dialog appears when the shared alarm row list in cmsMenu
		// is null or empty.
		if(cmsMenu.m_alminfoRows == null)
			return;
		if(cmsMenu.m_alminfoRows.size() == 0)
			return;

		new AlertDialog.Builder(context)
		.setTitle( cmsUtils.getRes(context, "app_name", "string") )
		.setMessage( cmsUtils.getRes(context, "tip_del_alm_rec_all", "string") )
		.setPositiveButton
		(	cmsUtils.getRes(context, "btn_cam_ok", "string"), 
			new AlarmClearConfirmListener(this, dbHelper, lstAlminfo, context)
		)
		.setNeutralButton(cmsUtils.getRes(context, "btn_cam_cancel", "string"), null)
		.create().show();
	}
}
