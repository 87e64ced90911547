/*
 * Lists numbered questions, keeps one question as current, and stores each question's answer as a
 * string keyed by position. setQuestionCount builds the adapter and sizes an uncancelable
 * single-choice controller. Index lists become strings through setAnswers' option labels, and
 * getAnswerIndexes turns them back. The save methods write the current position's entry and
 * refresh the list. getView then binds the selection and a shortened answer onto each row. Both
 * onClick and moveToNext change the current position. setQuestionCount must come before the save
 * methods and moveToNext, which use the adapter.
 */
package com.renvivex.eclass.client.view.quiz.choice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renvivex.eclass.client.controller.selector.BaseSelectorController;
import com.renvivex.eclass.client.controller.selector.UnCancelableSingleSelectorController;
import com.renvivex.eclass.client.utils.QuizUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionListView extends ListView implements View.OnClickListener {

    private BaseAdapter adapter;
    /**
     * Stays -1 until the first bind of row 0; writes treat a negative value as 0, but removals use
     * the raw value and so remove nothing at -1.
     */
    private int currentPosition = -1;
    private Map<Integer, String> results = new HashMap<Integer, String>();
    private BaseSelectorController selector = new UnCancelableSingleSelectorController();
    /**
     * Makes sure the first bind of row 0 auto-selects it only once.
     */
    private boolean defaultSelected = false;
    private String[] answers;

    public QuestionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuestionListView(Context context) {
        this(context, null);
    }

    public QuestionListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the adapter, but leaves stored results and defaultSelected as they are.
     */
    public void setQuestionCount(int count) {
        selector.setItemCount(count);
        adapter = new QuestionAdapter(count);
        setAdapter(adapter);
    }

    public void setCurrentPosition(int pos) {
        this.currentPosition = pos;
    }

    public void setOnSelectChangedListener(BaseSelectorController.IOnSelectChangedListener listener) {
        selector.setOnSelectChangedListener(listener);
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    /**
     * A non-empty list replaces the current answer; a null or empty list removes it.
     */
    public void saveResult(List<Integer> indexes) {
        if (indexes != null && indexes.size() != 0) {
            int pos = currentPosition < 0 ? 0 : currentPosition;
            results.put(pos, QuizUtils.joinByIndices(indexes, answers));
        } else {
            if (results.containsKey(currentPosition)) {
                results.remove(currentPosition);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds or overwrites entries without refreshing the list, and keeps entries absent from the
     * map.
     */
    public void setAllResult(Map<Integer, List<Integer>> indexes) {
        if (indexes == null || indexes.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer,List<Integer>> entry : indexes.entrySet()) {
            results.put(entry.getKey(), QuizUtils.joinByIndices(entry.getValue(), answers));
        }
    }

    public void setExpAllResult(Map<Integer, List<String>> indexes) {
        if (indexes == null || indexes.isEmpty()) {
            return;
        }
        // Only the first string of each list is kept; null or empty lists leave any earlier entry
        // in place.
        for (Map.Entry<Integer,List<String>> entry : indexes.entrySet()) {
            List<String> value = entry.getValue();
            if (value != null && !value.isEmpty()) {
                results.put(entry.getKey(), value.get(0));
            }
        }
    }

    public void saveAnswerText(String answer) {
        if (TextUtils.isEmpty(answer)) {
            if (results.containsKey(currentPosition)) {
                results.remove(currentPosition);
            }
        } else {
            int pos = currentPosition < 0 ? 0 : currentPosition;
            results.put(pos, answer);
        }
        adapter.notifyDataSetChanged();
    }

    public List<Integer> getCurrentAnswer() {
        return getAnswerIndexes(currentPosition);
    }

    public String getCurrentAnswerString() {
        return getAnswerText(currentPosition);
    }

    /**
     * Returns an empty string, never null, for an unanswered position.
     */
    public String getAnswerText(int position) {
        if (results.containsKey(position)) {
            return results.get(position);
        }
        return "";
    }

    public List<Integer> getAnswerIndexes(int position) {
        List<Integer> indexes = new ArrayList<Integer>();
        if (results.containsKey(position)) {
            String result = results.get(position);
            int resultLen = result.length();
            // Both indexes only move forward, so the result's characters must appear in the same
            // order as the answers. Example with answers A, B, C, D and result "BD": 'B' stops j
            // at 1 and 'D' stops it at 3, giving [1, 3]. A character with no match adds
            // answers.length.
            for (int i = 0, j = 0; i < resultLen; i++) {
                //遍历比较答案选项的第一个字母
                while (j < answers.length && result.charAt(i) != answers[j].charAt(0)) {
                    j++;
                }
                indexes.add(j);
                j++;
            }
        }
        return indexes;
    }

    public boolean moveToNext() {
        // The position advances first; if the new row has no attached view yet, the method returns
        // false even though the position has already moved.
        if (currentPosition < adapter.getCount() - 1) {
            currentPosition++;
            // Rows past getLastVisiblePosition() - 1 count as off screen, so a partly shown last
            // row also causes a scroll.
            if (getFirstVisiblePosition() > currentPosition
                    || getLastVisiblePosition() - 1 < currentPosition) {
                setSelection(currentPosition);
            }
            View target = (View) adapter.getItem(currentPosition);
            if (target != null) {
                onClick(target);
                return true;
            }
        }
        return false;
    }

    public int getCurrentIndex() {
        return currentPosition < 0 ? 0 : currentPosition;
    }

    private class QuestionAdapter extends BaseAdapter {

        private int count;

        QuestionAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Returns the attached row view whose id equals the position, not data, or null when that
         * row is not on screen.
         */
        @Override
        public Object getItem(int position) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (getChildAt(i).getId() == position) {
                    return getChildAt(i);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionListItem view;
            if (convertView == null) {
                view = new QuestionListItem(getContext());
            } else {
                view = (QuestionListItem) convertView;
            }
            // The id carries the position, which onClick and getItem rely on.
            view.setId(position);
            view.setNumber(position + 1);
            view.setOnClickListener(QuestionListView.this);

            if (!defaultSelected && position == 0) {
                //默认选中第一道题
                selector.onItemClick(0, view);
                currentPosition = 0;
                defaultSelected = true;
            }

            // A recycled row may still look selected from another position, so non-current rows
            // are cleared explicitly.
            if (currentPosition == position) {
                if (!view.isItemSelected()) {
                    selector.onItemClick(position, view);
                    view.setItemSelected(true);
                }
            } else {
                view.setItemSelected(false);
            }
            if (results.containsKey(position)) {
                String answer = results.get(position);
                // Long answers are cut to 6 characters, for example "ABCDEFG" becomes "ABCDEF...".
                if (answer != null && answer.length() > 6) {
                    view.setAnswerText(answer.substring(0, 6) + "...");
                } else {
                    view.setAnswerText(answer);
                }
            } else {
                view.setAnswerText(null);
            }
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        selector.onItemClick(v.getId(), (ISelectorItemView) v);
        currentPosition = selector.getSelectedIndexes().get(0);
    }
}
