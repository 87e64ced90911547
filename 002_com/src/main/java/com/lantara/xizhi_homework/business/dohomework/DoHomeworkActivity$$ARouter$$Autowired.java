/*
 * Fills DoHomeworkActivity's token field from the launching intent's "token" string extra when
 * ARouter injects it; the activity calls inject before super.onCreate, so the value is set early.
 */
package com.lantara.xizhi_homework.business.dohomework;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DoHomeworkActivity$$ARouter$$Autowired implements ISyringe{
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DoHomeworkActivity substitute = (DoHomeworkActivity)target;
    substitute.token = substitute.getIntent().getStringExtra("token");
  }
}
