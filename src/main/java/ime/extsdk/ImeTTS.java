/*
 * Asks another component to speak text by broadcasting ACTION_TTS_SPEACK with a two-element String
 * array under "param".
 */
package ime.extsdk;

import android.content.Context;
import android.content.Intent;

import ime.extsdk.constants.ImeConstants;
import ime.extsdk.utils.Logger;

public class ImeTTS {

    private static final Logger LOGGER = new Logger(ImeTTS.class);

    /**
     * ime device speak text
     */
    public static void speakerText(Context ctx, String text) {
        // The first element is always "menu" and the text goes second.
        String[] tts = new String[]{"menu", text};
        Intent intent = new Intent(ImeConstants.ACTION_TTS_SPEACK);
        intent.putExtra("param", tts);
        ctx.sendBroadcast(intent);

        LOGGER.info("--->speakerText : " + text);
    }
}
