/*
 * Serializable base class whose code field CustomResponseListener compares with e1000 and e1006.
 */
package com.lannerio.android.net.handler;

import java.io.Serializable;

public class JsonHandler  implements Serializable{

	private static final long serialVersionUID = 7613403687719343266L;
	public String code;
}
