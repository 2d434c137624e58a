package com.selvanix.sdk.entities;

parcelable OnlineSong;
