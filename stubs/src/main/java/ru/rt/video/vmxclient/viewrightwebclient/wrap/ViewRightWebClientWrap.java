package ru.rt.video.vmxclient.viewrightwebclient.wrap;

import ru.rt.video.vmxclient.viewrightwebclient.exception.ViewRightWebClientException;
import ru.rt.video.vmxclient.viewrightwebclient.exception.VmxException;

/**
 * Stand-in for the Verimatrix VCAS web client (ru.rt.video.vmxclient), which no registry serves.
 * It reaches no VCAS server: a device is never provisioned, provisioning and the connection
 * check fail, and nothing can be decrypted.
 */
public final class ViewRightWebClientWrap {

    public static final ViewRightWebClientWrap INSTANCE = new ViewRightWebClientWrap();

    private String serverUrl;

    private ViewRightWebClientWrap() {
    }

    public void setLogging(boolean enabled) {
    }

    public void initializeCommonResources() throws VmxException {
    }

    public void verifyHandshake() throws VmxException {
    }

    public void setUniqueIdentifier(String storePath) throws VmxException {
    }

    public void setVCASCommunicationHandlerSettings(String serverUrl, String storePath, String serverPath)
            throws VmxException {
        this.serverUrl = serverUrl;
    }

    public boolean isDeviceProvisioned(String serverUrl, String storePath, String serverPath) throws VmxException {
        return false;
    }

    public void connectAndProvisionDevice() throws ViewRightWebClientException {
        throw new ViewRightWebClientException(1, "No VCAS server to provision at " + serverUrl);
    }

    public void checkVCASConnection() throws VmxException {
        throw new VmxException("No VCAS server at " + serverUrl);
    }

    public void setOfflineMode(boolean offline) throws VmxException {
    }

    public int decryptHLS(byte[] buffer, long position, String wsUrl, String key, byte[] iv) throws VmxException {
        throw new VmxException("No VCAS keys for " + wsUrl);
    }
}
