/*
 * Hands out the shared Universal Image Loader. The first call gives it a default configuration
 * built from the app context, so callers always get a loader that is ready to use.
 */
package com.renvevex.zhyl.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvevex.zhyl.App;

public class ImageLoaderUtil {

    /**
     * 获取图片加载器,第一次调用时初始化
     */
    public static ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(App.getContext()));
        }
        return imageLoader;
    }
}
