/*
 * Drives the course map screen. loadData builds a type 1 request with an empty entity and passes
 * it to MapModel, which calls back here. A progress dialog shows while the request runs. On
 * completion, any stored map is wrapped in CQTCourseMapData and sent to the view. Both completion
 * and error end by starting the view's countdown. Without a network, only a toast is shown.
 */
package com.lantara.xizhi_course.business.coursemap;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_course.base.CourseCommonPresenter;
import com.lantara.xizhi_course.dto.data.CQTCourseMapData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeachEntity;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lantara.xizhi_homework.utils.NetworkUtil;

public class MapPresenter<V extends IMapView> extends CourseCommonPresenter<V> {
    private MapModel mapModel;

    @Override
    protected void init() {
        super.init();
        mapModel = new MapModel(this);
    }

    public String getActivity_code(){
        return mapModel.getCurrentActivityCode();
    }

    /**
     * Replaces the hash that MapModel puts on its next request.
     */
    public  void setNextHash(String hash){
        mapModel.setNextHash(hash);
    }

    public void loadData(){
        CourseQuestionTeach courseQuestionTeach = new CourseQuestionTeach();
        courseQuestionTeach.setType(1);
        CourseQuestionTeachEntity entityA = new CourseQuestionTeachEntity();
        courseQuestionTeach.setData(entityA);
        courseQuestionTeach(courseQuestionTeach);
    }

    private void courseQuestionTeach(CourseQuestionTeach courseQuestionTeach) {
        // 判断View是否已绑定
        if (mViewRef.get() != null) {
            // The view must itself be a Context, such as an Activity, for this network check to
            // work.
            if (NetworkUtil.isNetworkConnected((android.content.Context) mViewRef.get())) {
                mapModel.courseQuestionTeach(new BaseModel.OnModelListener<NullData>() {
                    @Override
                    public void onStart() {
                        mViewRef.get().showProDialog();
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        if (null != errorData)
                            mViewRef.get().showToast(errorData.getMsg());
                        mViewRef.get().closeProDialog();
                        mViewRef.get().startCountDown();
                    }

                    @Override
                    public void onLogin(ErrorData errorData) {
                        // A login failure is handled the same way as any other error.
                        onError(errorData);
                    }

                    @Override
                    public void onCompleted() {
                        mViewRef.get().closeProDialog();
                        // The model keeps the last map it received, so a reply without course_map
                        // shows the earlier map again.
                        if(null != mapModel.getCqtCourseMapBean()){
                            CQTCourseMapData cqtCourseMapData = new CQTCourseMapData();
                            cqtCourseMapData.setCqtCourseMapBean(mapModel.getCqtCourseMapBean());
                            mViewRef.get().updateChooseFlView(cqtCourseMapData);
                        }
                        mViewRef.get().startCountDown();
                    }

                    @Override
                    public void onNext(NullData songListData) {
                    }

                }, courseQuestionTeach);
            }else{
                mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }

}
