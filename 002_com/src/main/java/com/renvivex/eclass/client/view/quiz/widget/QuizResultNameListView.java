/*
 * Lists names under a DividerTitleView heading, and an inner BaseAdapter builds each row from
 * parallel name and id lists. Row styling depends on two flags set before showNames. largeText
 * picks the row text size and hides the title divider. isRaceQuestion switches between crowning
 * row 0 and coloring by the current user's id, or coloring row 0 when highlight is set. The
 * current user's id is read once, when the view is constructed.
 */
package com.renvivex.eclass.client.view.quiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;

import java.util.List;

public class QuizResultNameListView extends LinearLayout {

    private DividerTitleView titleView;
    private ListView nameList;
    /**
     * Read by getView only when a row is first inflated, so set it before showNames for it to
     * reach every row.
     */
    private boolean largeText;
    private boolean isRaceQuestion = false;//是否为抢答类型
    /**
     * Captured at construction; a later change of user is not picked up by this view.
     */
    private String currentUserId = UserHelper.getInstance().getId(); //当前用户的ID
    private Context context;

    public QuizResultNameListView(Context context) {
        this(context, null);
    }

    public QuizResultNameListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuizResultNameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        // Assigned after initView; the adapter's getView reads this field and only runs after
        // construction.
        this.context = context;
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.quiz_result_name_list_layout, this);
        titleView = (DividerTitleView) findViewById(R.id.quiz_result_user_list_title_view);
        nameList = (ListView) findViewById(R.id.quiz_result_user_name_list);
    }

    /**
     * A new adapter is set on each call, so flags changed since the last call apply to every row.
     * The adapter holds both lists as given. In race mode idList needs an entry for every name.
     */
    public void showNames(String listTitle, List<String> nameList, List<String> idList, boolean highlight) {
        titleView.setText(listTitle);
        this.nameList.setAdapter(new UserNameAdapter(nameList, idList, highlight));
    }

    public void setLargeText(boolean isLargeText) {
        this.largeText = isLargeText;
        titleView.setShowDivider(!isLargeText);
    }

    /**
     * 设置是否为抢答类型
     */
    public void setIsRaceQuestion(boolean isRace) {
        this.isRaceQuestion = isRace;
    }

    private class UserNameAdapter extends BaseAdapter {

        private List<String> names;
        private List<String> ids;
        private boolean mHighlight = false;

        UserNameAdapter(List<String> nameList, List<String> idList, boolean highlight) {
            names = nameList;
            ids = idList;
            mHighlight = highlight;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder pattern: the TextView lookup, gravity and text size are set only when a row is
         * inflated. Recycled rows keep the size chosen at their inflation, while text, crown and
         * color are reset on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_studentname_layout, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name_view);
                holder.nameText.setGravity(Gravity.CENTER);
                holder.nameText.setIncludeFontPadding(false);
                float textSize = getResources().getDimension(largeText
                        ? R.dimen.quiz_result_name_list_item_text_big_size
                        : R.dimen.quiz_result_name_list_item_text_size);
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(names.get(position));
            // The crown is looked up on every bind rather than kept in the holder, and shows only
            // on row 0 of a race question.
            if (position == 0 && isRaceQuestion) {
                convertView.findViewById(R.id.crown_view).setVisibility(VISIBLE);
            } else {
                convertView.findViewById(R.id.crown_view).setVisibility(GONE);
            }

            //如果是抢答,自己变色
            if (isRaceQuestion) {
                holder.nameText.setTextColor(getResources().getColor(ids.get(position).equals(currentUserId) ?
                        R.color.primary : R.color.textPrimary));
            } else {
                holder.nameText.setTextColor(getResources().getColor(mHighlight && position == 0
                        ? R.color.primary : R.color.textPrimary));
            }
            return convertView;
        }
    }

    public static final class ViewHolder {
        public TextView nameText;
    }
}
