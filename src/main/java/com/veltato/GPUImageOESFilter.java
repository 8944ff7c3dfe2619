/*
 * Draws the frames an Android SurfaceTexture receives into an external OES texture, using a
 * pass-through GL program. Init must run with a GL context current. It creates the texture,
 * creates or reattaches the SurfaceTexture, installs a frame listener and links the program. The
 * listener sets a flag under a shared lock. draw reads and clears that flag, latching the newest
 * image with updateTexImage and rendering only when one has arrived. detachFromGLContext keeps the
 * SurfaceTexture so that a later Init or attachToGLContext can bind it to a new context, while
 * destroy releases everything.
 */
package com.veltato;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.os.Build;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class GPUImageOESFilter {
    private String TAG = GPUImageOESFilter.class.getSimpleName();
    /**
     * Set true only at the end of Init and false by destroy; draw renders nothing while it is
     * false.
     */
    private boolean mIsInitialized;
    public int mGLProgId;
    public int mGLAttribPosition;
    public int mGLUniformTexture1;
    public int mGLAttribTextureCoordinate;
    /**
     * A one-element array because glGenTextures and glDeleteTextures take an int array; a value of
     * zero means no texture is held.
     */
    private int[] mOESTextures;
    public int mTextureTarget;
    private final LinkedList<Runnable> mRunOnDraw = null;
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;                                                               \n" +
            "attribute vec4 inputTextureCoordinate;                                                 \n" +
            "varying vec2 textureCoordinate;                                                        \n" +
            "                                                                                       \n" +
            "void main()                                                                            \n" +
            "{                                                                                      \n" +
            "    gl_Position = position;                                                            \n" +
            "    textureCoordinate = inputTextureCoordinate.xy;                                     \n" +
            "}";
    /**
     * samplerExternalOES needs the extension line; the uniform name must match the lookup in Init.
     */
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require                                     \n" +
            "varying highp vec2 textureCoordinate;                                              \n" +
            "uniform samplerExternalOES inputImageTexture1;                                      \n" +
            "void main()                                                                        \n" +
            "{                                                                                  \n" +
            "     gl_FragColor = texture2D(inputImageTexture1, textureCoordinate);               \n" +
            "}";
    private String mVertexShader;
    private String mFragmentShader;

    private SurfaceTexture mSurfaceTexture1 = null;
    /**
     * Written by the frame listener, which may run on another thread, and read or cleared on the
     * GL thread, so every access holds lock.
     */
    private boolean mFrameAvailable1 = false;
    private Object lock = new Object();
    private InputSurface mInputSurface;

    /**
     * Only this constructor allocates mOESTextures, which Init, draw and destroy index into.
     */
    public GPUImageOESFilter(InputSurface inputSurface) {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        this.mInputSurface = inputSurface;
        this.mOESTextures = new int[1];
    }

    public GPUImageOESFilter(String vertexShader, String fragmentShader) {
        this.mVertexShader = vertexShader;
        this.mFragmentShader = fragmentShader;
        this.mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void Init() {
        OpenGlUtils.checkGlError("init start");
        GLES30.glGenTextures(1, mOESTextures, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOESTextures[0]);
        // Nearest filtering when shrinking, linear when enlarging; clamping keeps coordinates at 0
        // or 1 from wrapping to the opposite edge.
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // On the first Init a SurfaceTexture is built around the new texture. On a later Init the
        // existing one is reattached to the new texture name, and the flag is forced true so that
        // the next draw latches the image already queued instead of waiting for a new frame.
        if (null == this.mSurfaceTexture1) {
            this.mSurfaceTexture1 = new SurfaceTexture(mOESTextures[0]);
        } else {
            mSurfaceTexture1.attachToGLContext(mOESTextures[0]);
            mFrameAvailable1 = true;
        }
        this.mSurfaceTexture1.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                Log.d(TAG, "filter mFrameAvailable1 = true");
                synchronized (lock) {
                    mFrameAvailable1 = true;
                }
            }
        });

        // glGetAttribLocation and glGetUniformLocation return -1 when the linked program has no
        // active variable with that name.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES30.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture1 = GLES30.glGetUniformLocation(mGLProgId, "inputImageTexture1");
        mGLAttribTextureCoordinate = GLES30.glGetAttribLocation(mGLProgId,
                "inputTextureCoordinate");

        mIsInitialized = true;
        OpenGlUtils.checkGlError("init end");
    }

    /**
     * Replaces the held SurfaceTexture with tex and binds it to the current texture name. The flag
     * is left as it is, so draw waits for the next frame callback.
     */
    public void attachToGLContext(SurfaceTexture tex) {
        this.mSurfaceTexture1 = tex;
        mSurfaceTexture1.attachToGLContext(mOESTextures[0]);
        mSurfaceTexture1.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            public void onFrameAvailable(SurfaceTexture st) {
                Log.i(TAG, "filter mFrameAvailable1 = true");
                synchronized (lock) {
                    mFrameAvailable1 = true;
                }
            }
        });
    }

    /**
     * The listener is removed first so that no callback sets the flag during teardown. Failures of
     * updateTexImage or detach are printed and ignored so that texture deletion still runs.
     * Zeroing the name makes a second call skip deletion.
     */
    public void destroy() {
        mIsInitialized = false;
        GLES30.glDeleteProgram(mGLProgId);
        if (null != mSurfaceTexture1) {
            mSurfaceTexture1.setOnFrameAvailableListener(null);
            try {
                mSurfaceTexture1.updateTexImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mSurfaceTexture1.detachFromGLContext();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (mOESTextures[0] != 0) {
            GLES30.glDeleteTextures(1, mOESTextures, 0);
            mOESTextures[0] = 0;
        }
    }

    /**
     * Deletes the program and detaches the SurfaceTexture but leaves mOESTextures and the
     * SurfaceTexture reference in place for a later Init; it expects mSurfaceTexture1 to be
     * non-null.
     */
    public void detachFromGLContext() {
        GLES30.glDeleteProgram(mGLProgId);
        mSurfaceTexture1.setOnFrameAvailableListener(null);
        mSurfaceTexture1.detachFromGLContext();
    }

    /**
     * Returns true only after a newly latched frame is drawn. If three frames arrive between two
     * calls, the flag is set once, updateTexImage latches the newest, and one draw happens.
     */
    public boolean draw(final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        GLES30.glUseProgram(mGLProgId);
        if (!mIsInitialized) {
            return false;
        }

        if (null == mSurfaceTexture1) {
            return false;
        }
        // Latching and clearing happen under the lock, so a callback during updateTexImage blocks
        // and then sets the flag again, and its frame is not lost.
        synchronized (lock) {
            if (mFrameAvailable1) {
                try {
                    mSurfaceTexture1.updateTexImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mFrameAvailable1 = false;
            } else {
                return false;
            }
        }

        // Positions are rewound so GL reads from the start: 3 floats per vertex for positions, 2
        // for texture coordinates.
        cubeBuffer.position(0);
        GLES30.glVertexAttribPointer(mGLAttribPosition, 3, GLES30.GL_FLOAT, false, 0, cubeBuffer);
        GLES30.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES30.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES30.GL_FLOAT, false, 0,
                textureBuffer);
        GLES30.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        // The texture is bound on unit 0 and the sampler uniform is set to 0 to match.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(mTextureTarget, mOESTextures[0]);
        GLES30.glUniform1i(mGLUniformTexture1, 0);

        // Six vertices as a triangle strip, so the buffers need at least 18 and 12 floats.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 6);
        GLES30.glDisableVertexAttribArray(mGLAttribPosition);
        GLES30.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Unbinding and disabling the arrays stops this state from leaking into later GL work;
        // glFlush submits the queued commands.
        GLES30.glBindTexture(mTextureTarget, 0);
        GLES30.glFlush();
        return true;

    }

    public SurfaceTexture getSurfaceTexture1() {
        return this.mSurfaceTexture1;
    }

    /**
     * Reads the flag under the lock without clearing it.
     */
    public boolean isFrameAvliable() {
        synchronized (lock) {
            return mFrameAvailable1;
        }
    }
}
