package ime.extsdk;

import android.content.Context;

import ime.extsdk.ipc.CameraProxy;
import ime.extsdk.utils.Logger;

/**
 * Camera preview for one camera (0 main, 1 rear) over CameraProxy. Initialises in the
 * background; frames of the chosen preview size (YUV420, w*h*3/2 bytes) go to the preview
 * callback on CameraProxy's looper thread.
 */
public class ImePreviewDataManager {

    private static final Logger LOGGER = new Logger(ImePreviewDataManager.class);

    public interface PrepareLiveEnvironmentCallBack {
        void callBack(boolean isSuccess);
    }

    public static class PreviewSize {
        private int width;
        private int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private static ImePreviewDataManager mInstance;

    private volatile CameraProxy mCameraProxy;
    private int mCamId = 0;
    private PreviewSize mPreviewSize;
    private CameraProxy.CameraDataCallBack mPreviewDataCallback;

    private ImePreviewDataManager(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCameraProxy = CameraProxy.getCameraProxyInstance(context);
                LOGGER.info("init success");
            }
        }, "ime_preview_init").start();
    }

    public static synchronized ImePreviewDataManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImePreviewDataManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public boolean checkPreviewDataManagerInitSuccess() {
        return mCameraProxy != null;
    }

    /**
     * Calls back true once initialised, or false when that takes longer than timeoutSec.
     */
    public void prepareLiveEnvironment(final PrepareLiveEnvironmentCallBack callBack, final int timeoutSec) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeoutSec * 1000L;
                while (!checkPreviewDataManagerInitSuccess() && System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                callBack.callBack(checkPreviewDataManagerInitSuccess());
            }
        }, "ime_preview_prepare").start();
    }

    /**
     * @param camId 0 main camera, 1 rear camera
     */
    public void initCamId(int camId) {
        if (camId != 0 && camId != 1) {
            throw new IllegalArgumentException("camId " + camId);
        }
        mCamId = camId;
    }

    public void setPreviewSize(PreviewSize size) {
        mPreviewSize = size;
    }

    /**
     * The size frames are read at: the one set, else the camera's default (main 1280x720, rear
     * 640x480).
     */
    public PreviewSize getPreviewSize() {
        if (mPreviewSize != null) {
            return mPreviewSize;
        }
        return mCamId == 0 ? new PreviewSize(1280, 720) : new PreviewSize(640, 480);
    }

    public void setPreviewDataCallback(CameraProxy.CameraDataCallBack callback) {
        mPreviewDataCallback = callback;
    }

    /**
     * The frame size must be set before connecting: the client sizes its buffer per connection.
     */
    public void startPreview() {
        if (mCameraProxy == null) {
            throw new IllegalStateException("not initialised");
        }
        PreviewSize size = getPreviewSize();
        mCameraProxy.setCameraDataCallBack(mPreviewDataCallback);
        mCameraProxy.updateCameraFrameSize(mCamId, size.getWidth() * size.getHeight() * 3 / 2);
        mCameraProxy.connect(mCamId);
        LOGGER.info("startPreview cam " + mCamId + " " + size.getWidth() + "x" + size.getHeight());
    }

    public void stopPreview() {
        if (mCameraProxy == null) {
            throw new IllegalStateException("not initialised");
        }
        mCameraProxy.stopPreview(mCamId);
        LOGGER.info("stopPreview cam " + mCamId);
    }
}
