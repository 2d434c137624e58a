// Stand-in for the music app's playback service (action com.landario.music.MediaPlaybackService),
// which is not available here: runs the "command" extra of each start on the MusicPlayer stand-in.
package com.landario.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MediaPlaybackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent == null ? null : intent.getStringExtra("command");
        Log.i("MusicAppStandIn", "command " + command);
        if (command != null) {
            MusicPlayer.get(this).command(command);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
