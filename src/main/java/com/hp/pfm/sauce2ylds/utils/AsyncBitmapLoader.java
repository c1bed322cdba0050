package com.hp.pfm.sauce2ylds.utils;

/**
 * 异步图片加载器；订阅列表的图片改由 MyAsynaTask 加载，这里没有成员被调用。
 */
public class AsyncBitmapLoader {
}
