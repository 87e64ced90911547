/*
 * Fills DoHomeworkHModelActivity's token field from the launching intent when ARouter injection is
 * requested for that activity, after first looking up ARouter's SerializationService.
 */
package com.lantara.xizhi_homework.business.dohomework.homeworkmodel;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DoHomeworkHModelActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DoHomeworkHModelActivity substitute = (DoHomeworkHModelActivity)target;
    // getStringExtra returns null when the intent carries no "token" extra, so the field is then
    // null rather than injection failing.
    substitute.token = substitute.getIntent().getStringExtra("token");
  }
}
