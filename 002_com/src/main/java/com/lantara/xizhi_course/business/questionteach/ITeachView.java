/*
 * Declares an empty view type that extends IBaseView and adds no methods of its own.
 */
package com.lantara.xizhi_course.business.questionteach;

import com.lantara.xizhi_course.base.IBaseView;

public interface ITeachView extends IBaseView {
}
