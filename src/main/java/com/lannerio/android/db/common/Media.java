/*
 * Serializable value holder for one album item, with global and client ids for the item and for
 * its album, urls, a local path and a discussion count. Fields start at 0, true or "photo" unless
 * the full constructor sets them. equals and hashCode both rest on the pair g_media_id and
 * client_media_id, so items with the same pair match in hash-based collections.
 */
package com.lannerio.android.db.common;

import java.io.Serializable;

public class Media implements Serializable {

  /**
   * A fixed version id keeps serialized instances readable as long as the fields stay compatible.
   */
  private static final long serialVersionUID = 2367146980736264426L;
  /**
   * Public, outside the full constructor and the ids used by equals; it starts at 0.
   */
  public Long filelength = 0l;
  private Long id;
  private Integer g_album_id = 0;
  private Integer client_album_id = 0;
  private Integer g_media_id = 0;
  private Integer client_media_id = 0;
  private String url;
  private String localpath;
  private Boolean pickable = true;
  private Integer discussions = 0;
  private String cover_url;
  /**
   * Defaults to the PHOTO constant's value; VIDEO is the other value the inline note names.
   */
  private String type = "photo";//photo OR video
  private Integer status = 0;

  public Media() {

  }

  public Media(Long id) {
    this.id = id;
  }


  public static final String VIDEO = "video";
  public static final String PHOTO = "photo";

  /**
   * Every field but filelength comes from the arguments, so null arguments replace the defaults;
   * equals unboxes both media ids and needs them non-null.
   */
  public Media(Long id, Integer g_album_id, Integer client_album_id,
      Integer g_media_id, Integer client_media_id, String url, String localpath,
      Boolean pickable, Integer discussions, String cover_url, String type,
      Integer status) {
    this.id = id;
    this.g_album_id = g_album_id;
    this.client_album_id = client_album_id;
    this.g_media_id = g_media_id;
    this.client_media_id = client_media_id;
    this.url = url;
    this.localpath = localpath;
    this.pickable = pickable;
    this.discussions = discussions;
    this.cover_url = cover_url;
    this.type = type;
    this.status = status;
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Integer getG_album_id() {
    return this.g_album_id;
  }

  public void setG_album_id(Integer g_album_id) {
    this.g_album_id = g_album_id;
  }

  public Integer getClient_album_id() {
    return this.client_album_id;
  }

  public void setClient_album_id(Integer client_album_id) {
    this.client_album_id = client_album_id;
  }

  public Integer getG_media_id() {
    return this.g_media_id;
  }

  public void setG_media_id(Integer g_media_id) {
    this.g_media_id = g_media_id;
  }

  public Integer getClient_media_id() {
    return this.client_media_id;
  }

  public void setClient_media_id(Integer client_media_id) {
    this.client_media_id = client_media_id;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getLocalpath() {
    return this.localpath;
  }

  public void setLocalpath(String localpath) {
    this.localpath = localpath;
  }

  public Boolean getPickable() {
    return this.pickable;
  }

  public void setPickable(Boolean pickable) {
    this.pickable = pickable;
  }

  public Integer getDiscussions() {
    return this.discussions;
  }

  public void setDiscussions(Integer discussions) {
    this.discussions = discussions;
  }

  public String getCover_url() {
    return this.cover_url;
  }

  public void setCover_url(String cover_url) {
    this.cover_url = cover_url;
  }

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Integer getStatus() {
    return this.status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  @Override
  public boolean equals(final Object o) {
    if (o != null && (o == null || o instanceof Media)) {

      Media compareMedia = (Media) o;

      // Items with the same global and client media id are equal even when their other fields
      // differ; otherwise the result is Object identity.
      if (compareMedia.getG_media_id()
        .intValue() != getG_media_id().intValue()
        || compareMedia.getClient_media_id()
          .intValue() != getClient_media_id().intValue()) {
        return super.equals(o);
      } else {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Example: g_media_id 3 and client_media_id 7 give 31 * 3 + 7 = 100; a null id counts as 0.
    int result = g_media_id == null ? 0 : g_media_id.intValue();
    result = 31 * result + (client_media_id == null ? 0 : client_media_id.intValue());
    return result;
  }
}
