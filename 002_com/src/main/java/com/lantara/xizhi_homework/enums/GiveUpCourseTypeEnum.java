/*
 * Pairs AUTO and MANUAL with the int codes 0 and 1, which getStatus returns.
 */
package com.lantara.xizhi_homework.enums;

public enum GiveUpCourseTypeEnum {
    AUTO(0),MANUAL(1);
    private int status;
    GiveUpCourseTypeEnum(int status){this.status = status;}
    public int getStatus(){return this.status;}
}
