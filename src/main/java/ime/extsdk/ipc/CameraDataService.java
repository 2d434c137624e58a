/*
 * Serves camera frames over local sockets through two DataTransferServer instances, one per
 * camera, named with the same service points that CameraProxy's clients connect to. Both are built
 * with a 1 MiB frame size and with handlers that ignore incoming messages. startServer starts
 * both, and after that each transfer method hands a frame buffer to its server's writeFrame.
 */
package ime.extsdk.ipc;

public class CameraDataService {
    static final String TAG = "SOCKET_DATA";
    DataTransferServer mMainCameraServer;
    DataTransferServer mRearCameraServer;
    String SP_MAIN_CAMERA = "com.ime.service.point.camera.main";
    String SP_REAR_CAMERA = "com.ime.service.point.camera.rear";
    static final long FRAME_SIZE_MAIN_CAMERA = 1024 * 1024;  // 1M
    static final long FRAME_SIZE_REAR_CAMERA = 1024 * 1024;  // 1M

    // Constructor
    public CameraDataService() {
        mMainCameraServer = new DataTransferServer(SP_MAIN_CAMERA, new DataTransferServer.IMessageHandler() {
        	//handle recv message
			@Override
    		public void onMessage(String message) {
    		}
        }, FRAME_SIZE_MAIN_CAMERA);
        
        mRearCameraServer = new DataTransferServer(SP_REAR_CAMERA, new DataTransferServer.IMessageHandler() {
			@Override
    		public void onMessage(String message) {
    		}
        }, FRAME_SIZE_REAR_CAMERA);
    }
    // start server
    public void startServer() { 	
    	mMainCameraServer.start();
    	mRearCameraServer.start();
    }
    // data transfer
    public void transferMainCamera(byte[] buf) {
    	mMainCameraServer.writeFrame(buf);
    }
    public void transferRearCamera(byte[] buf) {
    	mRearCameraServer.writeFrame(buf);
    }
}
