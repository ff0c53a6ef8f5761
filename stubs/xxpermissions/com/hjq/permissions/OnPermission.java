package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the XXPermissions library (not served by any registry): the result of a request.
 */
public interface OnPermission {
    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
