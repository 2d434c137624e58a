/*
 * Hashes a file or byte array in one pass, reading 4 MiB blocks into a single buffer and feeding
 * them to SHA-1. It then packs a one-byte prefix and a 20-byte digest into the returned text. The
 * public overloads only supply a stream and its length; the private calcETag picks the
 * single-block or multi-block form from that length.
 */
package com.ym.weltero.zmx.module.uploader.request;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * "qetag" content hash: the data is cut into 4 MiB blocks and each block hashed with SHA-1. One
 * block gives 0x16 + its SHA-1; more give 0x96 + the SHA-1 of the joined block hashes. The 21
 * bytes are written in URL-safe Base64.
 */
public class QETag {

    private static final int CHUNK_SIZE = 1 << 22;
    private static final byte SINGLE_BLOCK = 0x16;
    private static final byte MULTI_BLOCK = (byte) 0x96;

    private static QETag instance;

    private QETag() {
    }

    public static synchronized QETag getInstance() {
        if (instance == null) {
            instance = new QETag();
        }
        return instance;
    }

    public String calcETag(File file) throws IOException, NoSuchAlgorithmException {
        try (InputStream in = new FileInputStream(file)) {
            // The block count comes from the length read before hashing, so bytes appended to the
            // file afterwards are not read.
            return calcETag(in, file.length());
        }
    }

    public String calcETag(byte[] data) throws IOException, NoSuchAlgorithmException {
        return calcETag(new ByteArrayInputStream(data), data.length);
    }

    private String calcETag(InputStream in, long length) throws IOException, NoSuchAlgorithmException {
        // Ceiling division: 4194304 bytes is one block and 4194305 is two. An empty input gives
        // zero, takes the single-block path and hashes nothing.
        long blockCount = length / CHUNK_SIZE + (length % CHUNK_SIZE == 0 ? 0 : 1);
        byte[] buffer = new byte[CHUNK_SIZE];
        // 21 bytes encode to exactly 28 Base64 characters, with no padding.
        byte[] result = new byte[21];
        if (blockCount <= 1) {
            int len = readBlock(in, buffer);
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(buffer, 0, len);
            result[0] = SINGLE_BLOCK;
            System.arraycopy(sha1.digest(), 0, result, 1, 20);
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (long i = 0; i < blockCount; i++) {
                int len = readBlock(in, buffer);
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(buffer, 0, len);
                all.update(sha1.digest());
            }
            result[0] = MULTI_BLOCK;
            System.arraycopy(all.digest(), 0, result, 1, 20);
        }
        return Base64.encodeToString(result, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private int readBlock(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int len;
        // read may return fewer bytes than asked for, so this loops until the buffer is full or
        // the stream ends. The last block may therefore be short.
        while (total < buffer.length && (len = in.read(buffer, total, buffer.length - total)) > 0) {
            total += len;
        }
        return total;
    }
}
