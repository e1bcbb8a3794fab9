package com.mm.android.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utility {
    /**
     *  *Get the height of a picture
     *  *return 0 if the picture load fails
     */
     public  static int getBtimapHeight(int resId,Resources resources ){
        // Decodes the whole bitmap only to read its height, then recycles it. Returns 0 when
        // decoding fails.
        Bitmap bitmap=BitmapFactory.decodeResource(resources,resId);
        if(bitmap !=null){
            int height = bitmap.getHeight();
            bitmap.recycle();
            return height;
        }

        return 0;

    }

    /**
     *  *Get the width of a picture
     *  *Returns 0 if loading fails
     */
    public static int getBtimapWidth(int resId,Resources resources){
        // Decodes the whole bitmap only to read its width, then recycles it. Returns 0 when
        // decoding fails.
        Bitmap bitmap=BitmapFactory.decodeResource(resources,resId);
        if(bitmap !=null){
            int width = bitmap.getWidth();
            bitmap.recycle();
            return width;
        }
        return 0;

    }
}
