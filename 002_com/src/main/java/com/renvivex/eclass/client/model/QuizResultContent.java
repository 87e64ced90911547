/*
 * Plain holder for a quiz result: hint text, list title, name and id lists, and a success flag.
 */
package com.renvivex.eclass.client.model;

import java.util.List;

public class QuizResultContent {
    public String mUserHint;
    public String mListTitle;    //列表标题
    public List<String> mNameList;  //名字列表
    public List<String> mIdList;    //id列表
    public boolean mSuccess;
}
