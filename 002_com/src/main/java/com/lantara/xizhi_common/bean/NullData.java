/*
 * Empty class with no fields or methods, used as a type for no data.
 */
package com.lantara.xizhi_common.bean;

public class NullData {
    //空数据
}
