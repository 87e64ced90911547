/*
 * Contract for footer views: accept one of BaseAdapter's STATE values and report it back.
 */
package com.lantara.xizhi_ui_lib.recyclerview

/**
 * 尾部footer接口
 */
interface IFooterView{
    fun setState(@BaseAdapter.STATE state: Int)
    fun getState():Int
}
