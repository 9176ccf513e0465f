/*
 * Decodes image files and media thumbnails into bitmaps while limiting memory use.
 * decodeSampledBitmapFromFile reads only the image bounds first, derives an integer subsample
 * factor from them with calculateInSampleSize, then decodes at that reduced size through
 * decodeFile. The decode and thumbnail helpers return null instead of passing on an
 * OutOfMemoryError or exception.
 */
package com.sytalix.android.common;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class BitmapUtil {

    public static int  calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight){
        //画像の高さと幅
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Scales by the shorter side's ratio, e.g. a 4000x3000 image with an 800x600 request gives
        // round(3000/600)=5; Math.round can give 0, e.g. width 1500 over 1000 but height 400
        // against 1000, which BitmapFactory treats as no subsampling.
        if (height > reqHeight || width > reqWidth) {
            // 画像の幅の方が大きい場合
            if (width > height) {
                // 短めに切り詰めた方の画像のサイズを基準にする。こっちの方が縮小率大きい
                inSampleSize = Math.round( (float) height
                        / (float) reqHeight);
            }
            // 画像の高さの方が大きい場合
            else {
                // 短めに切り詰めたほうの画像のサイズを基準にする。こっちの方が縮小率大きい
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(String res,int reqWidth,int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this call allocates no pixels and returns null, only filling
        // outWidth and outHeight.
        BitmapFactory.decodeFile(res,options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must be cleared before the second decode, otherwise it would again return only the
        // bounds.
        options.inJustDecodeBounds = false;

        return decodeFile(res, options);
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts){
        try{
            return BitmapFactory.decodeFile(pathName,opts);
        }catch (OutOfMemoryError e){new GC();
        }catch (Exception e){new GC();
        }finally {new GC();}
        // Reached only when decoding threw; a file that cannot be decoded without throwing gets
        // null from BitmapFactory itself.
        return null;
    }

    public static Bitmap decodeFile(String pathName){
        Bitmap bitmap = null;
        try{
            bitmap = BitmapFactory.decodeFile(pathName);
            new GC();
        }catch (OutOfMemoryError e){new GC();
        }catch (Exception e){new GC();
        }finally {new GC();}
        return bitmap;
    }
    public static Bitmap getThumbnail(ContentResolver cr,long origId,int kind,BitmapFactory.Options options){
        try{
            return MediaStore.Images.Thumbnails.getThumbnail(cr,origId,kind,options);
        }catch (OutOfMemoryError e){new GC();
        }catch (Exception e){new GC();
        }finally {new GC();}
        // A thumbnail lookup that throws or runs out of memory also yields null, so callers must
        // check the result.
        return null;
    }
}
