/*
 * Holds the fixed strings that other code passes to the com.renvivex.fridayreport EventDefine
 * types: event codes, property keys, a few property values and one default option label. Nothing
 * here runs logic or keeps state. The string values, not the Kotlin names, are what an event
 * carries, and they are matched exactly, so case matters: for example "zone_click_QRcode" keeps
 * its capital letters. Every event code is a const val, inlined into callers at compile time.
 * Property keys and values are plain properties read through getters, and two of them are var.
 */
package com.renvivex.eclass.studentzone.common.friday

import com.renvivex.fridayreport.EventDefine

/**
 * Only a namespace: the empty constructor makes instances, but no member needs one. The nested
 * classes are nested, not inner, so callers reach them through the outer name alone, as in
 * FridayConstants.FridayEventCode.CLICK_ADD_NOTE.
 */
class FridayConstants() {
    /**
     * Subclasses EventDefine.EventCode with its no-argument constructor, so this type can stand
     * where that library type is expected. The codes themselves live in the companion object, so
     * reading them needs no instance.
     */
    class FridayEventCode : EventDefine.EventCode() {
        /**
         * Every member below is a const val String. Its value is copied into each calling class at
         * compile time, so changing a value takes effect in another module only after that module
         * is rebuilt. Values are compared exactly: CLICK_REVIEW_ALL ("click_review_all") and
         * PAD_CLICK_REVIEW_ALL ("pad_click_review_all") are two distinct events, not one.
         */
        companion object {
            /**
             * The keyboard and writing codes are two separate strings, so each input path on a
             * fill-in-the-blank question is recorded as its own event. Code that tracks both must
             * send the matching constant from each path.
             */
            const val PAD_GAP_FILLING_KEYBOARD_CLICK = "pad_gap_filling_keyboard_click"  // 填空题键盘点击
            /**
             * The value reads "pad_gap_filling_writing_click". Search logs or data by that value,
             * not by the constant's name.
             */
            const val PAD_GAP_FILLING_WRITNG_CLICK = "pad_gap_filling_writing_click"  // 填空题书写点击
            /**
             * 图片上传成功
             */
            const val PAD_GAP_FILLING_UPLOAD_SUCCESS = "pad_gap_filling_picture_upload_success"  // 图片上传成功
            /**
             * 图片删除
             */
            const val PAD_GAP_FILLING_PICTURE_DELETE = "pad_gap_filling_picture_delete"  // 图片删除
            /**
             * 图片点击
             */
            const val PAD_GAP_FILLING_PICTURE_CLICK = "pad_gap_filling_picture_click"  // 图片点击
            /**
             * 图片长按
             */
            const val PAD_GAP_FILLING_PICTURE_LONG_PRESS = "pad_gap_filling_picture_long_press"  // 图片长按
            /**
             * 拍照添加
             */
            const val PAD_GAP_FILLING_TAKE_PICTURE_CLICK = "pad_gap_filling_take_picture_click"  // 拍照添加
            /**
             * 更多选项
             */
            const val PAD_GAP_FILLING_MORE_CLICK = "pad_gap_filling_more_click"  // 更多选项
            /**
             * 考试报告点击
             */
            const val CLCK_EXAM_REPORT = "clck_exam_report"
            /**
             * 进入考试
             */
            const val CLICK_START_EXAM = "click_start_exam"
            /**
             * 选择学生
             */
            const val CLICK_SELECT_STU = "click_select_stu"
            /**
             * 结束考试
             */
            const val FINISH_STU_EXAM = "finish_stu_exam"
            /**
             * 进入考试PAD
             */
            const val CLICK_START_EXAM_PAD = "click_start_exam_pad"
            /**
             * 继续考试PAD
             */
            const val CLICK_CONTINUE_EXAM_PAD = "click_continue_exam_pad"
            /**
             * 考试报告PAD
             */
            const val CLICK_EXAM_REPORT_PAD = "click_exam_report_pad"
            /**
             * 考试报告详情PAD
             */
            const val CLICK_EXAM_REPORT_DETAILS_PAD = "click_exam_report_details_pad"
            /**
             * 考试查漏补缺PAD
             */
            const val CLICK_EXAM_CATCHING_UP_PAD = "click_exam_catching_up_pad"
            /**
             * 知识卡片PAD
             */
            const val CLICK_KNOWLEDGE_CARD_PAD = "click_knowledge_card_pad"
            /**
             * 网页浏览知识卡片
             */
            const val CLICK_KNOWLEDGE_CARD_WEB = "click_knowledge_card_web"
            /**
             * 添加笔记
             */
            const val CLICK_ADD_NOTE = "click_add_note"
            /**
             * 我的答案
             */
            const val CLICK_MY_ANSWER = "click_my_answer"
            /**
             * 不会
             */
            const val CLICK_DONT_KNOW = "click_dont_know"
            /**
             * 会了
             */
            const val CLICK_KNOWN = "pad_click_known"
            /**
             * 编辑笔记
             */
            const val EDIT_NOTE = "edit_note"
            /**
             * 删除笔记
             */
            const val DELETE_NOTE = "delete_note"
            /**
             * 查看笔记
             */
            const val VIEW_NOTE = "view_note"
            /**
             * 保存笔记
             */
            const val CLICK_NOTE_SAVE = "click_note_save"
            /**
             * 选择笔记分类
             */
            const val CHANGE_NOTE_TYPE = "change_note_type"
            /**
             * AI讲解
             */
            const val WRONG_QUESTION_AI_EXPLAINING_EXERCISES = "wrongquestion__AI_explaining_exercises"
            /**
             * 查看单条笔记
             */
            const val VIEW_ONE_NOTE = "view_one_note"
            /**
             * 点击去错题本
             */
            const val CLICK_WROQUESTION = "click_wroquestion"
            /**
             * 考试成就页二维码点击
             */
            const val ZONE_CLICK_QRCODE = "zone_click_QRcode"
            /**
             * 二维码下一个点击
             */
            const val ZONE_CLICK_QRCODE_NEXT = "zone_click_QRcode_next"
            /**
             * 复习全部点击
             */
            const val CLICK_REVIEW_ALL = "click_review_all"
            /**
             * 复习单题点击
             */
            const val CLICK_REVIEW_ONE = "pad_click_review_one"
            /**
             * 考试成就页“智能复习”点击
             */
            const val CLICK_INTELLIGENT_REVIEW = "click_intelligent_review"
            /**
             * AI讲题
             */
            const val REPORT_AI_EXPLAINING_EXERCISES = "report_AI_explaining_exercises"
            /**
             * 登录成功
             */
            const val LOGIN_SUCCESS_STU_ZONE = "login_success_stu_zone"

            /**
             * 考试报告tab切换
             */
            const val CHANGE_TAB = "change_tab"
            /**
             *  考试报告tab_按知识点复习点击
             */
            const val KNOWLEDGE_POIN_REVIEW_BUTTON_CLICK_PAD = "knowledge_poin_review_button_click_pad"
            /**
             *  考试报告tab_知识点复习/巩固知识点点击
             */
            const val KNOWLEDGE_POIN_REVIEW_POIN_CLICK_PAD = "knowledge_poin_review_poin_click_pad"
            /**
             *  考试报告tab_知识点复习开始答题点击
             */
            const val KNOWLEDGE_POIN_REVIEW_START_CLICK_PAD = "knowledge_poin_review_start_click_pad"
            /**
             *  考试报告tab_知识点复习提交文本（包括开始新一轮）
             */
            const val KNOWLEDGE_POIN_REVIEW_SUBMIT_PAD = "knowledge_poin_review_submit_pad"
            /**
             * 复习章节切换
             */
            const val CHANGE_REVIEW_CHAPTER = "change_review_chapter"
            /**
             * 显示智能诊断
             */
            const val SHOW_INTELLIGENT_REVIEW = "pad_show_intelligent_review"
            /**
             * 智能复习点击
             */
            const val PAD_CLICK_INTELLIGENT_REVIEW = "pad_click_intelligent_review"
            /**
             * 智能复习提交
             */
            const val PAD_INTELLIGENT_SUBMIT = "pad_intelligent_submit"
            /**
             * 复习全部点击
             */
            const val PAD_CLICK_REVIEW_ALL = "pad_click_review_all"
            /**
             * 退出复习
             */
            const val PAD_CLICK_REVIEW_EXIT = "pad_click_review_exit"

            /**
             * 错题切换tab
             */
            const val CHANGE_WRO_TAB = "change_wro_tab"
            /**
             * 错题学科切换
             */
            const val CHANGE_WRO_DISCIPLINE = "change_wro_discipline"
            /**
             * 错题章节切换
             */
            const val CHANGE_WRO_CHAPTER = "change_wro_chapter"
            /**
             * 错题提交
             */
            const val CLICK_WRO_SUBMIT = "pad_click_wro_submit"
            /**
             * 退出错题
             */
            const val PAD_CLICK_WRO_EXIT = "pad_click_wro_exit"
            /*
            ******************** 考试成就记录
             */
            /**
             * 登记时检测学生的成就进度
             */
            const val ZONE_ACHIEVEMENT_SCAN = "zone_achievement_scan"
            /**
             * 弹出成就页数据来源
             */
            const val  ZONE_NEW_ACHIEVEMENT = "zone_new_achievement"

            /**
             * Has no doc comment, and it sits between the achievement codes and the note error
             * codes. It is an ordinary event code like the rest, and its value is its name in
             * lower case.
             */
            const val  MARK_REASON = "mark_reason"
            /*
            **********Note 笔记返回错误定义
             */
            /**
             * 图片url为空
             */
            const val ERROR_CODE_PICTURE_URL_EMPTY = "error_code_picture_url_empty"// 图片url为空
        /**
             * 文件上传出错
             */
            const val  ERROR_CODE_FILE_UPLOAD_FAILED = "error_code_file_upload_failed"  // 文件上传出错
        /**
             * 文件存储信息出错
             */
            const val  ERROR_CODE_RESOURCE_ACCESS_FAILED = "error_code_resource_access_failed"  // 文件存储信息出错



/**
             * 错题标记页点击题目答案
             */
        const val  PAD_MARK_CLICK = "pad_mark_click"
        /**
             * 错题标记页点击取消
             */
            const val PAD_CANCEL_MARK_CLICK = "pad_cancel_mark_click"
            /**
             * 错题本页点击错题
             */
            const val PAD_WRONG_BOOK_CLICK = "pad_wrong_book_click"
            /**
             * 错题本答案复盘页点击已掌握/待掌握
             */
            const val PAD_WRONG_ZONE_MASTERED_CLICK = "pad_wrong_zone_mastered_click"
            /**
             * 错题本答案复盘页点击我不会
             */
            const val PAD_WRONG_ZONE_MASTERED_UNKNOWN_CLICK = "pad_wrong_zone_mastered_unknown_click"
            /**
             * 错题本答案复盘页点击我掌握了
             */
            const val PAD_WRONG_ZONE_GOOD_CLICK = "pad_wrong_zone_good_click"
            /**
             * 错题本答案复盘页点击显示答案
             */
            const val PAD_WRONG_ZONE_SHOW_ANSWER = "pad_wrong_zone_show_answer"

            /**
             * 任务列表页任务详情点击
             */
            const val PAD_TASK_DETAILS_REPORT_CLICK = "pad_task_details_report_click"
            /**
             * 任务列表页任务详情批改报告点击
             */
            const val PAD_TASK_DETAILS_REPORT_DETAILS_CLICK = "pad_task_details_report_details_click"
            /**
             * 任务列表页任务详情订正点击
             */
            const val PAD_TASK_DETAILS_REPORT_CORRECT_CLICK = "pad_task_details_report_correct_click"
            /**
             * 任务列表页任务详情学习点击
             */
            const val PAD_TASK_DETAILS_LEARN_CLICK = "pad_task_details_learn_click"
            /**
             * 任务列表页任务详情问老师
             */
            const val PAD_TASK_DETAILS_REPORT_ASK_CLICK = "pad_task_details_report_ask_click"
            /**
             * 任务列表页任务详情一键上报
             */
            const val PAD_TASK_DETAILS_REPORT_ALL_CLICK = "pad_task_details_report_all_click"
            /**
             * 任务列表页任务详情批改报告折叠点击
             */
            const val PAD_TASK_DETAILS_REPORT_DETAILS_PACK_UP_CLICK = "pad_task_details_report_details_pack_up_click"
            /**
             * 任务列表页任务详情批改报告展开点击
             */
            const val PAD_TASK_DETAILS_REPORT_DETAILS_UNFOLD_CLICK = "pad_task_details_report_details_unfold_click"
            /**
             * 任务列表页任务详情错题本点击
             */
            const val PAD_TASK_DETAILS_REPORT_WRONG_CLICK = "pad_task_details_report_wrong_click"
            /**
             * 任务列表页任务详情错因点击
             */
            const val PAD_TASK_DETAILS_REPORT_WRONG_REASON_CLICK = "pad_task_details_report_wrong_reason_click"
            /**
             * 任务列表页任务详情错因提交
             */
            const val PAD_TASK_DETAILS_REPORT_WRONG_REASON_SUBMIT = "pad_task_details_report_wrong_reason_submit"
            /**
             * 任务列表页任务详情解析切换点击
             */
            const val PAD_TASK_DETAILS_REPORT_ITEM_SWITCH = "pad_task_details_report_item_switch"
            /**
             * 任务列表页任务详情去练习点击
             */
            const val PAD_TASK_DETAILS_START_EXERCISE_CLICK = "pad_task_details_start_exercise_click"
            /**
             * 学生做题页提交点击
             */
            const val PAD_TASK_DETAILS_SUBMIT = "pad_task_details_submit"
            /**
             * 任务列表页作业筛选入口点击
             */
            const val PAD_TASK_FILTRATE_ENTRANCE_CLICK = "pad_task_filtrate_entrance_click"
            /**
             * 任务列表页作业筛选重置点击
             */
            const val PAD_TASK_FILTRATE_RESET_CLICK = "pad_task_filtrate_reset_click"
            /**
             * 任务列表页作业筛选确认点击
             */
            const val PAD_TASK_FILTRATE_CONFIRM_CLICK = "pad_task_filtrate_confirm_click"

            /*****限时任务*****/
            const val PAD_TIME_LIMIT_TASK_BEGIN_CLICK = "pad_time_limit_task_begin_click"
            /**
             * In this time-limited task group, each value is exactly its constant name in lower
             * case. For example, PAD_TIME_LIMIT_TASK_CANCEL_CLICK gives
             * "pad_time_limit_task_cancel_click".
             */
            const val PAD_TIME_LIMIT_TASK_CANCEL_CLICK = "pad_time_limit_task_cancel_click"
            /**
             * The GOING variants are separate strings from the plain begin and cancel codes. A
             * click sent under one name is never counted under the other.
             */
            const val PAD_TIME_LIMIT_TASK_GOING_BEGIN_CLICK = "pad_time_limit_task_going_begin_click"
            /**
             * Sits with PAD_TIME_LIMIT_TASK_GOING_BEGIN_CLICK as its counterpart. The two differ
             * only in the begin or cancel segment of the value.
             */
            const val PAD_TIME_LIMIT_TASK_GOING_CANCEL_CLICK = "pad_time_limit_task_going_cancel_click"
            /**
             * Ends in "_commit", not "_click", unlike the other four codes in this group.
             */
            const val PAD_TIME_LIMIT_TASK_OWN_COMMIT = "pad_time_limit_task_own_commit"

            /*****主观题作答*****/
            const val PAD_SUBJECTIVE_ITEM_ADD_PAGE_CLICK = "pad_subjective_item_add_page_click"
            /**
             * The subjective-answer codes are listed in alphabetical order by value, from add_page
             * through undo. Inserting a new code in that order keeps the list easy to scan.
             */
            const val PAD_SUBJECTIVE_ITEM_ANSWER_CLICK = "pad_subjective_item_answer_click"
            /**
             * Kept apart from PAD_SUBJECTIVE_ITEM_TAKE_PHOTO_CLICK, which is a different string
             * further down. The two are never merged when values are compared.
             */
            const val PAD_SUBJECTIVE_ITEM_CAMERA_CLICK = "pad_subjective_item_camera_click"
            /**
             * Its value is its constant name in lower case, "pad_subjective_item_cancel_click".
             * The same holds for every code in this group.
             */
            const val PAD_SUBJECTIVE_ITEM_CANCEL_CLICK = "pad_subjective_item_cancel_click"
            /**
             * A plain const String. Renaming the value would split its data from earlier records,
             * which still carry the old string.
             */
            const val PAD_SUBJECTIVE_ITEM_COMPLETE_CLICK = "pad_subjective_item_complete_click"
            /**
             * With the pen and undo codes, this covers the drawing-tool clicks of this group. Each
             * has its own value.
             */
            const val PAD_SUBJECTIVE_ITEM_ERASER_CLICK = "pad_subjective_item_eraser_click"
            /**
             * Pairs with PAD_SUBJECTIVE_ITEM_PRE_PAGE_CLICK. The two values differ only in "next"
             * versus "pre".
             */
            const val PAD_SUBJECTIVE_ITEM_NEXT_PAGE_CLICK = "pad_subjective_item_next_page_click"
            /**
             * Its value is "pad_subjective_item_pen_click", which is its name in lower case.
             */
            const val PAD_SUBJECTIVE_ITEM_PEN_CLICK = "pad_subjective_item_pen_click"
            /**
             * The photo_ codes share the prefix "pad_subjective_item_photo_". A prefix match on
             * that string picks out the whole photo sub-group.
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_CANCEL = "pad_subjective_item_photo_cancel"
            /**
             * Part of the photo_ sub-group, with a value in the same lower-case form.
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_ENHANCE_CLICK = "pad_subjective_item_photo_enhance_click"
            /**
             * Pairs with PAD_SUBJECTIVE_ITEM_PHOTO_RIGHT_ROTATE_CLICK. The two values differ only
             * in "left" versus "right".
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_LEFT_ROTATE_CLICK = "pad_subjective_item_photo_left_rotate_click"
            /**
             * Part of the photo_ sub-group. Its value ends in "_ok_click".
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_OK_CLICK = "pad_subjective_item_photo_ok_click"
            /**
             * The right-rotate counterpart of the left-rotate code above.
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_RIGHT_ROTATE_CLICK = "pad_subjective_item_photo_right_rotate_click"
            /**
             * Like PHOTO_CANCEL and PHOTO_TAKE_AGAIN, its value has no "_click" suffix.
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_TAILOR = "pad_subjective_item_photo_tailor"
            /**
             * Its value is "pad_subjective_item_photo_take_again", with no "_click" suffix.
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_TAKE_AGAIN = "pad_subjective_item_photo_take_again"
            /**
             * The last of the photo_ sub-group in alphabetical order.
             */
            const val PAD_SUBJECTIVE_ITEM_PHOTO_WRITE_CLICK = "pad_subjective_item_photo_write_click"
            /**
             * The pre_page value sorts after photo_ and before question in this list.
             */
            const val PAD_SUBJECTIVE_ITEM_PRE_PAGE_CLICK = "pad_subjective_item_pre_page_click"
            /**
             * A prefix of the next code's value. Any match on this string must compare the whole
             * value, or it will also catch question_insert.
             */
            const val PAD_SUBJECTIVE_ITEM_QUESTION_CLICK = "pad_subjective_item_question_click"
            /**
             * Its value extends the one above with "_insert_click". It stays a separate event
             * under exact comparison.
             */
            const val PAD_SUBJECTIVE_ITEM_QUESTION_INSERT_CLICK = "pad_subjective_item_question_insert_click"
            /**
             * Its value is "pad_subjective_item_recording_click", its name in lower case.
             */
            const val PAD_SUBJECTIVE_ITEM_RECORDING_CLICK = "pad_subjective_item_recording_click"
            /**
             * Distinct from PAD_SUBJECTIVE_ITEM_CAMERA_CLICK. Each keeps its own string.
             */
            const val PAD_SUBJECTIVE_ITEM_TAKE_PHOTO_CLICK = "pad_subjective_item_take_photo_click"
            /**
             * The last entry in the alphabetical subjective group.
             */
            const val PAD_SUBJECTIVE_ITEM_UNDO_CLICK = "pad_subjective_item_undo_click"


            /**
             * 弹窗组件-弹窗出现
             */
            const val PAD_ASK_CLICK = "pad_ask_click"
            /**
             * 弹窗组件-弹窗提交点击
             */
            const val PAD_ASK_SUBMIT_CLICK = "pad_ask_submit_click"
            /**
             * 弹窗组件-已解决按钮点击
             */
            const val PAD_ASK_RESOLVED_CLICK = "pad_ask_resolved_click"
            /**
             * 弹窗组件-我的按钮点击
             */
            const val PAD_ASK_MINE_CLICK = "pad_ask_mine_click"

            /*********账号首页-个人中心 start******/
            /**
             * 个人中心-账号首页-个人中心点击
             */
            const val PAD_ZONE_ACCOUNT_CLICK = "pad_zone_account_click"
            /**
             * 个人中心-账号首页-个人中心-更多点击
             */
            const val PAD_ZONE_MORE_CLICK = "pad_zone_more_click"
            /**
             * 个人中心-更多-反馈
             */
            const val PAD_ZONE_FEEDBACK_CLICK = "pad_zone_feedback_click"
            /**
             * 个人中心-更多-自建课显示页-自建课点击
             */
            const val PAD_ZONE_VOD_CLICK = "pad_zone_VOD_class_click"
            /**
             * 个人中心-更多知识点地图点击
             */
            const val PAD_ZONE_KNOWLEDGE_MAP_CLICK = "pad_zone_knowledge_map_click"
            /**
             * 更多-护眼
             */
            const val PAD_ZONE_EYE_CARE_CLICK = "pad_zone_eye_care_click"
            /*********账号首页-个人中心 end******/


            /*******账号首页-我的作答 start***********/
            /**
             * 个人中心-个人中心我的作答tab切换
             */
            const val PAD_ZONE_TAB_CHANGE = "pad_zone_tab_change"
            /**
             * 我的作答-最近-最近上课课件点击
             */
            const val PAD_ZONE_RECENT_CLICK = "pad_zone_recently_courseware_click"
            /**
             * 我的作答-收藏点击
             */
            const val PAD_ZONE_FAVORITE_CLICK = "pad_zone_favorite_click"
            /**
             * 我的作答-收藏-学科切换点击
             */
            const val PAD_ZONE_FAVORITE_SUBJECT_CLICK = "pad_zone_favorite_subject_click"
            /**
             * 我的作答-收藏-题型切换点击
             */
            const val PAD_ZONE_FAVORITE_TYPE_CLICK = "pad_zone_favorite_type_click"
            /**
             * 我的作答-收藏-取消收藏点击
             */
            const val PAD_ZONE_FAVORITE_CANCEL_CLICK = "pad_zone_favorite_cancel_click"
            /**
             * 我的作答-收藏-修改时间
             */
            const val PAD_ZONE_TIME_CHANGE_CLICK = "pad_zone_time_change_click"
            /**
             * 我的作答-收藏-修改时间提交
             */
            const val PAD_ZONE_TIME_CHANGE_SUBMIT = "pad_zone_time_change_submit"
            /**
             * 按钮级别 （收藏入口点击）
             */
            const val PAD_ZONE_FAVORITE_VIEW = "pad_zone_favorite_view"  // 按钮级别 （收藏入口点击）

            /**
             * 个人中心-我的作答-收藏-我的练习点击
             */
            const val PAD_ZONE_FAVORITE_MY_QUESTIONS_CLICK = "pad_zone_favorite_my_questions_click"
            /*********账号首页-我的作答 end**********/

            /***********推荐试题***********/
            /**
             * 推荐试题-按钮级别 试题入口点击
             */
            const val PAD_RECOMMEND_VIEW = "pad_recommend_view"  // 推荐试题-按钮级别 试题入口点击
            /**
             * 推荐试题点赞点击
             */
            const val PAD_RECOMMEND_LIKE = "pad_recommend_like"
            /**
             * 推荐试题取消点赞点击
             */
            const val PAD_RECOMMEND_LIKE_CANCEL = "pad_recommend_like_cancel"
            /**
             * 收藏
             */
            const val PAD_RESOURCE_FAVORITE_CLICK = "pad_resource_favorite_click"
            /**
             * 我的收藏
             */
            const val PAD_RESOURCE_MY_QUESTIONS_CLICK = "pad_resource_my_questions_click"
            /**
             * 取消收藏
             */
            const val PAD_RESOURCE_FAVORITE_CANCEL_CLICK = "pad_resource_favorite_cancel_click"
        }
    }
    /**
     * A plain object, not a companion. Its two members are ordinary val properties rather than
     * const, so each read goes through the object instance. They are values for event properties,
     * not keys, and they hold Chinese labels: 正常作业 and 答题卡.
     */
    object FridayProsValue {
        /*任务中心的作业类型：正常作业*/
        val TYPE_NORMAL_EXAM = "正常作业"
        /*任务中心的作业类型：答题卡*/
        val TYPE_TASK_PAPER = "答题卡"
    }
    /**
     * Subclasses EventDefine.EventProps and keeps its keys in a companion object. Because they are
     * not const and have no JvmField, Java code reads them through getters such as
     * FridayPropsKey.Companion.getSCHOOL().
     */
    class FridayPropsKey: EventDefine.EventProps() {
        /**
         * Several keys here carry the same strings as keys in FridayEventProps: "subject",
         * "task_id", "question_degree" and "release_type". Setting a value through either class
         * writes under the same key string.
         */
        companion object {
            /**
             * The value is "school", its name in lower case.
             */
            val SCHOOL = "school"
            /**
             * The value is "system_version", kept apart from "software_version" below.
             */
            val SYSTEM_VERSION = "system_version"
            /**
             * The value is "easiclass_model", spelled exactly as written.
             */
            val SOFTWARE_VERSION = "software_version"
            /**
             * Its value is spelled "easiclass_model", exactly as shown here.
             */
            val EASICLASS_MODEL = "easiclass_model"
            /**
             * The name has an underscore, but the value "classroom" does not.
             */
            val CLASS_ROOM = "classroom"
            /**
             * The value is "stage".
             */
            val STAGE = "stage"
            /**
             * The value is "user_type".
             */
            val USER_TYPE = "user_type"
            /**
             * The backslash escapes the dollar sign, so the stored string is the literal
             * $province. Without the backslash, Kotlin would read $province as a string template
             * naming a variable, and that does not compile here.
             */
            val PROVINCE = "\$province"
            /**
             * Escaped the same way as PROVINCE. The stored key is the literal $city.
             */
            val CITY = "\$city"
            /**
             * Escaped the same way. The stored key is the literal $county.
             */
            val COUNTY = "\$county"
            /**
             * The string is "band_care", not "bind_care". Any code that matches this key by string
             * must use "band_care".
             */
            val BIND_CARE = "band_care"
            /**
             * The value is "achievement_type".
             */
            val ACHIEVEMENT_TYPE = "achievement_type"
            /**
             * Same string as FridayEventProps.TASK_ID, so both name one key.
             */
            val TASK_ID = "task_id"
            /**
             * Same string as FridayEventProps.RELEASE_TYPE.
             */
            val RELEASE_TYPE = "release_type"
            /**
             * Same string as FridayEventProps.QUESTION_DEGREE.
             */
            val QUESTION_DEGREE = "question_degree"
            /**
             * Same string as FridayEventProps.SUBJECT.
             */
            val SUBJECT = "subject"
            /**
             * The value is "knowledge_poin", the same stem that begins the KNOWLEDGE_POIN_* event
             * code values.
             */
            val KNOWLEDGE_POINT = "knowledge_poin"
            /**
             * Shares the "knowledge_" stem with the key above, but is a separate key.
             */
            val KNOWLEDGE_DURATION = "knowledge_duration"
            /**
             * The value is "student_id".
             */
            val STUDENT_ID = "student_id"
            /**
             * Declared var, so any code can reassign it at runtime. Every later read, anywhere,
             * then gets the new string, unlike the val keys around it.
             */
            var REVIEW_DURATION = "review_duration"
            /**
             * Also var, like REVIEW_DURATION, so its key string can be changed at runtime. Its
             * starting value is "num_wro".
             */
            var NUM_WRO = "num_wro"
            /**
             * The value is "work_type", the last key in this class.
             */
            val WORK_TYPE = "work_type" // 作业类型
        }
    }
    /**
     * A second subclass of EventDefine.EventProps with its keys in a companion object. Like
     * FridayPropsKey, its keys are non-const vals that Java reads through Companion getters.
     */
    class FridayEventProps: EventDefine.EventProps() {
        /**
         * Four keys repeat strings from FridayPropsKey: SUBJECT, TASK_ID, QUESTION_DEGREE and
         * RELEASE_TYPE.
         */
        companion object {
            val TAB_ENTRY = "tab_entry" // 考试报告tab名称
            /**
             * Its value shares the "stu_select_" prefix with STU_SELECT_CONDITION, but the two are
             * separate keys.
             */
            val STU_SELECT_ENTRY = "stu_select_entry"
            /**
             * The value is "stu_select_condition".
             */
            val STU_SELECT_CONDITION = "stu_select_condition"
            /**
             * Same string, "subject", as FridayPropsKey.SUBJECT.
             */
            val SUBJECT = "subject"
            /**
             * The value is "paper_time".
             */
            val PAPER_TIME = "paper_time"
            /**
             * Same string, "task_id", as FridayPropsKey.TASK_ID.
             */
            val TASK_ID = "task_id"
            /**
             * The value is "chapter".
             */
            val CHAPTER = "chapter"
            /**
             * Same string as FridayPropsKey.QUESTION_DEGREE.
             */
            val QUESTION_DEGREE = "question_degree"
            /**
             * The value is "question_type", separate from "question_id" below.
             */
            val QUESTION_TYPE = "question_type"
            /**
             * Same string as FridayPropsKey.RELEASE_TYPE.
             */
            val RELEASE_TYPE = "release_type"
            /**
             * The value is "resource_type".
             */
            val RESOURCE_TYPE = "resource_type"
            /**
             * The value starts with a capital "AI_". Exact-string matching must keep that case.
             */
            val AI_EXPLAINING_EXERCISES_DURATION = "AI_explaining_exercises_duration"
            /**
             * The value is "wro_tab_entry", separate from the plain "tab_entry" key above.
             */
            val WRO_TAB_ENTRY = "wro_tab_entry"
            /**
             * The value is "wro_submit_entry".
             */
            val WRO_SUBMIT_ENTRY = "wro_submit_entry"
            /**
             * The value is "error_url".
             */
            val ERROR_URL = "error_url"
            /**
             * The value is "error_msg".
             */
            val ERROR_MSG = "error_msg"
            /**
             * The value is "judge".
             */
            val JUDGE = "judge"
            /**
             * The value is "textbook".
             */
            val TEXTBOOK = "textbook"
            /**
             * The value is "question_id".
             */
            val QUESTION_ID = "question_id"
            /**
             * The value is "wrong_reason", the last key in this class.
             */
            val WRONG_REASON = "wrong_reason"
        }
    }
    /**
     * The outer class's companion, so Kotlin callers write FridayConstants.DEFAULT_OPTION without
     * creating an instance.
     */
    companion object{
        /**
         * Holds the Chinese label 全部. It is a plain val, so Java reads it through
         * FridayConstants.Companion.getDEFAULT_OPTION().
         */
        val DEFAULT_OPTION = "全部"
    }
}
