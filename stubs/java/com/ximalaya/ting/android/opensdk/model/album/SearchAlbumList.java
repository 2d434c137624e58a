// Stand-in for the Ximalaya open SDK (not served): the JSON model the car app answers with.
package com.ximalaya.ting.android.opensdk.model.album;

public class SearchAlbumList extends AlbumList {
}
