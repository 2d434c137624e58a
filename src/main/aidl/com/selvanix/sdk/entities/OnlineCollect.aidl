package com.selvanix.sdk.entities;

parcelable OnlineCollect;
