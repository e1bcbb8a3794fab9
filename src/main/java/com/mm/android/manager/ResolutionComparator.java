/*
 * Sorts resolution strings by pixel area, largest first, turning each string into width and height
 * through ResolutionTransform.GetWidthHeight; a non-String element causes a ClassCastException.
 */
package com.mm.android.manager;

import com.mm.android.avnetsdk.utilty.ResolutionTransform;

import java.util.Comparator;

public class ResolutionComparator implements Comparator<Object> {

    /**
     * Example: 1920 by 1080 (2073600) against 1280 by 720 (921600) gives -1; equal areas give 0
     * whatever their shapes.
     */
    @Override
    public int compare(Object o1, Object o2) {

        int ret = 0;
        String strObj1 = (String) o1;
        int[] iobj1 = ResolutionTransform.GetWidthHeight(strObj1, 0);
        String strObj2 = (String) o2;
        int[] iobj2 = ResolutionTransform.GetWidthHeight(strObj2, 0);

        int iobj1Square = 0;
        int iobj2Square = 0;

        iobj1Square = iobj1[0] * iobj1[1];
        iobj2Square = iobj2[0] * iobj2[1];

        // larger resolutions sort first
        if (iobj1Square > iobj2Square) {
            ret = -1;
        } else {
            if (iobj1Square == iobj2Square) {
                ret = 0;
            } else {
                ret = 1;
            }
        }

        return ret;
    }

}
