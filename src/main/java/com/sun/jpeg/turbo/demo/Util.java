/*
 * Loads the gcJpeg native library and declares static native decoding methods bound to it.
 * isLoaded() reports whether loading succeeded, and any native method called while the library is
 * not loaded throws UnsatisfiedLinkError.
 */
package com.sun.jpeg.turbo.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.InputStream;

public class Util {
    
    // runs before the field initializers below, which reset both flags
    static {
        tryLoad();
    }
    static public boolean isLoadedLibrary = false;
    static public boolean isTried = false;

    /**
     * Because the initializers clear isTried after the static block has run, the first call
     * repeats tryLoad; later calls return the stored result.
     */
    public static boolean isLoaded() {
        tryLoad();
        return isLoadedLibrary;
    }

    /**
     * Stores the outcome in isLoadedLibrary and sets isTried on success and on failure alike, so a
     * missing library is not retried.
     */
    private static void tryLoad() {
        if (!isTried) {
            try {
                Log.w("CANVAS", "load jpeg optimization");
                System.loadLibrary("gcJpeg");
                isLoadedLibrary = true;
            } catch (UnsatisfiedLinkError ule) {
                Log.w("CANVAS", "jpeg optimization is not found.");
                isLoadedLibrary = false;
            } catch (Exception e) {
                Log.w("CANVAS", "fail to load jpeg optimization.");
                isLoadedLibrary = false;
            }
            isTried = true;
        }
    }

    /**
     * Bound only once gcJpeg has loaded; calling any of these native methods earlier throws
     * UnsatisfiedLinkError.
     */
    public static native double filedec_ex(String fileName, byte[] dst, int[] w, int[] h, int option, int i, int a);
    public static native double streamdec_ex(byte[] src, byte[] dst, int[] w, int[] h, int option, int i, int a);

    public static native double filedec(String fileName, byte[] dst, int[] w, int[] h);
    public static native double streamdec(byte[] src, byte[] dst, int[] w, int[] h);

    public static native double read(String file, Bitmap bmp);

    public static native double readBytes(String fileName, byte[] dst, int[] w, int[] h);
    
    public static native Bitmap nativeDecodeByteArray(byte[] buf, int offset, int len, BitmapFactory.Options opts);
    public static native Bitmap nativeDecodeStream(InputStream is, byte[] tmpStorage, Rect padding, BitmapFactory.Options opts);
    public static native Bitmap nativeDecodeFileDescriptor(FileDescriptor fd, Rect padding, BitmapFactory.Options opts);  
}
