package com.landario.ting;

import android.content.Context;

import com.ximalaya.speechcontrol.IMainDataCallback;
import com.ximalaya.speechcontrol.SpeechControler;

/**
 * The app's FM radio: plays a topic on the Ximalaya car app through SpeechControler, which is
 * initialised (bound) on the first getInstance.
 */
public class TingControler {

    /**
     * Issued per app by Ximalaya; none is given for this app, so empty ones are passed.
     */
    private static final String APP_SECRET = "";
    private static final String APP_KEY = "";

    private static TingControler mInstance;
    private SpeechControler mSpeechControler;

    /**
     * Initialises the SpeechControler again when it was destroyed and rebuilt since.
     */
    public static synchronized TingControler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TingControler();
        }
        SpeechControler speechControler = SpeechControler.getInstance(context);
        if (mInstance.mSpeechControler != speechControler) {
            mInstance.mSpeechControler = speechControler;
            speechControler.init(APP_SECRET, APP_KEY, context.getPackageName());
        }
        return mInstance;
    }

    /**
     * Plays the topic; the callback is told on the main thread. Dropped while the car app's
     * service is not bound.
     */
    public void setPlayModel(String modelName, int categoryId, IMainDataCallback<String> callback) {
        mSpeechControler.setPlayModel(modelName, categoryId, callback);
    }

    public void stop() {
        mSpeechControler.pause();
    }
}
