/*
 * Gson target for the profile/weight response, a list of KidWeightBean entries in data.
 */
package com.lannerio.android.net.handler;

import com.lannerio.android.bean.KidWeightBean;

import java.util.List;

public class KidWeightHandler extends JsonHandler{
    
	private static final long serialVersionUID = 7654273804019490300L;
	public List<KidWeightBean> data;
}
