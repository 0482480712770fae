package com.melsaria.hybirdLibrary.http.util;

import java.util.HashMap;

/**
 * XML解析结果使用的Map
 */
public class CustomerHashMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;
}
