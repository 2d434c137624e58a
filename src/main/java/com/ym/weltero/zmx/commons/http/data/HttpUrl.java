/*
 * Relative endpoint paths, without a leading slash, for authentication and cipher requests.
 */
package com.ym.weltero.zmx.commons.http.data;

public interface HttpUrl {
    String AUTH_URL = "authentication/authenticate";
    String AUTH_VERIFY_URL = "authentication/verify";
    String ENCIPHER_URL = "cipher/encipher";
    String CIPHER_URL = "cipher/consult";
}
