package com.renvevex.zhyl.interfaces;

public interface CheckPermissionCallback {
    /**
     * 没有权限,开始申请
     */
    void toCheck();

    /**
     * 已有权限
     */
    void onNotNeedToCheck();

    void onHasChecked();
}
