/*
 * Fills ImageViewPreViewActivity's filePath field from the "filePath" string extra of its intent
 * when ARouter's inject is called on that activity.
 */
package com.lantara.xizhi_photochoose.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ImageViewPreViewActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ImageViewPreViewActivity substitute = (ImageViewPreViewActivity)target;
        // A missing extra leaves filePath null, which the activity checks afterwards.
        substitute.filePath = substitute.getIntent().getStringExtra("filePath");
    }
}
