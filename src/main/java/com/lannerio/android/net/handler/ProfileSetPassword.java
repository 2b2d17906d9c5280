/*
 * Gson target holding a token string beside the inherited code field.
 */
package com.lannerio.android.net.handler;

public class ProfileSetPassword  extends JsonHandler{
	private static final long serialVersionUID = 5134184961116963134L;
	public String token;
}
