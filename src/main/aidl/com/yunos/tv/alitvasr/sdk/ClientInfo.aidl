package com.yunos.tv.alitvasr.sdk;

parcelable ClientInfo;
