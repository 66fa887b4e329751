package com.meizu.flyme.launcher.utils.flashlight;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.meizu.flyme.launcher.utils.Reflect;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * <p> A controller for flash light in flyme 5
 */
public class TorchController {
    private static final String TAG = "TorchController";

    /**
     * Default camera id in flyme5
     */
    private static final int FLYME5_DEFAULT_FLASH_ID = 0;

    /**
     * Meizu device brand name
     */
    private static final String MEIZU_BRAND = "Meizu";

    /**
     * Computed once per process by the first constructor and shared by all instances; read
     * unboxed, so it must be set before isSupportFlashLightLevel is called.
     */
    private static Boolean sSupportLevel;

    /**
     * Set only as a side effect of internalIsSupportFlashLightLevel; it picks the MeizuCamera path
     * over android.hardware.Camera in open and close.
     */
    private static boolean sIsMeizu;

    /**
     * Cached result of the reflective lookup shared by all instances; null means not looked up
     * yet.
     */
    private static Boolean HasSetSpecialFlashLightMode = null;

    private Object mMeizuCamera;

    private Camera mCamera;
    // The stock camera's offscreen preview target, released with the camera.
    private SurfaceTexture mSurfaceTexture;

    public CameraIsUsedListener mCameraUsedListener;
    /**
     * Flag to mark whether camera is enable. if camera is in use, <code>mIsCameraEnabled</code> is set to false;
     * otherwise, <code>mIsCameraEnabled</code> is set to true.
     *
     * Default value is true.
     */
    public boolean mIsCameraEnabled = true;

    private ControllerTorchListener mTorchListener;

    /**
     * -1 until the first successful initMeizuCamera on a device that supports levels.
     */
    private int mMaxLevel = -1;

    private boolean mFlashLightOpened;

    /**
     * Constructor the controller.
     */
    public TorchController() {
        if (sSupportLevel == null) {
            sSupportLevel = internalIsSupportFlashLightLevel();
        }
    }

    /**
     * Set a {@link ControllerTorchListener} to controller. The listener will be notified
     * when the camera is enable or disable. The listener is set to null by default.
     *
     * @param torchListener torch flash listener
     */
    public void setTorchListener(ControllerTorchListener torchListener) {
        mTorchListener = torchListener;
    }

    /**
     * Check does flash light support change flash level
     *
     * @return True if support change level, false otherwise.
     */
    public boolean isSupportFlashLightLevel() {
        return sSupportLevel;
    }

    private boolean internalIsSupportFlashLightLevel() {
        // A matching brand alone selects the Meizu path, but level support is probed only when
        // MZ_MODEL is known, so such a device gets the torch calls.
        if (MEIZU_BRAND.equals(Build.MANUFACTURER)) {
            sIsMeizu = true;
        }

        if (!"unknown".equals(Reflect.on("android.os.BuildExt").get("MZ_MODEL"))) {
            sIsMeizu = true;
            try {
                Method setFlashLightLevel = Reflect.on("com.meizu.camera.MeizuCamera")
                        .getMethod("setFlashLightLevel", int.class, int.class);
                return setFlashLightLevel != null;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Open camera
     *
     * @param level level
     * @param isTorch is torch
     * @param callback {@link FlymeCameraProxy.MeizuCameraErrorCallback}
     */
    public void openFlashLight(float level, boolean isTorch, FlymeCameraProxy.MeizuCameraErrorCallback callback) {
        // The class-wide lock serializes open, close and level changes across every controller
        // instance, not just this one.
        synchronized (TorchController.class) {
            if (!sIsMeizu) {
                if (mCamera == null) {
                    try {
                        mCamera = Camera.open();
                    } catch(Exception e) {
                        if (mCameraUsedListener != null) {
                            mCameraUsedListener.isCameraUse(true);
                        }
                    }
                    // Opening failed and the listener was told; returns before torchOn and before
                    // the opened flag is set.
                    if (mCamera == null) return;
                }
                Camera.Parameters para = mCamera.getParameters();
                para.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(para);
                try {
                    // startPreview needs a preview target; an offscreen SurfaceTexture serves so
                    // nothing is shown. An IOException is ignored and preview is still tried.
                    if (mSurfaceTexture == null) {
                        mSurfaceTexture = new SurfaceTexture(1);
                    }
                    mCamera.setPreviewTexture(mSurfaceTexture);
                } catch (IOException e) {
                }
                try {
                    mCamera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The torch is not lit: as when opening fails, the listener is told, and
                    // neither torchOn nor the opened flag follows.
                    if (mCameraUsedListener != null) {
                        mCameraUsedListener.isCameraUse(true);
                    }
                    return;
                }
            } else {
                // On failure initMeizuCamera has already notified the listener.
                if (!initMeizuCamera(callback)) return;

                if (sSupportLevel && mMeizuCamera != null) {
                    try {
                        // scale to [0, mMaxLevel]
                        FlymeCameraProxy.setFlashLightLevel(mMeizuCamera, Math.round(mMaxLevel * level));
                        FlymeCameraProxy.openFlashLight(mMeizuCamera);
                    } catch (Exception e) {
                        if (mCameraUsedListener != null) {
                            mCameraUsedListener.isCameraUse(true);
                        }
                        // Skips torchOn and leaves the opened flag unchanged.
                        return;
                    }
                } else {
                    //打开闪光手电
                    if (mMeizuCamera != null) {
                        FlymeCameraProxy.openTorch(mMeizuCamera);
                    }
                }
            }
            // torchOn fires only for torch requests, but the opened flag is set either way.
            if (mTorchListener != null && isTorch){
                mTorchListener.torchOn();
            }
            mFlashLightOpened = true;
        }
    }

    /**
     * setFlashLightLevel when flash light is opened
     *
     * @param levelPercent float
     */
    public void setFlashLightLevel(float levelPercent) {
        Log.d(TAG, "setFlashLightLevel: levelPercent=" + levelPercent);
        synchronized (TorchController.class) {
            // No-op when levels are unsupported or the Meizu camera has been released.
            if (sSupportLevel && mMeizuCamera != null) {
                int level = Math.round(mMaxLevel * levelPercent);
                Log.d(TAG, "setFlashLightLevel: mMaxLevel=" + mMaxLevel + " level=" + level);
                FlymeCameraProxy.setFlashLightLevel(mMeizuCamera, level);
            }
        }
    }

    /**
     * close camera
     *
     * @param isTorch is torch
     */
    public void closeFlashLight(boolean isTorch) {
        synchronized (TorchController.class) {
            // The stock path always stops preview and releases the camera, so the next open calls
            // Camera.open again.
            if (!sIsMeizu) {
                if (mCamera != null) {
                    Camera.Parameters para = mCamera.getParameters();
                    para.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(para);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    if (mSurfaceTexture != null) {
                        mSurfaceTexture.release();
                        mSurfaceTexture = null;
                    }
                }
            } else {
                // isTorch is passed as isLongClick, so the Meizu camera is released only for torch
                // closes.
                closeMeizuCamera(isTorch);
            }
            if (mTorchListener != null && isTorch){
                mTorchListener.torchOff();
            }
            mFlashLightOpened = false;
        }
    }

    /**
     * open meizu camera
     *
     * @param callback {@link FlymeCameraProxy.MeizuCameraErrorCallback}
     * @return True if the meizu camera is available, false if opening it failed
     */
    public boolean initMeizuCamera(FlymeCameraProxy.MeizuCameraErrorCallback callback) {
        // Reuses an existing camera; the error callback, max level and listener are set only on
        // the first successful open.
        if (mMeizuCamera == null) {
            try {
                mMeizuCamera = FlymeCameraProxy.open();
                FlymeCameraProxy.setMeizuCameraErrorCallback(mMeizuCamera, callback);
            } catch (Exception e) {
                Log.e(TAG, "init meizu camera failed, " + e.getMessage());
                if (mCameraUsedListener != null) {
                    mCameraUsedListener.isCameraUse(true);
                }
                // Released and cleared so the next call retries the open even if open succeeded
                // and setting the callback threw.
                if (mMeizuCamera != null) {
                    FlymeCameraProxy.release(mMeizuCamera);
                }
                mMeizuCamera = null;
                return false;
            }

            if (mMaxLevel == -1 && sSupportLevel) {
                mMaxLevel = FlymeCameraProxy.getMaxFlashLightLevel(mMeizuCamera);
            }

            // When the camera reports disabled, the opened flag is cleared without torchOff being
            // sent.
            FlymeCameraProxy.setFlashLightListener(mMeizuCamera, new FlymeCameraProxy.FlashLightListener() {
                @Override
                public void onFlashLight(boolean enabled) {
                    Log.i(TAG, "MeizuCameraProxy onFlashLight enabled = " + enabled);
                    mIsCameraEnabled = enabled;
                    if (mTorchListener != null) {
                        mTorchListener.onTorchChange(enabled);
                    }
                    if (!enabled) {
                        mFlashLightOpened = false;
                    }
                }
            });
        }
        return true;
    }

    /**
     * With isLongClick false only the light goes off and the camera stays open for reuse; true
     * also releases it.
     */
    public void closeMeizuCamera(boolean isLongClick) {
        synchronized (TorchController.class) {
            if (mMeizuCamera != null) {
                // Pairs with openFlashLight: closeFlashLight follows openFlashLight, closeTorch
                // follows openTorch.
                if (sSupportLevel) {
                    FlymeCameraProxy.closeFlashLight(mMeizuCamera);
                } else {
                    FlymeCameraProxy.closeTorch(mMeizuCamera);
                }
                if (isLongClick) {
                    FlymeCameraProxy.release(mMeizuCamera);
                    mMeizuCamera = null;
                }
            }
        }
    }

    /**
     * Not under the class lock; does nothing until a Meizu camera is open. Sends 1 for on and -1
     * for off.
     */
    public void setSpecialFlashLightMode(boolean isOn) {
        if (mMeizuCamera != null) {
            if (HasSetSpecialFlashLightMode == null) {
                try {
                    Reflect reflect = Reflect.on("com.meizu.camera.MeizuCamera");
                    Method setSpecialFlashLightMode = reflect.getMethod("setSpecialFlashLightMode",
                            int.class);
                    HasSetSpecialFlashLightMode = (setSpecialFlashLightMode != null);
                } catch (Exception e) {
                    Log.e(TAG, "Get method <setSpecialFlashLightMode> on MeizuCamera failed, e -> " + e.getMessage());
                    HasSetSpecialFlashLightMode = false;
                }
            }

            if (HasSetSpecialFlashLightMode) {
                try {
                    Reflect.on(mMeizuCamera).call("setSpecialFlashLightMode", (isOn) ? 1 : -1);
                } catch (Exception e) {
                    Log.e(TAG, "Call setSpecialFlashLightMode failed, e -> " + e.getMessage());
                }
            }
        }
    }

    /**
     * -1 until a Meizu camera has been opened on a device supporting levels.
     */
    public int getMaxLevel() {
        return mMaxLevel;
    }

    public boolean isMeizuDevice() {
        return sIsMeizu;
    }

    public boolean isFlashOpened() {
        return mFlashLightOpened;
    }

    /**
     * Interface definition for a callback to be invoked from the controller.
     */
    public interface ControllerTorchListener {

        /**
         * Called from the controller.
         */
        void onTorchChange(boolean isCameraEnable);
        /**
         * Called from the controller.
         */
        void torchOn();
        /**
         * Called from the controller.
         */
        void torchOff();
    }

    /**
     * isCameraUse(true) is sent whenever opening a camera fails.
     */
    public interface CameraIsUsedListener {

        void isCameraUse(boolean isCameraEnable);
    }

    public void setCameraIsUsedListener(CameraIsUsedListener isCameraUse){
        mCameraUsedListener = isCameraUse;
    }
}
