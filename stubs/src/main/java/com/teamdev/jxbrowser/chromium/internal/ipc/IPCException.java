// Stand-in for the engine type IPCException.
package com.teamdev.jxbrowser.chromium.internal.ipc;

public class IPCException extends RuntimeException {
    public IPCException(String message) {
        super(message);
    }
}
