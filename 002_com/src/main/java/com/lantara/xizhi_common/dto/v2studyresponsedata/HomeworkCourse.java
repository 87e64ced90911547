/*
 * Describes one homework course by id, name, status and finish time, together with its list of
 * modules.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

import java.util.List;

public class HomeworkCourse {
    public String id;
    public String name;
    public int status;
    public int finish_time;

    public List<HomeworkCourseModules> homework_course_modules;
}
