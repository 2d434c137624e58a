/*
 * Holds one album's catalogue data as a Serializable model that Gson can fill, with two fields
 * mapped to snake_case keys through @SerializedName. Identity rests on albumId alone: equals,
 * hashCode and getImageName all derive from it, so two objects with different names but the same
 * id count as one album. set overwrites every field from another album, getImageUrl exposes the
 * logo, and getSourceType maps the isCheck flag to a source category. The accessors are protected,
 * so only this package and subclasses can read or change the fields.
 */
package com.selvanix.music.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 专辑
 * 
 * 
 */
public class Album
        implements Image, SourceClassify, Serializable {

    /**
     * Fixed value, so serialized albums stay readable while the field layout stays compatible;
     * changing it makes older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2509858752317851323L;

    private long albumId;

    private String albumName;

    private long artistId;

    private String artistName;

    private String description;

    private String language;

    private String logo;

    @SerializedName("album_category")
    private String albumCategory;

    private int songCount;

    @SerializedName("gmt_publish")
    private long publishTime;

    private int playCount;

    private int comments;

    private float grade;

    private String artistLogo;

    private int isExclusive;

    private String recNote;

    private String company;

    /**
     * Read only by getSourceType, where the value 3 is the single special case.
     */
    private int isCheck;

    private String cdCount;

    /**
     * 将另一album对象的实体信息赋给本对象
     * 
     * @param album 需要被赋值给本对象的专辑
     * @return 返回本类别实体
     */
    public Album set(Album album) {
        // Copies all nineteen instance fields from album and returns this, so calls can be
        // chained. A null album throws NullPointerException at the first field read, and String
        // fields end up shared by reference.
        this.albumId = album.albumId;
        this.albumName = album.albumName;
        this.artistId = album.artistId;
        this.artistName = album.artistName;
        this.artistLogo = album.artistLogo;
        this.description = album.description;
        this.language = album.language;
        this.logo = album.logo;
        this.grade = album.grade;
        this.songCount = album.songCount;
        this.publishTime = album.publishTime;
        this.playCount = album.playCount;
        this.comments = album.comments;
        this.albumCategory = album.albumCategory;
        this.isExclusive = album.isExclusive;
        this.isCheck = album.isCheck;
        this.company = album.company;
        this.recNote = album.recNote;
        this.cdCount = album.cdCount;
        return this;
    }

    protected int getIsExclusive() {
        return this.isExclusive;
    }

    
    protected void setIsExclusive(int isExclusive) {
        this.isExclusive = isExclusive;
    }

    protected long getAlbumId() {
        return this.albumId;
    }

    
    protected void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    protected long getArtistId() {
        return this.artistId;
    }

    
    protected void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    protected String getArtistLogo() {
        return this.artistLogo;
    }

    
    protected void setArtistLogo(String artistLogo) {
        this.artistLogo = artistLogo;
    }

    protected String getAlbumName() {
        return this.albumName;
    }

    
    protected void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    protected String getArtistName() {
        return this.artistName;
    }

    
    protected void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    protected String getDescription() {
        return this.description;
    }

    
    protected void setDescription(String description) {
        this.description = description;
    }

    protected String getLanguage() {
        return this.language;
    }

    
    protected void setLanguage(String language) {
        this.language = language;
    }

    protected String getLogo() {
        return this.logo;
    }

    
    protected void setLogo(String logo) {
        this.logo = logo;
    }

    protected long getPublishTime() {
        return this.publishTime;
    }

    
    protected void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    protected String getAlbumCategory() {
        return this.albumCategory;
    }

    
    protected void setAlbumCategory(String albumCategory) {
        this.albumCategory = albumCategory;
    }

    protected float getGrade() {
        return this.grade;
    }

    
    protected void setGrade(float grade) {
        this.grade = grade;
    }

    /**
     * @return 专辑的名字
     */
    @Override
    public String toString() {
        // Returns the field as is, so it is null when no name was set.
        return this.albumName;
    }

    /**
     * 重载计算专辑哈希值函数，以专辑的Id作为唯一标识
     * 
     * @return 专辑id的哈希值
     */
    @Override
    public int hashCode() {
        // Same value as Long.hashCode, (int)(id ^ id >>> 32); for example, id 42 gives 42. It
        // stays consistent with equals because both use only albumId.
        return new Long(this.albumId).hashCode();
    }

    /**
     * 判断两个专辑实体是否相等，通过专辑的唯一标识id判断，而非实体的同一性
     * 
     * @param obj 与本对象比较的对象
     * @return 专辑相等还是不等
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain Album
        // even with the same id; super.getClass() here is just this object's class.
        if ((obj == null) || (super.getClass() != obj.getClass())) {
            return false;
        }
        final Album other = (Album) obj;
        return other.getAlbumId() == this.albumId;
    }

    protected int getSongCount() {
        return this.songCount;
    }

    
    protected void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    protected int getPlayCount() {
        return this.playCount;
    }

    
    protected void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    protected int getComments() {
        return this.comments;
    }

    
    protected void setComments(int comments) {
        this.comments = comments;
    }

    @Override
    public String getImageName() {
        // For example, albumId 42 gives "Album_42", the same name Song.getImageName produces for a
        // song on that album, so both resolve to one image name.
        return "Album_" + this.albumId;
    }

    @Override
    public String getImageUrl() {
        return this.logo;
    }

    protected String getRecNote() {
        return this.recNote;
    }

    
    protected void setRecNote(String recNote) {
        this.recNote = recNote;
    }

    protected int getIsCheck() {
        return this.isCheck;
    }

    
    protected void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    protected String getCompany() {
        return this.company;
    }

    
    protected void setCompany(String company) {
        this.company = company;
    }

    protected String getCdCount() {
        return this.cdCount;
    }

    
    protected void setCdCount(String cdCount) {
        this.cdCount = cdCount;
    }


	@Override
	public SourceType getSourceType() {
        // isCheck 3 gives OFF_SELF; 0, 1 or any other value gives ORDINARY.
        if (this.isCheck == 3) {
            return SourceType.OFF_SELF;
        }
		return SourceType.ORDINARY;
	}

}
