// Stands in for com.cms.iermu.cmsUtils from the camera vendor's (cms / iermu) app library, which is
// not in this repository or on Maven Central. Only the members this project calls.
package com.cms.iermu;

import android.content.Context;

public class cmsUtils
{
	/**
	 * Resource id of name in ctx's package, e.g. getRes(ctx, "app_name", "string"); 0 if there is
	 * none.
	 */
	public static int getRes(Context ctx, String name, String type)
	{
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/**
	 * "0AFF" gives {0x0A, (byte)0xFF}; upper or lower case. A trailing odd digit is ignored.
	 */
	public static byte[] hexStringToBytes(String hex)
	{
		byte[] data = new byte[hex.length() / 2];
		for(int i=0; i<data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return data;
	}
}
