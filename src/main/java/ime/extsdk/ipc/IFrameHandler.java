package ime.extsdk.ipc;

/**
 * Receives each fixed-size frame read by DataTransferClient.
 */
public interface IFrameHandler {
    void onFrame(byte[] buf, long sz);
}
