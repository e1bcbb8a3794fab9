/*
 * Empty input type; an instance carries nothing at all.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_TalkFormat {
}
