package com.lannerio.android.net.handler;

import com.lannerio.android.db.account.Children;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for token, user_id and avatar_url; Gson can fill the private children list,
 * but this class gives no way to read it.
 */
public class AuthResponse implements Serializable {

    private static final long serialVersionUID = 3116968766554519012L;

    public String token;
    public int user_id;
    public String avatar_url;
    private List<Children> children;


}
