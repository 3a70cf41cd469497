/*
 * Stand-in for the VCAS ViewRight web client's error with a code (ru.rt.video.vmxclient), as
 * com.galbero.sdkhls.BradburyPlayer reads it.
 */
package ru.rt.video.vmxclient.viewrightwebclient.exception;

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
