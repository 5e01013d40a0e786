package com.renvevex.zhyl.interfaces;

public interface ListViewScrollToBottomListener {
    void onScrollToBottom(String msg);
}
