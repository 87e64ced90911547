/*
 * Pager adapter that builds one page per material and picks the view from the material's resource
 * type. Types map to a picture, video, audio or web view, and every other type, supported or not,
 * falls to an office-file viewer. Pages are created and added in instantiateItem and removed in
 * destroyItem. setPrimaryItem records the page now in front so callers can reach it through
 * getCurrentView.
 */
package com.renvivex.eclass.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.eclass.client.model.message.quiz.MaterialInfo;
import com.renvivex.eclass.client.view.photo.PictureShowView;
import com.renvivex.eclass.client.view.resource.AudioPlayView;
import com.renvivex.eclass.client.view.resource.video.VideoPlayView;
import com.renvivex.eclass.client.view.web.ProgressWebView;
import com.renvivex.eclass.studentzone.widget.resource.office.OfficeFileView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资料详情页的viewPager适配器
 */

public class MaterialDetialPagerAdapter extends PagerAdapter {

    private List<View> views;

    private Context context;

    /**
     * The page count equals this list's size, and pager positions index it directly.
     */
    private List<MaterialInfo> materials;

    /**
     * The view last made primary by the pager; null until the first setPrimaryItem call.
     */
    private View currentView;

    private final int audioType = 5;

    /**
     * Types outside this list become 0 in getSupportedType and reach the switch's default branch.
     */
    private ArrayList<Integer> supportedTypes =
            new ArrayList<Integer>(Arrays.asList(1,
                    2, audioType, 6,
                    3, 7, 8,
                    11));


    public MaterialDetialPagerAdapter(Context context, List<MaterialInfo> materials) {
        this.context = context;
        this.views = new ArrayList<View>();
        this.materials = materials;
    }

    @Override
    public int getCount() {
        return materials.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView;

        // Type 2 gives a picture, 1 a video, 5 audio, and 6 or 11 a web view. 3, 7, 8 and 0 (any
        // unsupported type) fall to the office-file viewer.
        switch (getSupportedType(position)) {
            case 2:
                PictureShowView picView = new PictureShowView(context, null);
                picView.loadPicture(materials.get(position).getLink());
                itemView = picView;
                break;
            case 1:
                VideoPlayView videoView = new VideoPlayView(context, null);
                videoView.setResourcePath(materials.get(position).getLink());
                itemView = videoView;
                break;
            case audioType:
                AudioPlayView audioView = new AudioPlayView(context, null);
                audioView.setAudioFileUrl(materials.get(position).getLink());
                // When the play listener fires, it calls setFinished on this same view.
                audioView.setPlayListener(() -> stopAudio(audioView));
                itemView = audioView;
                break;
            case 6:
            case 11:
                ProgressWebView webView = new ProgressWebView(context, null);
                webView.loadUrl(materials.get(position).getLink());
                itemView = webView;
                break;
            default:
                OfficeFileView fileView = new OfficeFileView(context, null);
                fileView.hideHeader();
                // Loads the file by link and name with the header hidden; the remaining arguments
                // are null or false.
                fileView.loadFile(materials.get(position).getLink(), materials.get(position).getName(), null, null, null, false);
                itemView = fileView;
        }

        // The view must be added here, and it must be the returned object, because
        // isViewFromObject matches by identity.
        container.addView(itemView);

        return itemView;
    }

    private static void stopAudio(AudioPlayView view) {
        view.setFinished();
    }

    /**
     * Get the resource type of the material at the position
     *
     * @return the resource type if supported, otherwise 0
     */
    private int getSupportedType(int position) {
        // For example, a material of type 9 is not in the list, so 0 is returned.
        if (supportedTypes.contains(materials.get(position).getResourceType())) {
            return materials.get(position).getResourceType();
        } else {
            return 0;
        }
    }

    /**
     * Starts at -1 so the first setPrimaryItem call always records a view.
     */
    private int currentPosition = -1;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Repeated calls for the same position return early, so currentView changes only when the
        // page changes.
        if (currentPosition == position) return;

        currentView = (View) object;

        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }

    public View getCurrentView() {
        return currentView;
    }
}
