/*
 * User record whose public fields are read and written directly; apart from toString it adds only
 * getUsername and hasRecruitReport.
 */
package com.lantara.xizhi_common.bean;

public class User {
    public int id;
    public String username;
    public String nickname;
    public String mugshot;
    /**
     * A 32-bit int, so values above 2,147,483,647 cannot be stored.
     */
    public int enroll_time;
    public String last_login_ip;
    public String book;
    public UserMemberInfo member_info;
    public boolean phone_auth;
    public String homework_id;
    public String user_id;
    public boolean youbo;
    public String recruit_course_name;
    public int recruit_report;

    public String getUsername() {
        return username;
    }

    /**
     * Prints every field except recruit_course_name and recruit_report.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mugshot='" + mugshot + '\'' +
                ", enroll_time=" + enroll_time +
                ", last_login_ip='" + last_login_ip + '\'' +
                ", book='" + book + '\'' +
                ", member_info=" + member_info +
                ", phone_auth=" + phone_auth +
                ", homework_id='" + homework_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", youbo=" + youbo +
                '}';
    }

    /**
     * Only the exact value 1 gives true; 0, 2 or any other number gives false.
     */
    public boolean hasRecruitReport() {
        return recruit_report == 1;
    }
}
