package com.renvivex.eclass.client;

import android.app.Application;

import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.eclass.client.display.ContextStarter;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.logic.AdminLogic;
import com.renvivex.eclass.client.logic.CompetitionLogic;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.CourseWareLogic;
import com.renvivex.eclass.client.logic.ExperimentDataLogic;
import com.renvivex.eclass.client.logic.GroupCooperationLogic;
import com.renvivex.eclass.client.logic.GroupLogic;
import com.renvivex.eclass.client.logic.HeartBeatLogic;
import com.renvivex.eclass.client.logic.HomeworkShowLogic;
import com.renvivex.eclass.client.logic.MirrorLogic;
import com.renvivex.eclass.client.logic.LockScreenLogic;
import com.renvivex.eclass.client.logic.QuizLogic;
import com.renvivex.eclass.client.logic.QuizScoreLogic;
import com.renvivex.eclass.client.logic.RemoteControlLogic;
import com.renvivex.eclass.client.logic.RemoteScreenshotLogic;
import com.renvivex.eclass.client.logic.ScreenBroadcastLogic;
import com.renvivex.eclass.client.logic.StudentMutualScoreLogic;
import com.renvivex.eclass.client.logic.StudentVoteLogic;
import com.renvivex.eclass.client.logic.TakePhotoLogic;
import com.renvivex.eclass.client.logic.TestLogic;
import com.renvivex.eclass.client.logic.TopLockScreenLogic;
import com.renvivex.eclass.client.logic.UpgradeLogic;
import com.renvivex.eclass.client.logic.ExamLogic;
import com.renvivex.eclass.client.logic.ViewPointLogic;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the classroom client inside the app: the module root and the logics on the action bus.
 */
public class EClassApplication {

    private static final List<Class<? extends BaseLogic>> LOGICS = Arrays.asList(
            ConnectLogic.class, HeartBeatLogic.class, RemoteControlLogic.class, LockScreenLogic.class,
            TopLockScreenLogic.class, ExperimentDataLogic.class, TestLogic.class, UpgradeLogic.class,
            QuizLogic.class, QuizScoreLogic.class, StudentVoteLogic.class,
            ViewPointLogic.class, ScreenBroadcastLogic.class, AdminLogic.class, CompetitionLogic.class,
            HomeworkShowLogic.class, MirrorLogic.class, GroupLogic.class, GroupCooperationLogic.class,
            CourseWareLogic.class, TakePhotoLogic.class, RemoteScreenshotLogic.class, ExamLogic.class,
            StudentMutualScoreLogic.class);

    public static synchronized void init(Application application) {
        boolean started = EClassModule.getInstance() != null;
        EClassModule.init(application);
        if (started) {
            return;
        }
        CoreManager coreManager = CoreManager.getInstance();
        for (Class<? extends BaseLogic> logic : LOGICS) {
            coreManager.registerLogic(logic);
        }
        coreManager.init();
        DisplayContextHelper.getInstance().setContextStarter(new ContextStarter());
    }
}
