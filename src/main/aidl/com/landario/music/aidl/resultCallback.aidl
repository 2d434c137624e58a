// Replies of the music app's voice service: a result code (com.landario.music.manager.ResultCode)
// and, for searches, the songs found.
package com.landario.music.aidl;

interface resultCallback {
    void searchMusicList(int playResult, in List experResult);
    void callBackResult(int result);
}
