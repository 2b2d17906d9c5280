/*
 * Model for a photo or video album and its Media list. It serves both server albums, identified by
 * g_album_id, and locally created ones, identified by client_album_id. The two static factories
 * build a private local album from picture paths or from a video plus capture image. Each factory
 * stamps the client id and the media with the creation time and numbers media from 1.
 * resetGalbumId pushes the album's server id down to its media. calUploadPercent turns media
 * statuses into the percentage held in uploadpercent.
 */
package com.lannerio.android.db.common;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Album implements Serializable {
	public static final String VIDEO_FILENAME = "stream.mp4";
	public static final String VIDEO_CAPTUREFILENAME = "capture.png";
	private static final long serialVersionUID = 1L;
	private Long id;
	public static final String PHOTO_TYPE = "photo_album";
	public static final String VIDEO_TYPE = "video_album";
	public static final String OWNED_PUBLIC = "public";
	public static final String OWNED_PRIVATE = "private";

	/**
	 * Defaults for a new album: photo type, owned private, scope public.
	 */
	private String type = PHOTO_TYPE;

	/**
	 * A value of 0 means no server id: equals treats it that way, and the server-id queries
	 * exclude it.
	 */
	private Integer g_album_id = 0;
	private Integer client_album_id = 0;
	private String title;
	private String text;
	private Integer created_at = 0;

	/**
	 * Not part of the full constructor, so rows built that way keep 0 here.
	 */
	private int clase_id = 0;

	public int getClase_id() {
		return clase_id;
	}

	public void setClase_id(int clase_id) {
		this.clase_id = clase_id;
	}

	private Integer numbers = 0;
	private Integer total_discussions = 0;
	private String owned = OWNED_PRIVATE;

	private Integer status = 0;
	private String scope = OWNED_PUBLIC;

	/**
	 * Percentage from 0 to 100, written only by calUploadPercent.
	 */
	public AtomicInteger uploadpercent = new AtomicInteger(0);

	/**
	 * Media of this album. It may be null, and the helpers check for null or empty before
	 * iterating.
	 */
	public List<Media> data;

	public Album() {
	}

	public Album(Long id) {
		this.id = id;
	}

	public Album(Long id, String type, Integer g_album_id,
			Integer client_album_id, String title, String text,
			Integer created_at, Integer numbers, Integer total_discussions,
			String owned, Integer status, String scope) {
		this.id = id;
		this.type = type;
		this.g_album_id = g_album_id;
		this.client_album_id = client_album_id;
		this.title = title;
		this.text = text;
		this.created_at = created_at;
		this.numbers = numbers;
		this.total_discussions = total_discussions;
		this.owned = owned;
		this.status = status;
		this.scope = scope;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getG_album_id() {
		return g_album_id;
	}

	public void setG_album_id(Integer g_album_id) {
		this.g_album_id = g_album_id;
	}

	public Integer getClient_album_id() {
		return client_album_id;
	}

	public void setClient_album_id(Integer client_album_id) {
		this.client_album_id = client_album_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Integer created_at) {
		this.created_at = created_at;
	}

	public Integer getNumbers() {
		return numbers;
	}

	public void setNumbers(Integer numbers) {
		this.numbers = numbers;
	}

	public Integer getTotal_discussions() {
		return total_discussions;
	}

	public void setTotal_discussions(Integer total_discussions) {
		this.total_discussions = total_discussions;
	}

	public String getOwned() {
		return owned;
	}

	public void setOwned(String owned) {
		this.owned = owned;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	// 重新设置g_album_id
	public void resetGalbumId() {
		// Run this before saving media so each one carries the album's current server id.
		if (data != null && data.size() > 0) {
			for (Media media : data) {
				media.setG_album_id(this.g_album_id);
			}
		}

	}

	// 通过创建的本地图片创建一个Album对象
	public static Album getLocalAlbumByLocalMedia(List<String> allpics) {
		Album album = new Album();
		// The current time in whole seconds, cut to int, serves as both the client id and
		// created_at; 1700000000123 ms gives 1700000000 for both.
		int currenttimemillis = (int) (System.currentTimeMillis() / 1000);
		album.setClient_album_id(currenttimemillis);
		album.setCreated_at(currenttimemillis);
		album.setNumbers(allpics.size());

		// Media ids follow list order from 1, so three paths get client media ids 1, 2 and 3.
		int mediaclientId = 1;
		List<Media> allmedias = new ArrayList<Media>();

		if (allpics != null && allpics.size() > 0) {

			for (String picpath : allpics) {
				Media media = new Media();
				media.setClient_album_id(currenttimemillis);
				media.setClient_media_id(mediaclientId++);
				media.setLocalpath(picpath);
				allmedias.add(media);
			}
		}
		album.owned = OWNED_PRIVATE;
		album.data = allmedias;
		return album;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Album) {
			Album album = (Album) o;
			// If the other album has client id 0, only server ids are compared. Otherwise client
			// ids are compared first, then a non-zero server id. Example: client 0 and server 42
			// on both sides is equal; client 7 vs client 8 with server 0 is not.
			if (album.getClient_album_id().intValue() == 0
					&& album.getG_album_id().intValue() == this.getG_album_id()) {
				return true;
			} else if (album.getClient_album_id().intValue() != 0
					&& album.getClient_album_id().intValue() == this
							.getClient_album_id()) {
				return true;
			} else if (album.getClient_album_id().intValue() != 0
					&& album.getG_album_id().intValue() != 0
					&& album.getG_album_id().intValue() == this.getG_album_id()) {
				return true;
			}

		}

		return false;
	}

	/**
	 * The video album holds exactly one media entry, typed "video", with the capture path stored
	 * as its cover URL.
	 */
	public static Album getLocalAlbumByLocalMedia(String videopath,
			String capturePath) {
		Album album = new Album();
		int currenttimemillis = (int) (System.currentTimeMillis() / 1000);
		album.setClient_album_id(currenttimemillis);
		album.setCreated_at(currenttimemillis);
		album.setType(Album.VIDEO_TYPE);
		album.setNumbers(1);
		album.owned = OWNED_PRIVATE;

		int mediaclientId = 1;
		List<Media> allmedias = new ArrayList<Media>();

		Media media = new Media();
		media.setClient_album_id(currenttimemillis);
		media.setClient_media_id(mediaclientId);
		media.setLocalpath(videopath);
		media.setCover_url(capturePath);
		media.setType("video");
		allmedias.add(media);
		album.data = allmedias;
		return album;
	}

	public static String getFilePath(String path, String filename) {
		return path + File.separator + filename;
	}

	// 计算上传的进度的
	public void calUploadPercent() {
		if (data != null && data.size() > 0) {
			float total = data.size();
			int uploadsuccesstotal = 0;
			for (Media media : data) {
				// Status 1 counts as uploaded; any other value is still pending.
				if (media.getStatus().intValue() == 1) {
					uploadsuccesstotal++;
				}

			}
			// Float division truncated to int: 2 of 3 uploaded gives 66. A null or empty list
			// leaves the previous value untouched.
			uploadpercent.set((int) (uploadsuccesstotal / total * 100));
		}
	}

	/**
	 * Renumbers client media ids as 1..n in current list order, for use after items are added or
	 * removed.
	 */
	public void resetMediaClentId() {
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				data.get(i).setClient_media_id(i + 1);
			}
		}
	}

}
