/*
 * Package-private score entry holding an int id, a url string and a tag.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

class HomeworkScore {
    public int id;
    public String url;
    public String tag;
}
