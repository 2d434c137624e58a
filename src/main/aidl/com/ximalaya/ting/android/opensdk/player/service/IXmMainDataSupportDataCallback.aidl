// Stand-in for the Ximalaya open SDK (not served): the keyed reply channel of car-app versions > 4.
package com.ximalaya.ting.android.opensdk.player.service;

interface IXmMainDataSupportDataCallback {
    void onSuccess(String content, int type, long key);
    void onError(String errorMessage, long key);
}
