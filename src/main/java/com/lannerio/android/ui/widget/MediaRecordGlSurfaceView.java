/*
 * A GLSurfaceView set up for OpenGL ES 2.0 that redraws continuously with a renderer that only
 * clears the surface to opaque mid-gray. The client version is set before setRenderer, an order
 * both constructors keep.
 */
package com.lannerio.android.ui.widget;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.lannerio.android.utils.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MediaRecordGlSurfaceView extends GLSurfaceView {

    public MediaRecordGlSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new MyRenderer());
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public MediaRecordGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(new MyRenderer());
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Exceptions from the base visibility handling are logged and dropped instead of reaching the
     * caller.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        try {
            super.onWindowVisibilityChanged(visibility);
        } catch (Exception e) {
            LogUtils.e("CameraActivity", e.toString());
        }
    }

    class MyRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Keeps the viewport covering the full surface after each size change.
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Set once per EGL context; onDrawFrame then fills every frame with this color.
            GLES20.glClearColor(0.5f, 0.5f, 0.5f, 1f);
        }

    }
}
