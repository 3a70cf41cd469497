package ru.rt.video.vmxclient.viewrightwebclient.exception;

/**
 * Stand-in for the Verimatrix VCAS web client (ru.rt.video.vmxclient), which no registry serves:
 * the failure of a client call.
 */
public class VmxException extends Exception {

    public VmxException(String message) {
        super(message);
    }
}
