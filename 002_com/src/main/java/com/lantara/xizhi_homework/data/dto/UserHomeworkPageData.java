package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;

import java.util.List;

/**
 * One page of GET /homework/user_homeworks/: the homework of the page and the number of pages.
 */
public class UserHomeworkPageData {
    private List<UserHomeworkData> user_homework_list;
    private int page_num;

    public List<UserHomeworkData> getUser_homework_list() {
        return user_homework_list;
    }

    public int getPage_num() {
        return page_num;
    }
}
