/*
 * Hands a list of segment paths and an output path to native code, runs the native job, and relays
 * the native progress and completion events to Java listeners. Native state is created in the
 * constructor, driven by start() and cancel(), and freed by release(), which must run before the
 * object is collected. Native code reports back through the static postEventFromNative, which
 * forwards to whichever listeners are set at that moment. MuxTask runs construction, start and
 * release on a new thread, and shares its monitor and the mProcessEnd flag with cancel().
 */
package com.veltato;

import android.util.Log;

import androidx.annotation.Keep;

import java.util.ArrayList;

public class XLMutilSegmentMuxer {

    private static final String TAG = "meeeXLMutilSegmentMuxer";
    /**
     * Event codes matched against the what argument in postEventFromNative.
     */
    private static final int MSG_WHAT_PROGRESS = 0x801;
    private static final int MSG_WHAT_COMPLETE = 0x802;

    @Keep
    private long mNativeContext = 0;

    private native void _setup(ArrayList<String> segments, String outPath);

    private static native void _init();

    private native int _start();

    private native void _cancel();

    private native void _release();

    static {
        try {
            System.loadLibrary("aplayer_android_1.2.2.259");
        } catch (Exception e) {
            Log.e(TAG,"loadLibrary fail" + e.toString());
        }

        // Runs once at class load, after the library load attempt.
        _init();
    }

    private ArrayList<String> mSegments = new ArrayList<String>();
    private String mOutPath;
    private boolean isReleased;
    private OnProgressListener mOnProgressListener;
    private OnCompleteListener mOnCompleteListener;

    public XLMutilSegmentMuxer(ArrayList<String> segments, String outPath) {
        mSegments = segments;
        mOutPath = outPath;

        // Native resources exist from here until release().
        _setup(segments,outPath);
    }


    @Override
    public void finalize() throws Throwable {
        super.finalize();

        // Throws if release() was never called, so a leaked instance is reported when it is
        // finalized.
        if (!isReleased){
            throw new Exception("XLMutilSegmentMuxer not released!");
        }
    }

    public void release() {
        _release();
        // Set only after the native release returns.
        isReleased = true;
    }

    public int start() {
       return  _start();
    }
    
    public void cancel() {
        _cancel();
    }

    /**
     * 进度
     */
    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    /**
     * 完成
     */
    public void setOnCompleteListener(OnCompleteListener listener) {
        mOnCompleteListener = listener;
    }

    /**
     * Native code calls this with the muxer object. For progress it passes arg2 to the listener,
     * while the log prints arg1. For completion, arg2 = 0 gives onComplete(false) and any other
     * value gives true. Listeners run on whatever thread native code calls from.
     */
    @Keep
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2) {
        XLMutilSegmentMuxer thiz = (XLMutilSegmentMuxer) weakThiz;

        if (what == MSG_WHAT_PROGRESS) {
            if (thiz.mOnProgressListener != null) {
                thiz.mOnProgressListener.onProgress(arg2);
            }
            Log.e(TAG, "java progress = " + arg1);
        } else if (what == MSG_WHAT_COMPLETE) {
            if (thiz.mOnCompleteListener != null) {
                thiz.mOnCompleteListener.onComplete(arg2 != 0);
            }
            Log.e(TAG, "java complete =" + arg1);
        }
    }

    public interface OnProgressListener {
        void onProgress(int prog);
    }

    public interface OnCompleteListener {
        void onComplete(boolean success);
    }


    public static  class MuxTask {

        private OnProgressListener mOnProgressListener;
        private OnCompleteListener  mOnCompleteListener;
        /**
         * Volatile because the worker thread writes it and cancel() reads it from another thread.
         */
        private   volatile  boolean  mProcessEnd;
        private   volatile  XLMutilSegmentMuxer muxer;
        private ArrayList<String>mSegments;
        private String mOutPath;

        public  MuxTask(ArrayList<String> segments,
                        String outPath ,
                        OnProgressListener onProgressListener,
                        OnCompleteListener onCompleteListener ){

            mSegments=segments;
            mOutPath=outPath;
            mOnProgressListener=onProgressListener;
            mOnCompleteListener=onCompleteListener;

            // With null or empty input, no thread starts, muxer stays null, no listener is ever
            // called, and cancel() does nothing.
            if (mSegments == null || mOutPath == null || mSegments.isEmpty()) {
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    muxer= new XLMutilSegmentMuxer(mSegments,mOutPath);
                    muxer.setOnProgressListener(mOnProgressListener);
                    muxer.setOnCompleteListener(mOnCompleteListener);
                    // Cleared before start(), so cancel() can reach the native job while it runs.
                    mProcessEnd = false;
                    muxer.start();
                    // Set before release(), under the lock cancel() holds, so cancel() never calls
                    // into a muxer that is being or has been released.
                    synchronized (MuxTask.this) {
                        mProcessEnd = true;
                        muxer.release();
                    }
                }
            }).start();
        }


        /**
         * Holds the task's monitor, the same lock the worker takes around release().
         */
        public  synchronized void cancel() {

            // muxer is assigned on the worker thread, so a call right after construction may see
            // null and do nothing.
            if (muxer != null && !mProcessEnd) {
                muxer.cancel();
            }
        }
        
    }
}
