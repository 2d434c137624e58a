// Stand-in for the Ximalaya open SDK (not served): the reply channel of car-app versions <= 4, without request keys.
package com.ximalaya.ting.android.opensdk.player.service;

interface IXmCustomDataCallBack {
    void onSuccess(String content, int type);
    void onError(String errorMessage);
}
