// Replacement for the permission module's result listener (not served).
package com.nat.permission;

public interface ModuleResultListener {

    void onResult(Object result);
}
