/*
 * Defines the view contract for the course map screen: show new map data and start the countdown.
 */
package com.lantara.xizhi_course.business.coursemap;

import com.lantara.xizhi_course.base.IBaseView;
import com.lantara.xizhi_course.dto.data.CQTCourseMapData;

public interface IMapView extends IBaseView {
    void updateChooseFlView(CQTCourseMapData mapData);
    void startCountDown();
}
