/*
 * Checks that a RemoteInfo written to a Parcel and rebuilt through CREATOR equals the original. It
 * then checks that clearFloat makes it equal one built with false, zeros and STATUS_NOT_RECORD.
 */
package com.aliyun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * RemoteInfo crosses a Parcel with all eight fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteInfoTest {

    @Test
    public void parcelRoundTripKeepsEveryField() {
        RemoteInfo info = new RemoteInfo(true, 320, 180, 10, 20, RemoteInfo.STATUS_RECORDING, 1, 1);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without rewinding createFromParcel would read
        // past the data.
        parcel.setDataPosition(0);
        RemoteInfo back = RemoteInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(back.toString(), info.equals(back));
        assertEquals(1, back.isAdas);
        back.clearFloat();
        assertTrue(back.equals(new RemoteInfo(false, 0, 0, 0, 0, RemoteInfo.STATUS_NOT_RECORD, 0)));
    }
}
