package com.selvanix.sdk.entities;

parcelable OnlineAlbum;
