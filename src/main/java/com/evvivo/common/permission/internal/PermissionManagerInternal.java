/*
 * An empty implementation of PermissionManager, with no state or behaviour.
 */
package com.evvivo.common.permission.internal;

import com.evvivo.common.permission.PermissionManager;

public class PermissionManagerInternal implements PermissionManager {
}
