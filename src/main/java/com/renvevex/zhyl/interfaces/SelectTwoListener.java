package com.renvevex.zhyl.interfaces;

public interface SelectTwoListener {
    void onSelectFirst();

    void onSelectSecond();
}
