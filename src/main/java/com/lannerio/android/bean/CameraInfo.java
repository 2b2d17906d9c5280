/*
 * Serializable camera record holding device, school, class, stream and thumbnail fields, whose
 * identity is decided solely by device_id.
 */
package com.lannerio.android.bean;

public class CameraInfo extends BaseData{
	private static final long serialVersionUID = 1L;
	public String device_id;
	public long last_update;
	public boolean is_online;
	public int thumbnail_time;
	public int school_id;
	public String desc;
	public String location;
	public int class_id;
	public String scope;
	public String class_name;
	public int camera_id;
	public byte audio_sw;
	public byte device_sw;
	public String stream_id;
	public String thumbnail_url;
	public String school_name;
    /**
     * 网络摄像机记录是否可用
     */
    public boolean available;

    /**
     * 监控视频地址
     */
    public String url;


	/**
	 * Two records are equal when both device_id values are null or the strings are equal; id,
	 * camera_id and every other field are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof CameraInfo) {
			if (o == this) {
				return true;
			} else {
				CameraInfo info = (CameraInfo)o;
				return info.device_id == null ? this.device_id == null : info.device_id.equals(this.device_id);
			}
		}
		return false;
	}

	/**
	 * Hashes only device_id, with 0 for null, which matches equals so duplicate devices collapse
	 * in hash sets and maps.
	 */
	@Override
	public int hashCode() {
		return device_id == null ? 0 : device_id.hashCode();
	}
}
