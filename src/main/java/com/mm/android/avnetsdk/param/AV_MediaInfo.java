package com.mm.android.avnetsdk.param;

/**
 * Media description handed to IAV_DataListener; the stream packets carry their own headers.
 */
public class AV_MediaInfo {
}
