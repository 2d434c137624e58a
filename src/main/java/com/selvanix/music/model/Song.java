/*
 * Holds one track's metadata for JSON mapping by both Gson and fastjson, plus Java serialization.
 * Identity is songId alone: equals and hashCode ignore every other field. Image lookups reuse the
 * album logo and the same "Album_<id>" name that Album builds, and getSourceType reads isCheck
 * exactly as Album does. set copies only a subset of fields from another song, so it is not a full
 * copy. Most accessors are protected; the lyric type, expiry, volume and quality accessors are
 * public.
 */
package com.selvanix.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Song
        implements Image, SourceClassify, Serializable {

    private static final long serialVersionUID = 8784827413427061848L;

    /**
     * Nothing in this class reads these four type codes or the two default constants below.
     */
    public static final int TYPE_ORDINARY = 1;

    public static final int TYPE_FAV = 2;

    public static final int TYPE_TRASH = 3;
    
    public static final int TYPE_CANCEL_TRASH = 4;

    public static final int CD_SERIAL_DEFAULT= 0;
    
    public static final int SONG_CD_TRACK_DEFAULT = 0;
    
    @SerializedName("listen_file")
    @JSONField(name = "listen_file")
    private String listenFile = null;

    @SerializedName("lyric_file")
    private String lyricFile = null;

    @SerializedName("lyric_text")
    private String lyricText = null;
    
    @SerializedName("lyric_trc")
    private String lyricTrc = null;

    @SerializedName("song_id")
    @JSONField(name = "song_id")
    private long songId;

    @SerializedName("song_name")
    @JSONField(name = "song_name")
    private String songName;

    @SerializedName("album_id")
    @JSONField(name = "album_id")
    private long albumId;

    @SerializedName("artist_id")
    @JSONField(name = "artist_id")
    private long artistId;

    @SerializedName("album_name")
    @JSONField(name = "album_name")
    private String albumName;

    @SerializedName("artist_name")
    @JSONField(name = "artist_name")
    private String artistName;

    @SerializedName("artist_logo")
    @JSONField(name = "artist_logo")
    private String artistLogo;

    @SerializedName("album_logo")
    @JSONField(name = "album_logo")
    private String albumLogo;

    @SerializedName("singers")
    @JSONField(name = "singers")
    private String singers;

    @SerializedName("lyric")
    @JSONField(name = "lyric")
    private String lyric;
    
    @SerializedName("lyric_type")
    @JSONField(name = "lyric_type")
    private int lyricType;
    
    /**
     * Unlike the other fields, it is protected and has no accessor; set copies it along with the
     * rest.
     */
    protected int arg1;

    private int songType;

    @SerializedName("cd_serial")
    @JSONField(name = "cd_serial")
    private int cdSerial;

    @SerializedName("track")
    @JSONField(name = "track")
    private int track;

    private int isCheck;

    @SerializedName("length")
    @JSONField(name = "length")
    private int length;

    /**
     * Filled from the JSON key play_seconds and kept apart from length, which has its own key
     * "length".
     */
    @SerializedName("play_seconds")
    private int playLength;

    private int encodeRate;

    private String recNote;

    private String reason;
    
    @SerializedName("expire")
    @JSONField(name= "expire")
    private int expire;
    
    @SerializedName("music_type")
    @JSONField(name= "music_type")
    private int musicType;
    
    @SerializedName("play_volume")
    @JSONField(name = "play_volume")
    private float playVolume;
    
    @SerializedName("quality")
    @JSONField(name = "quality")
    private String quality;
    
	/**
	 * Any Song, including a subclass instance, with the same songId is equal, whatever its name or
	 * files. Album.equals differs here, because it demands the exact class.
	 */
	@Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        if (other instanceof Song) {
            Song otherSong = (Song)other;
            if (otherSong.songId == this.songId) {
                return true;
            }
        }

        return false;
    }
	
	protected long getAlbumId() {
        return this.albumId;
    }

	protected String getAlbumLogo() {
        return this.albumLogo;
    }
	
	protected String getAlbumName() {
        return this.albumName;
    }
	
	protected long getArtistId() {
        return this.artistId;
    }
	
	/**
     * 生成歌手logo的远程图片命名
     * 
     * @return 生成的远程图片命名
     */
    protected String getArtistImageName() {
        // For example, artistId 7 gives "Artist_7".
        return "Artist_" + this.artistId;
    }

	protected String getArtistLogo() {
        return this.artistLogo;
    }
	
	protected String getArtistName() {
        return this.artistName;
    }

	protected int getCdSerial() {
        return this.cdSerial;
    }
	
	protected int getEncodeRate() {
        return this.encodeRate;
    }
	
	/**
     * 此处是获得的专辑logo的命名
     * 
     * @return 专辑logo的命名
     */
    @Override
    public String getImageName() {
        // Uses the same "Album_<albumId>" scheme as Album.getImageName, so a song and its album
        // resolve to one image name.
        return "Album_" + this.albumId;
    }
    
    @Override
    public String getImageUrl() {
        return this.albumLogo;
    }
    
    protected int getIsCheck() {
        return this.isCheck;
    }
    
    protected int getLength() {
        return this.length;
    }

    /**
     * Returns the stored URL with each space replaced by %20, so "a b.mp3" becomes "a%20b.mp3".
     * Other characters are left unchanged, and null stays null.
     */
    @Deprecated
    protected String getListenFile() {
        if (this.listenFile == null)
            return null;
        return this.listenFile.replace(" ", "%20");
    }
	
    /**
     * Reads the same albumLogo field as getImageUrl; setAlbumLogo and setLogo both write it.
     */
    protected String getLogo() {
        return this.albumLogo;
    }

    protected String getLyric() {
        return this.lyric;
    }
    
	protected String getLyricFile() {
        return this.lyricFile;
    }
	
	protected String getLyricText() {
        return this.lyricText;
    }
	
	protected String getLyricTrc() {
		return this.lyricTrc;
	}

	protected int getMusicType() {
        return this.musicType;
    }
	
	protected int getPlayLength() {
        return this.playLength;
    }
	
	protected String getReason() {
        return this.reason;
    }
    
    protected String getRecNote() {
        return this.recNote;
    }
    
    protected String getSingers() {
        return this.singers;
    }
    
    protected long getSongId() {
        return this.songId;
    } 

    protected String getSongIdString() {
        return String.valueOf(this.songId);
    }

    protected int getSongType() {
        return this.songType;
    }
    
    protected String getSongName() {
        return this.songName;
    }
    
    @Override
    public SourceType getSourceType() {
        // isCheck 3 means OFF_SELF and any other value means ORDINARY, matching Album.
        if (this.isCheck == 3) {
            return SourceType.OFF_SELF;
        }
        return SourceType.ORDINARY;
    }
    
    protected int getTrack() {
        return this.track;
    }
    
    @Override
    public int hashCode() {
        // Uses the Long.hashCode formula and stays consistent with equals, since both use only
        // songId. For example, songId 4294967297 (2^32 + 1) XORs with 1 to give 2^32, and the int
        // cast keeps the low 32 bits, giving 0.
        return (int)(this.songId ^ (this.songId >>> 32));
    }
    
    /**
     * Copies 18 of the 29 instance fields. albumLogo, artistLogo, lyric, lyricTrc, lyricType,
     * encodeRate, recNote, expire, musicType, playVolume and quality keep this object's own
     * values. A null song throws NullPointerException, and unlike Album.set nothing is returned
     * for chaining.
     */
    public void set(Song song) {
        this.albumId = song.albumId;
        this.albumName = song.albumName;
        this.arg1 = song.arg1;
        this.artistId = song.artistId;
        this.artistName = song.artistName;
        this.listenFile = song.listenFile;
        this.lyricFile = song.lyricFile;
        this.lyricText = song.lyricText;
        this.songName = song.songName;
        this.reason = song.reason;
        this.singers = song.singers;
        this.songId = song.songId;
        this.songType = song.songType;
        this.cdSerial = song.cdSerial;
        this.track = song.track;
        this.isCheck = song.isCheck;
        this.length = song.length;
        this.playLength = song.playLength;
    }
    
    /**
     * The Long argument is unboxed on assignment, so null throws NullPointerException; setArtistId
     * and setSongId behave the same way.
     */
    protected void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    protected void setAlbumLogo(String albumLogo) {
        this.albumLogo = albumLogo;
    }
    
	protected void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
	
	protected void setArtistId(Long artistId) {
        this.artistId = artistId;
    }
	
	protected void setArtistLogo(String artistLogo) {
        this.artistLogo = artistLogo;
    }
	
	protected void setArtistName(String artistName) {
        this.artistName = artistName;
    }

	protected void setCdSerial(int cdSerial) {
        this.cdSerial = cdSerial;
    }
	
	protected void setEncodeRate(int encodeRate) {
        this.encodeRate = encodeRate;
    }
	
	protected void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }
	
	protected void setLength(int length) {
        this.length = length;
    }
	
	@Deprecated
	protected void setListenFile(String listenFile) {
        this.listenFile = listenFile;
    }
	
	protected void setLogo(String logoname) {
        this.albumLogo = logoname;
    }
	
    protected void setLyric(String lyric) {
        this.lyric = lyric;
    }
    
	protected void setLyricFile(String lyricFile) {
        this.lyricFile = lyricFile;
    }
	
	protected void setLyricText(String lyricText) {
        this.lyricText = lyricText;
    }
	
	protected void setLyricTrc(String lyricTrc) {
		this.lyricTrc = lyricTrc;
	}
	
	protected void setMusicType(int musictype) {
        this.musicType = musictype;
    }

	/**
     * 设置播放长度
     * 
     * @param actualLength
     */
    protected void setPlayLength(int actualLength) {
        // Writes playLength only; the separate length field is left untouched.
        this.playLength = actualLength;
    }
    
	protected void setReason(String reason) {
        this.reason = reason;
    }
	
	protected void setRecNote(String recNote) {
        this.recNote = recNote;
    }
	
	protected void setSingers(String singers) {
        this.singers = singers;
    }
	
	protected void setSongId(Long songId) {
        this.songId = songId;
    }
	
	protected void setSongName(String songName) {
        this.songName = songName;
    }
	
	protected void setSongType(int songType) {
        this.songType = songType;
    }
	
	protected void setTrack(int track) {
        this.track = track;
    }
	
	@Override
    public String toString() {
        // Returns songName as stored, which may be null.
        return this.songName;
    }

    public int getLyricType() {
        return lyricType;
    }
    
    public void setLyricType(int type) {
        lyricType = type;
    }
    
    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public float getPlayVolume() {
        return playVolume;
    }

    public void setPlayVolume(float volume) {
        this.playVolume = volume;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}
