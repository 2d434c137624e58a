/*
 * Holds object-storage credentials and the target location; toString prints only expiresTime and
 * fileDir, so the token and key fields stay out of its output.
 */
package com.ym.weltero.zmx.commons.http.data;

import java.io.Serializable;

public class OssAuth implements Serializable{

	public String securityToken;
	public String accessKeyId;
	public String accessKeySecret;
	public String bucketName;
    public String fileDir;
    public String fileNameSalt;
    public long expiresTime;
    public String endpoint;

	@Override public String toString() {
		return "OssAuth{" + "expiresTime=" + expiresTime + ", fileDir='" + fileDir + '\'' + '}';
	}
}
