/*
 * Gson target for the auth and profile responses, one Account in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.Account;

public class LoginHandler  extends JsonHandler{
	private static final long serialVersionUID = 1L;
	public Account data;
}
