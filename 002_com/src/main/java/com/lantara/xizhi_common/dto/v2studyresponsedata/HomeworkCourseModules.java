/*
 * Package-private record of one course module, holding its stages, current stage and activity,
 * question pattern, score and status.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

import java.util.List;

class HomeworkCourseModules {

    public List<String> all_stages;
    public String current_stage;
    public String current_activity;
    public HomeworkQuestionPattern question_pattern;
    public HomeworkScore score;
    public int status;
}
