/*
 * Deletes the selected alarm records from the database after the user confirms. It then reloads
 * the shared row list from the database and rebinds the list view with a fresh adapter, so the
 * screen matches the table.
 */
package com.cms.iermu.cms;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.cmsIPCamNat.WebCamViewer.database.AlminfoRow;
import com.cmsIPCamNat.WebCamViewer.database.WebCamCamerasDb;

import java.util.ArrayList;

class AlarmClearConfirmListener implements DialogInterface.OnClickListener
{
	private final WebCamCamerasDb dbHelper;
	private final ListView lstAlminfo;
	private final Context context;

	AlarmClearConfirmListener(AlarmClearClickListener owner, WebCamCamerasDb db, ListView listView, Context ctx)
	{
		this.owner = owner;
		this.dbHelper = db;
		this.lstAlminfo = listView;
		this.context = ctx;
	}

	final AlarmClearClickListener owner;
	public void onClick(DialogInterface dialog, int whichButton)
	{
		// Only rows whose flag in cmsMenu.m_bAlmSel is set at the same index are deleted. The
		// selection array is read by position, so it needs at least as many entries as the row
		// list.
		for(int i=0; i<cmsMenu.m_alminfoRows.size(); i++)
		{
			if(cmsMenu.m_bAlmSel[i])
			{
				dbHelper.deleteRow(((AlminfoRow) cmsMenu.m_alminfoRows.get(i))._id, WebCamCamerasDb.TABLE_ALM_INFO);
			}
		}
		if(cmsMenu.m_alminfoRows != null)
		{
			cmsMenu.m_alminfoRows.clear();
			cmsMenu.m_alminfoRows = null;
		}
		// The old list is dropped and replaced by a full re-read, so row positions after this call
		// follow the table, not the previous list.
		cmsMenu.m_alminfoRows = (ArrayList) dbHelper.fetchAllAlminfoRow();
		lstAlminfo.setAdapter( new cmsMenu.ItemAdapterAlm(context, cmsMenu.m_alminfoRows, cmsMenu.m_bAlmSel) );
	}
}
