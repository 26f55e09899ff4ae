package com.evvivo.common.permission;

/**
 * The permission manager the SDK shares with its extensions.
 */
public interface PermissionManager {
}
