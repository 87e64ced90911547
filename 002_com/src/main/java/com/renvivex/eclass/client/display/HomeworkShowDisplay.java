/*
 * Shows one student's homework pictures in a paging gallery, with previous/next buttons and a page
 * indicator. handleIntent reads the serialized picture list under "picture_info", passes it to the
 * container view, preselects the first entry's id and builds the gallery. Callbacks from the
 * container view change the shared fields remarkMode or currentId, and each change calls
 * refreshGallery. refreshGallery turns the matching entry's pictures into full URLs and reopens
 * the gallery at currentIndex. updateIndicator is also the gallery's page listener, so swipes keep
 * currentIndex and the buttons in step. createView must run before handleIntent, because
 * handleIntent uses containerView.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.HomeworkShowLogic;
import com.renvivex.eclass.client.model.message.homeworkshow.HomeworkShowPictureInfo;
import com.renvivex.eclass.client.model.message.homeworkshow.HomeworkShowPictures;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.view.HomeworkShowContainerView;
import com.renvivex.eclass.client.view.PagerGalleryView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkShowDisplay extends BaseInteractModuleDisplay {

    private View rootView;
    private HomeworkShowContainerView containerView;
    private PagerGalleryView galleryView;
    private ImageView prevButton;
    private ImageView nextButton;
    private TextView pageIndicator;

    /**
     * Set only by handleIntent. While it is null or empty, refreshGallery does nothing.
     */
    private List<HomeworkShowPictureInfo> pictureInfos;
    private String currentId;
    private boolean remarkMode;
    /**
     * Page to reopen when the gallery is rebuilt. It is reset to 0 on a student change but kept
     * when switching remark mode, so toggling stays on the same picture.
     */
    private int currentIndex;

    @Override
    public View createView() {
        // release removes this same action.
        registerActions(this::onFinishAction, HomeworkShowLogic.ACTION_FINISH);
        remarkMode = true; // 老师默认选中点评视图
        // Must run before the return: initViews() is what inflates rootView, so returning earlier
        // would hand back null.
        initViews();
        return rootView;
    }

    private void onFinishAction(Action action, Object[] objects) {
        if (action.equals(HomeworkShowLogic.ACTION_FINISH)) {
            finish();
        }
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.layout_homework_show, null);
        containerView = (HomeworkShowContainerView) rootView.findViewById(R.id.homework_show_container_view);
        // Both callbacks end in refreshGallery: one switches between remark and task pictures, the
        // other switches student.
        containerView.setOnRemarkStateChangedListener(this::setRemarkMode);
        containerView.setOnStudentSelectedListener(this::selectStudent);
        ImageView toggle = (ImageView) rootView.findViewById(R.id.imageViewToggle);
        toggle.setOnClickListener(v -> onToggleClick(toggle, v));
        prevButton = (ImageView) rootView.findViewById(R.id.ivPagerPre);
        nextButton = (ImageView) rootView.findViewById(R.id.ivPagerNext);
        pageIndicator = (TextView) rootView.findViewById(R.id.tvPagerIndicator);
        galleryView = (PagerGalleryView) rootView.findViewById(R.id.pagerGalleryView);
        galleryView.setDefaultScale(1.0f);
        // Swiping reports the new position here, which stores it in currentIndex.
        galleryView.setListener(this::updateIndicator);
        prevButton.setOnClickListener(this::onPrevClick);
        nextButton.setOnClickListener(this::onNextClick);
    }

    private void setRemarkMode(boolean state) {
        remarkMode = state;
        refreshGallery();
    }

    private void selectStudent(String id) {
        currentId = id;
        // A new student opens on the first picture rather than on the previous student's page
        // index.
        currentIndex = 0;
        refreshGallery();
    }

    private void onToggleClick(ImageView toggle, View v) {
        // The toggle stays disabled until the container's callback reports the new state, so
        // repeated taps cannot start another toggle meanwhile.
        toggle.setEnabled(false);
        containerView.toggle(isExpand -> updateToggleIcon(toggle, isExpand));
    }

    private static void updateToggleIcon(ImageView toggleView, boolean isExpand) {
        toggleView.setEnabled(true);
        toggleView.setImageResource(isExpand
                ? R.drawable.ic_homework_show_toggle_collapse
                : R.drawable.ic_homework_show_toggle_expand);
    }

    private void onPrevClick(View v) {
        final int index = galleryView.getCurrentItem();
        // Already on the first page: nothing happens.
        if (index > 0) {
            galleryView.setCurrentItem(index - 1);
        }
    }

    private void onNextClick(View v) {
        final int index = galleryView.getCurrentItem();
        final PagerAdapter adapter = galleryView.getAdapter();
        // With no adapter the bound is -1, and since index is never negative, no move happens.
        if (index <= (adapter == null ? -1 : adapter.getCount())) {
            galleryView.setCurrentItem(index + 1);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // Unchecked cast: the extra must be a serialized List of HomeworkShowPictureInfo.
            pictureInfos = (List<HomeworkShowPictureInfo>) intent.getSerializableExtra("picture_info");
            if (pictureInfos != null) {
                containerView.setData(pictureInfos);
                // An empty list leaves currentId as it was.
                if (pictureInfos.size() > 0) {
                    currentId = pictureInfos.get(0).getId();
                }
            }
            // Runs even when the extra is missing; in that case refreshGallery returns at once.
            refreshGallery();
        }
    }

    private void refreshGallery() {
        if (pictureInfos != null && pictureInfos.size() > 0) {
            List<HomeworkShowPictures> pictures = null;
            // There is no break, so if ids repeat, the last match wins. getId() must be non-null
            // because equals is called on it.
            for (HomeworkShowPictureInfo pictureInfo : pictureInfos) {
                if (pictureInfo.getId().equals(currentId)) {
                    pictures = pictureInfo.getPictures();
                }
            }
            // No entry matches currentId (for example, it is still null): the gallery keeps its
            // previous content.
            if (pictures == null) {
                return;
            }
            List<String> list = new ArrayList<>();
            for (HomeworkShowPictures picture : pictures) {
                // One URL per picture, in getPictures order. remarkMode picks the remark picture;
                // otherwise the task picture is used.
                if (remarkMode) {
                    list.add(toFullUrl(picture.getRemarkPictureUrl()));
                } else {
                    list.add(toFullUrl(picture.getTaskPictureUrl()));
                }
            }
            galleryView.setData(list);
            galleryView.setLoadFullSize(false);
            // Restores the remembered page. updateIndicator is then called directly so the buttons
            // and text match the new count.
            galleryView.setCurrentItem(currentIndex);
            updateIndicator(currentIndex);
        }
    }

    /**
     * 更新页面索引提示
     *
     * @param position 当前展示图片所在序列
     */
    private void updateIndicator(int position) {
        // Stored so a later refresh reopens on this page.
        currentIndex = position;
        PagerAdapter adapter = galleryView.getAdapter();
        final int count = adapter == null ? 0 : adapter.getCount();
        // With 0 or 1 pages, navigation has no use, so the buttons and the text are hidden.
        if (count <= 1) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            // Example: count 3, position 0 gives prev disabled, next enabled and format arguments
            // 1 and 3; position 2 gives next disabled and arguments 3 and 3.
            prevButton.setEnabled(position > 0);
            nextButton.setEnabled(position < count - 1);
            pageIndicator.setText(context.getString(R.string.student_vote_page_indicator, position + 1, count));
        }
    }

    /**
     * 转化成完整的地址
     *
     * @param url 原始地址
     * @return URL地址
     */
    private String toFullUrl(String url) {
        // url must be non-null. Absolute addresses are returned unchanged.
        if (url.startsWith("http") || url.startsWith("https")) {
            return url;
        }
        return "http://" + CommandClient.getInstance().getServerAddress() + ":" + url;
    }

    @Override
    public void release() {
        removeActions(HomeworkShowLogic.ACTION_FINISH);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getType() {
        return 4;
    }

}
