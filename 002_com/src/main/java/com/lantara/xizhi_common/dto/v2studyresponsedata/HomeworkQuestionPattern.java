/*
 * Package-private question pattern made of an id, a name and a list of name parts.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

import java.util.List;

class HomeworkQuestionPattern {
    public String id;
    public String name;
    public List<HomeworkQuestionPatternName> names;
}
