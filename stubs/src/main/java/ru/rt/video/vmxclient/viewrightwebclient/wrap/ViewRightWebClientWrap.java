/*
 * Stand-in for the VCAS ViewRight web client (ru.rt.video.vmxclient, a DRM client no registry
 * serves): the members com.galbero.sdkhls.BradburyPlayer calls. It keeps the set-up state locally and
 * provisions the device without a server; it holds no content keys, so decryptHLS always fails.
 */
package ru.rt.video.vmxclient.viewrightwebclient.wrap;

import ru.rt.video.vmxclient.viewrightwebclient.exception.ViewRightWebClientException;
import ru.rt.video.vmxclient.viewrightwebclient.exception.VmxException;

public final class ViewRightWebClientWrap {
    public static final ViewRightWebClientWrap INSTANCE = new ViewRightWebClientWrap();

    private boolean initialized, provisioned;
    private String uniqueIdentifier, serverUrl;

    private ViewRightWebClientWrap() {
    }

    public synchronized void setLogging(boolean enabled) {
    }

    public synchronized void initializeCommonResources() throws VmxException {
        initialized = true;
    }

    public synchronized void verifyHandshake() throws VmxException {
        requireInitialized();
    }

    public synchronized void setUniqueIdentifier(String documentsDirectory) throws VmxException {
        requireInitialized();
        uniqueIdentifier = documentsDirectory;
    }

    public synchronized void setVCASCommunicationHandlerSettings(String serverUrl, String storePath, String serverPath)
            throws VmxException {
        requireInitialized();
        this.serverUrl = serverUrl;
    }

    public synchronized boolean isDeviceProvisioned(String serverUrl, String storePath, String serverPath)
            throws VmxException {
        requireInitialized();
        return provisioned;
    }

    public synchronized void connectAndProvisionDevice() throws ViewRightWebClientException {
        if (serverUrl == null || uniqueIdentifier == null) {
            throw new ViewRightWebClientException(1, "Communication settings not set");
        }
        provisioned = true;
    }

    public synchronized void checkVCASConnection() throws VmxException {
        if (!provisioned) throw new VmxException("Device not provisioned");
    }

    public synchronized void setOfflineMode(boolean offline) throws VmxException {
        requireInitialized();
    }

    public synchronized int decryptHLS(byte[] data, long position, String url, String key, byte[] iv) throws VmxException {
        throw new VmxException("No key for " + url);
    }

    private void requireInitialized() throws VmxException {
        if (!initialized) throw new VmxException("Common resources not initialized");
    }
}
