/*
 * Holder for three int values, member status, expired time and total member time, with getters,
 * setters and toString.
 */
package com.lantara.xizhi_common.bean;

public class UserMemberInfo {
    private int member_status;
    /**
     * A 32-bit int, so values above 2,147,483,647 cannot be stored.
     */
    private int expired_time;
    private int total_member_time;

    /**
     * Leaves all three values at 0, which reads the same as a real zero.
     */
    public UserMemberInfo() {
    }

    public UserMemberInfo(int member_status, int expired_time, int total_member_time) {
        this.member_status = member_status;
        this.expired_time = expired_time;
        this.total_member_time = total_member_time;
    }

    public int getMember_status() {
        return member_status;
    }

    public void setMember_status(int member_status) {
        this.member_status = member_status;
    }

    public int getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(int expired_time) {
        this.expired_time = expired_time;
    }

    public int getTotal_member_time() {
        return total_member_time;
    }

    public void setTotal_member_time(int total_member_time) {
        this.total_member_time = total_member_time;
    }

    /**
     * Prints the three ints bare, in field order.
     */
    @Override
    public String toString() {
        return "UserMemberInfo{" +
                "member_status=" + member_status +
                ", expired_time=" + expired_time +
                ", total_member_time=" + total_member_time +
                '}';
    }
}
