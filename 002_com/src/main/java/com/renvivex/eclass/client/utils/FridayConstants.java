/*
 * Groups the string constants for event reporting into three nested classes: allowed property
 * values, property keys and event codes. The key and code classes extend EventDefine.EventProps
 * and EventDefine.EventCode. Any static constants of those parents can therefore also be read
 * through these subclass names, next to the ones added here. The literals are the data themselves,
 * so editing one changes what callers pass on, while renaming a constant changes nothing at
 * runtime.
 */
package com.renvivex.eclass.client.utils;

import com.renvivex.fridayreport.EventDefine;

public class FridayConstants {

    /**
     * 上报属性的可选值
     */
    public static class FridayProsValue {

        /**
         * Chinese text for "student android".
         */
        public static final String PLATFORM_VALUE = "学生android";
        /**
         * Ends with a space, so appending a version directly reads well: prefix + "10" gives
         * "Android 10".
         */
        public static final String ANDROID_OS_PREFIX = "Android ";
        /**
         * Starts with a space: "4" + suffix gives "4 GB".
         */
        public static final String ANDROID_MEM_SUFFIX = " GB";

        /**
         * Chinese labels for pen and erase.
         */
        public static final String TOOL_TYPE_PEN = "笔";
        public static final String TOOL_TYPE_ERASER = "擦除";

        /**
         * Chinese labels for single-choice, multiple-choice and true/false questions.
         */
        public static final String TOPIC_TYPE_SINGLE = "单选题";
        public static final String TOPIC_TYPE_MULTI = "多选题";
        public static final String TOPIC_TYPE_JUDGE = "判断题";
    }

    /**
     * 应用属性
     */
    public static class FridayPropsKey extends EventDefine.EventProps {
        public static final String UID = "uid";
        public static final String PLATFORM = "platform";
        public static final String SCHOOL = "school"; //学校信息
        public static final String CLASS_ROOM = "classroom"; //班级
        public static final String SUBJECT = "subject";
        public static final String STAGE = "stage";
        /**
         * The key text is "band_care"; go by the literal, not the constant's name, when matching
         * reported data.
         */
        public static final String BIND_CARE = "band_care";
        public static final String SOFTWARE_VERSION = "software_version";
        public static final String DEVICE_OS = "device_os";
        public static final String USER_TYPE ="user_type";
        public static final String DEVICE_BRAND = "device_brand";
        public static final String DEVICE_CPU = "device_cpu";
        public static final String DEVICE_RAM = "device_ram";
        public static final String DEVICE_DPI = "device_dpi";
        public static final String DEVICE_ID = "device_id";

        public static final String TOPIC_NUM = "topic_num";
        public static final String TOOL_TYPE = "tool_type";
        /**
         * The leading $ is part of the key string and must be kept as written.
         */
        public static final String PROVINCE = "$province";
        public static final String CITY = "$city";
        public static final String COUNTY = "$county";

        public static final String TOPIC_TYPE = "topic_type";

    }

    /**
     * 事件值
     */
    public static class FridayEventCode extends EventDefine.EventCode {
        public static final String SELECT_PAGE_VIEW = "select_page_view"; //查看课件翻页
        public static final String PAD_RECEIVE_COURSEWARE = "pad_receive_courseware"; //平板接收老师发送的互动课件
        public static final String PAD_RECEIVE_SCREEN_BROADCAST= "pad_receive_screen_broadcast";
        /**
         * This differs from PAD_RECEIVE_COURSEWARE by an extra letter in both name and value, so
         * the two are separate codes.
         */
        public static final String PAD_RECEIVE_CCOURSEWARE ="pad_receive_ccourseware";

        /**
         * Submit, new and delete codes for viewpoint voting.
         */
        public static final String PAD_VIEWPOINT_SUBMIT ="pad_viewpoint_submit";//观点投票提交
        public static final String PAD_VIEWPOINT_NEW ="pad_viewpoint_new";//观点投票新增
        public static final String PAD_VIEWPOINT_DELETE ="pad_viewpoint_delete";//观点投票删除

        public static final String POSTIL_STUDENT = "postil_student"; //学生保存批注
        public static final String SKIP_TITLE = "skip_title"; //跳转题目
        public static final String COURSEWARE_REFRESH = "courseware_refresh"; //课件刷新
        public static final String COMPETITION_SHOW_TASK = "competition_show_task"; //抢答显示任务
        public static final String COOPERATION_SHOW_TASK = "cooperation_show_task"; //协作思考显示任务
        public static final String EXAM_SHOW_TASK = "exam_show_task"; //测验显示任务
        public static final String SAVE_STUDENT = "save_student"; //保存学生信息
        public static final String CHANGE_QUESTION = "change_question"; //选题换一题
        public static final String TASK_SHOW_OTHERS = "task_show_others"; //任务显示别人的
        public static final String ANSWER_QUESTION = "answer_question"; //正在答题
        public static final String SCREEN_LOCK = "screen_lock"; //操作锁屏，灭屏
        public static final String COURSEWARE_UPLOAD = "courseware_upload"; //上传课件
        public static final String FAST_ANSWER_CLICK = "fast_answer_click"; //快速提交
        public static final String FAST_ANSWER_SUCCESS = "fast_answer_success"; //快速提交成功
        public static final String ANSWER_CHOOSE_AGAIN = "answer_choose_again"; //重选答案
        public static final String PAD_TYPICAL_ANSWER_RECEIVE = "pad_typical_answer_receive"; //平板接收典型答案

        /**
         * Cancel and retry codes for a failed upload.
         */
        public static final String UPLOAD_FAIL_CANCEL = "upload_fail_cancel"; //放弃当前上传
        public static final String UPLOAD_FAIL_RETRY = "upload_fail_retry"; //重试当前上传
        public static final String UPLOADED_PHOTO_RESHOOT = "uploaded_photo_reshoot"; //重拍按钮
        public static final String PAD_SCREENSHOTS_SUBMIT = "pad_screenshots_submit"; //平板快速批注上传
        public static final String PAD_POHTO_MARK_CLICK = "pad_pohto_mark_click"; //平板快速点拍照批注
        public static final String PAD_POHTO_MARK_CANNEL = "pad_pohto_mark_cannel"; //平板快速拍照批注取消返回
        /**
         * Submit code that goes with the photo-mark click and cancel codes above it.
         */
        public static final String PAD_POHTO_MARK_SUBMIT ="pad_pohto_mark_submit";
        public static final String CLICK_PHOTO_PLUS_BTN = "click_photo_plus_btn"; //图片加号按钮
        public static final String CLICK_PHOTO_UPLOAD_BTN = "click_photo_upload_btn"; //图片上传按钮
        public static final String CLICK_PHOTO_SHOOT_BTN = "click_photo_shoot_btn"; //图片拍照按钮
        public static final String CLICK_PHOTO_RESHOOT_BTN = "click_photo_reshoot_btn"; //图片重拍按钮

    }
}
