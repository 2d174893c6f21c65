/*
 * Runs the game in one activity whose only content is a GLSurfaceView. Each lifecycle step, new
 * intent, activity result and permission result goes first to the framework and then to the
 * platform bridge. onCreate builds the GL view and hands it to the bridge, so later calls rely on
 * it being there.
 */
package com.gm99.qhjx;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import dps.any.sdk.DPSAnySdkPlatformBridge;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's activity: its GL view runs the thread that the bridge queues native callbacks on,
 * and every lifecycle call is handed to the bridge. The engine draws natively, so the renderer
 * itself does nothing here.
 */
public class GameActivity extends Activity {
    /**
     * Set once in onCreate and used again by onResume and onPause, so those two depend on onCreate
     * having run.
     */
    private GLSurfaceView mGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLView = new GLSurfaceView(this);
        // GLSurfaceView needs a renderer before its onPause and onResume may be called, and
        // setRenderer starts its rendering thread even though these callbacks are empty.
        mGLView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        setContentView(mGLView);
        // Called after setContentView, so the GL view the bridge receives is already attached; the
        // saved state and launch intent go with it.
        DPSAnySdkPlatformBridge.onCreate(savedInstanceState, this, getIntent(), mGLView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DPSAnySdkPlatformBridge.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DPSAnySdkPlatformBridge.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view's own resume and pause track the activity's, so its rendering thread stops
        // and restarts with it.
        mGLView.onResume();
        DPSAnySdkPlatformBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
        DPSAnySdkPlatformBridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DPSAnySdkPlatformBridge.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPSAnySdkPlatformBridge.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the launch
        // one.
        setIntent(intent);
        DPSAnySdkPlatformBridge.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DPSAnySdkPlatformBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DPSAnySdkPlatformBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
