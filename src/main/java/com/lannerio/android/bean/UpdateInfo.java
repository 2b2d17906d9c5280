/*
 * Serializable update record with a message, a url and a force flag.
 */
package com.lannerio.android.bean;

public class UpdateInfo extends BaseData{

	private static final long serialVersionUID = 7820930858887236644L;

    public String message;
    public String url;
    public boolean force;
	


}
