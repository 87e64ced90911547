/*
 * Request body describing a courseware item to collect: resource id, name, thumbnail, type and
 * extension, plus source id, subject code, teacher id and upload source type. Unlike the
 * screenshot request it has no resource url. Every field is a plain value with an accessor pair,
 * and toString prints them all for logging.
 */
package com.renvivex.eclass.client.model.http;

/**
 * Desc:课件收藏实体类
 */
public class CourseWareCollectRequest {
    private String resourceId;   //资源id
    private String resourceName; //资源名称
    private String thumbnail;  //缩略图地址
    /**
     * Numeric type code; no range is checked here.
     */
    private int resourceType;   //资源类型
    private String ext;  //资源后缀
    private String sourceId;  //来源id
    private String subjectCode;   //学科编码
    private String teacherId; //teacherId
    /**
     * Numeric upload source; this class gives its values no meaning.
     */
    private int sourceType;//资源上传来源

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and ints are printed bare, e.g.
        // resourceType=3, ext='pdf'; a null string prints as 'null'.
        return "ScreenShotCollectRequest{" +
                "resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", resourceType=" + resourceType +
                ", ext='" + ext + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", subjectCode='" + subjectCode + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", sourceType=" + sourceType +
                '}';
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    /**
     * Reads teacherId; the accessor is named isTeacherId, so code expecting getTeacherId will not
     * find it.
     */
    public String isTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
