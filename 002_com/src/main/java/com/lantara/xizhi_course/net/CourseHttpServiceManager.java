package com.lantara.xizhi_course.net;

import com.lantara.xizhi_course.business.constants.CourseType;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQQaHistoryData;
import com.lantara.xizhi_course.dto.bean.CourseTeachActivityBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.data.courselist.CourseListPageData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.dto.request.CourseTeachActivity;
import com.lorvora.xizhi_net.HttpServiceFactory;
import com.lorvora.xizhi_net.dto.NullData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The course module's REST calls (ICourseService), run on the IO scheduler and answered on the main
 * thread. The teach, activity and suspend calls go to the homework course's endpoints for the type
 * "normal" and to the question course's for "question".
 */
public class CourseHttpServiceManager {
    private static CourseHttpServiceManager instance;
    private final ICourseService service = HttpServiceFactory.createRetrofitService(ICourseService.class);

    public static synchronized CourseHttpServiceManager getInstance() {
        if (instance == null) {
            instance = new CourseHttpServiceManager();
        }
        return instance;
    }

    private static boolean isQuestion(String type) {
        return CourseType.TYPE_QUESTION.equals(type);
    }

    @SuppressWarnings("unchecked")
    private static <T> void subscribe(Observable<?> observable, Observer<T> observer) {
        ((Observable<T>) observable).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void courseList(Observer<ResultData<CourseListPageData>> observer, int type, int page) {
        subscribe(service.courseList(type, page), observer);
    }

    public void courseQuestionHistories(Observer<ResultData<ResultBean<CourseQuestionTeachData>>> observer, String questionHistoryId,
                                        String homeworkCourseHistoryId, int index, int courseIndex) {
        subscribe(service.courseQuestionHistories(questionHistoryId, homeworkCourseHistoryId, index, courseIndex), observer);
    }

    public void courseQuestionHistoriesQaById(Observer<ResultData<CQQaHistoryData>> observer, String questionHistoryId, String nodeId) {
        subscribe(service.courseQuestionHistoriesQaById(questionHistoryId, nodeId), observer);
    }

    public void createCourseByCourseId(String courseId, Observer<ResultData<ResultBean<NullData>>> observer) {
        subscribe(service.createCourseByCourseId(courseId), observer);
    }

    public void createCourseByQuestionId(String questionId, Observer<ResultData<ResultBean<NullData>>> observer) {
        subscribe(service.createCourseByQuestionId(questionId), observer);
    }

    public void recoverCourse(String courseId, Observer<ResultData<Object>> observer) {
        subscribe(service.recoverCourse(courseId), observer);
    }

    public void homeworkCourseHistoryIdReport(Observer<ResultData<ResultBean<CourseQuestionTeachData>>> observer, String historyId, int index) {
        subscribe(service.homeworkCourseHistoryIdReport(historyId, index), observer);
    }

    public void courseQuestionTeach(Observer<ResultData<ResultBean<CourseQuestionTeachData>>> observer, CourseQuestionTeach teach) {
        courseQuestionTeach(observer, teach, CourseType.TYPE_NORMAL);
    }

    public void courseQuestionTeach(Observer<ResultData<ResultBean<CourseQuestionTeachData>>> observer, CourseQuestionTeach teach, String type) {
        subscribe(isQuestion(type) ? service.questionCourseQuestionTeach(teach) : service.homeworkCourseQuestionTeach(teach), observer);
    }

    public void courseTeachActivity(Observer<ResultData<CourseTeachActivityBean>> observer, CourseTeachActivity activity, String type) {
        subscribe(isQuestion(type) ? service.questionCourseActivity(activity) : service.homeworkCourseTeachActivity(activity), observer);
    }

    public void courseSuspend(Observer<ResultData<NullData>> observer, int endStatus, String type) {
        subscribe(isQuestion(type) ? service.questionCourseSuspend(endStatus) : service.homeworkCourseSuspend(endStatus), observer);
    }
}
