package ru.rt.video.vmxclient.viewrightwebclient.exception;

/**
 * Stand-in for the Verimatrix VCAS web client (ru.rt.video.vmxclient), which no registry serves:
 * a failure the client reports with an error code.
 */
public class ViewRightWebClientException extends VmxException {

    private final int errorCode;

    public ViewRightWebClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
