/*
 * Copies the "token" string extra from the intent of a DoHomeworkEModelActivity into its token
 * field when ARouter injects the activity. It first looks up ARouter's serialization service and
 * keeps it in a field.
 */
package com.lantara.xizhi_homework.business.dohomework.exercisemodel;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DoHomeworkEModelActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DoHomeworkEModelActivity substitute = (DoHomeworkEModelActivity)target;
    substitute.token = substitute.getIntent().getStringExtra("token");
  }
}
