package com.selvanix.sdk.entities;

parcelable OnlineArtist;
