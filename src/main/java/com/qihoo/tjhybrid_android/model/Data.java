package com.qihoo.tjhybrid_android.model;

/**
 * 标识接口，标记数据模型类
 *
 */

public interface Data {
}
