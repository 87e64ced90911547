/*
 * Copies the launching Intent's extras into the activity's fields when ARouter injects it: the
 * string extra "homeworkId" and the serializable extra "questionHistoryList", which is cast to an
 * ArrayList of strings. This must run before either field is read.
 */
package com.lantara.xizhi_homework.business.dohomework.wrongquestionmodel;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class WroQueModelActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        WroQueModelActivity substitute = (WroQueModelActivity)target;
        substitute.homeworkId = substitute.getIntent().getStringExtra("homeworkId");
        substitute.questionHistoryList = (ArrayList<String>) substitute.getIntent().getSerializableExtra("questionHistoryList");
    }
}
