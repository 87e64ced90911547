/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.lantara.xizhi_course.dto.bean;

public class CQTData {

}
