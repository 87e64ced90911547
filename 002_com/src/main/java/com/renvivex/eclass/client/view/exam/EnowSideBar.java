/*
 * Sidebar layout that stays empty until bind is called, then inflates its content into itself,
 * shows an optional message title and lists the given materials in a two-column grid. The
 * constructors only pass arguments to the superclass, so every view lookup and adapter setup
 * happens in initViews, which relies on the fields that bind sets first.
 */
package com.renvivex.eclass.client.view.exam;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.adapter.ResourcesAdapter;
import com.renvivex.eclass.client.model.message.quiz.MaterialInfo;

import java.util.HashMap;
import java.util.List;

public class EnowSideBar extends RelativeLayout {
    private static final int RESOURCE_SPAN_COUNT = 2;

    private Context context;
    private RecyclerView recyclerView;
    private TextView titleView;
    private LinearLayout messageLayout;
    private List<MaterialInfo> materials;
    private String resourceRoot;
    private String messageText;
    private String subtitle;

    public EnowSideBar(Context context) {
        super(context);
    }

    public EnowSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnowSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The fields are stored before initViews because it reads messageText, context, resourceRoot
     * and materials.
     */
    public void bind(Context context, List<MaterialInfo> materials, String resourceRoot, String subtitle,String messageText) {
        this.subtitle =subtitle;
        this.messageText = messageText;
        this.context = context;
        this.resourceRoot = resourceRoot;
        // Inflating with this as the root attaches the layout to the sidebar and returns the
        // sidebar, so the findViewById calls in initViews search inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.enow_webview_sidebar_layout_client, this);
        this.materials = materials;
        initViews(rootView);
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.task_message_tv);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.task_message_ll);
        // A null or empty message hides both the message container and the title; otherwise the
        // text goes into the title.
        if (messageText == null ||messageText.equals("")) {
            messageLayout.setVisibility(GONE);
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(messageText);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.course_ware_rv);
        // The spacing decoration gets the same span count as the grid, so its spacing matches the
        // two columns.
        recyclerView.addItemDecoration(new ResourcesAdapter.SpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.resource_item_space), RESOURCE_SPAN_COUNT));
        recyclerView.setLayoutManager(new GridLayoutManager(context, RESOURCE_SPAN_COUNT));
        recyclerView.setAdapter(new ResourcesAdapter(context, resourceRoot, materials, new HashMap<>()));
        // Turns off the overscroll effect at the ends of the list.
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
