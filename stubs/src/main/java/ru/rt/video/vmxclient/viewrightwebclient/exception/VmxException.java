/*
 * Stand-in for the VCAS ViewRight web client's exception (ru.rt.video.vmxclient, not served by any
 * registry), as com.galbero.sdkhls.BradburyPlayer catches it.
 */
package ru.rt.video.vmxclient.viewrightwebclient.exception;

public class VmxException extends Exception {
    public VmxException(String message) {
        super(message);
    }
}
