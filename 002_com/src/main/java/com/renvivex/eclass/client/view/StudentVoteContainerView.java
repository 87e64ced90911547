/*
 * Shows a list of vote candidates under a header row in a RecyclerView, lets the user highlight
 * one and cast or withdraw a single vote, and sends each vote change through CommandClient while
 * remembering it in shared preferences per session. Adapter positions are offset by one: position
 * 0 is the header and position n is voteItems[n - 1], and both votedPosition and selectedPosition
 * hold adapter positions. setVoteData must run before the vote button reacts, because it attaches
 * the button's click listener, and it restores an earlier vote for the same session. Once a vote
 * exists, a tip overlay fades in as the header scrolls away.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.model.StudentVoteData;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentVoteContainerView extends FrameLayout {
    /**
     * String resources for the header/tip title and the button label; setVoteData picks them by
     * vote type and the header holder reads votedTextRes when it is created.
     */
    private int votedTextRes;
    private int voteTextRes;
    private TextView countText;
    private TextView voteButton;
    private RecyclerView recyclerView;
    private FrameLayout voteTipLayout;
    private TextView tipContentText;
    private List<StudentVoteData> voteItems;
    /**
     * Adapter position of the cast vote, or -1 while no vote has been cast; 0 would be the header.
     */
    private int votedPosition;
    /**
     * Adapter position of the highlighted row; it starts at 1, so the first candidate is
     * preselected and a vote can be cast without tapping a row.
     */
    private int selectedPosition;
    private String sessionId;
    private OnVotingChangedListener votingChangedListener;

    public StudentVoteContainerView(Context context) {
        this(context, null);
    }

    public StudentVoteContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentVoteContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        votedPosition = -1;
        selectedPosition = 1;
        votedTextRes = R.string.voted_him;
        voteTextRes = R.string.vote_him;
        View view = inflate(getContext(), R.layout.layout_student_vote_container, this);
        voteButton = view.findViewById(R.id.tvVote);
        countText = view.findViewById(R.id.tvCount);
        voteTipLayout = view.findViewById(R.id.frameLayoutVoteTip);
        tipContentText = voteTipLayout.findViewById(R.id.tvVoteTipContent);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without an item animator, notifyItemChanged rebinds the highlighted rows in place with
        // no change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no vote cast, the tip's alpha is left as it is.
                if (votedPosition == -1) {
                    return;
                }

                // The header is position 0; once it has been recycled off screen there is nothing
                // to measure, so the tip is shown fully.
                View view = recyclerView.getLayoutManager().findViewByPosition(0);
                if (view == null) {
                    voteTipLayout.setAlpha(1);
                    return;
                }

                // Fade ratio: for a header 200 px high and a tip 50 px high, maxOffset is 150; a
                // header top of -75 gives 0.5 (alpha 0.5), while -30 gives 0.2, which is at or
                // below 0.3 and becomes alpha 0.
                int maxOffset = view.getHeight() - voteTipLayout.getHeight();
                float value = view.getTop() * -1f / maxOffset;
                voteTipLayout.setAlpha(value > 0.3f ? value : 0);
            }
        });

        voteItems = new ArrayList<>();
        // Row clicks from the adapter are routed to selectPosition.
        recyclerView.setAdapter(new VoteAdapter(this::selectPosition));
    }

    /**
     * Moves the highlight, rebinds only the old and new rows, and passes the candidate at position
     * - 1 to the listener.
     */
    private void selectPosition(int position) {
        if (position == selectedPosition) {
            return;
        }

        int lastPosition = selectedPosition;
        selectedPosition = position;

        recyclerView.getAdapter().notifyItemChanged(selectedPosition);
        if (lastPosition != -1) {
            recyclerView.getAdapter().notifyItemChanged(lastPosition);
        }

        if (votingChangedListener != null && selectedPosition >= 1) {
            votingChangedListener.onVotingChanged(voteItems.get(selectedPosition - 1));
        }
    }

    /**
     * voteType 1 selects the singular count and label strings; any other value selects the group
     * ones.
     */
    public void setVoteData(int voteType, String sessionId, List<StudentVoteData> voteData) {
        int countTextRes = voteType == 1
                ? R.string.student_vote_count
                : R.string.student_vote_group_vote;
        votedTextRes = voteType == 1
                ? R.string.voted_him
                : R.string.voted_them;
        voteTextRes = voteType == 1
                ? R.string.vote_him
                : R.string.vote_them;
        this.sessionId = sessionId;

        // The stored value has the form "sessionId__candidateId"; for "s1__42" with session "s1",
        // votedId becomes "42", and if the candidate at index 2 has that id, votedPosition and
        // selectedPosition become 3.
        String voted = SharedPreferencesUtil.getString("sp_key_voted");
        if (voted.contains(sessionId)) {
            String votedId = voted.replace(sessionId + "__", "");
            if (!TextUtils.isEmpty(votedId)) {
                for (int i = 0; i < voteData.size(); i++) {
                    if (votedId.equals(voteData.get(i).getId())) {
                        votedPosition = i + 1;
                        selectedPosition = votedPosition;
                        break;
                    }
                }
            }
        } else {
            // A stored vote that does not contain this session's id is dropped.
            SharedPreferencesUtil.remove("sp_key_voted");
        }
        // The button offers voting when no vote is known and cancelling otherwise.
        setVoteAvailable(votedPosition < 0);

        ((TextView) voteTipLayout.findViewById(R.id.tvVoteTipTitle)).setText(votedTextRes);
        countText.setText(getContext().getString(countTextRes, voteData.size()));
        voteItems.clear();
        voteItems.addAll(voteData);
        // Rebinds every row, including the header, so it reflects the restored vote and the new
        // list.
        recyclerView.getAdapter().notifyDataSetChanged();

        voteButton.setOnClickListener(this::onVoteButtonClick);
    }

    /**
     * Toggles the vote: with none cast, it casts one for the highlighted row; otherwise it
     * withdraws the current one.
     */
    private void onVoteButtonClick(View v) {
        if (votedPosition == -1) {
            // The highlight must map to an existing candidate, so an empty list makes the button
            // do nothing.
            if (selectedPosition == -1 || selectedPosition > voteItems.size()) {
                return;
            }

            votedPosition = selectedPosition;
            // Scrolls back to the header, which now shows the voted name, and rebinds all rows so
            // that only the voted row keeps an icon.
            recyclerView.smoothScrollToPosition(0);
            recyclerView.getAdapter().notifyDataSetChanged();
            if (votedPosition >= 1) {
                tipContentText.setText(voteItems.get(votedPosition - 1).getName());
            }

            setVoteAvailable(false);
            sendVote(true);
        } else {
            // The withdrawal is sent before votedPosition is reset, because sendVote reads it and
            // would send nothing at -1.
            sendVote(false);
            votedPosition = -1;
            recyclerView.getAdapter().notifyDataSetChanged();
            voteTipLayout.setAlpha(0);
            setVoteAvailable(true);
        }
    }

    private void setVoteAvailable(boolean available) {
        voteButton.setText(available ? voteTextRes : R.string.cancel_vote);
        voteButton.setTextColor(getResources().getColorStateList(available
                ? R.color.light_border_action_button_color
                : R.color.light_border_action_button_text_color));
        voteButton.setBackgroundResource(available
                ? R.drawable.button_round_bg_red
                : R.drawable.button_round_bg_white);
    }

    /**
     * Builds a command message whose JSON body is {"id": candidate id, "isVote": 1 or 0} for the
     * candidate at votedPosition - 1, sends it, then stores or clears the remembered vote.
     */
    private void sendVote(boolean isVote) {
        int position = votedPosition - 1;
        if (position < 0) {
            return;
        }

        CommonSendMessage message = new CommonSendMessage();
        message.setCommandType((byte) 18);
        message.setCommandId(1);

        String id = voteItems.get(position).getId();
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("isVote", isVote ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setJsonString(json.toString());
        CommandClient.getInstance().sendMessage(message);

        if (isVote) {
            // Written in the "sessionId__id" form that setVoteData parses.
            SharedPreferencesUtil.putString("sp_key_voted", sessionId + "__" + id);
        } else {
            SharedPreferencesUtil.remove("sp_key_voted");
        }
    }

    public void setOnVotingChangedListener(OnVotingChangedListener votingChangedListener) {
        this.votingChangedListener = votingChangedListener;
    }

    /**
     * Index into the candidate list for the highlighted row; for example, highlighted row 3 gives
     * index 2.
     */
    public int getVotingPosition() {
        return selectedPosition - 1;
    }

    /**
     * Consumes every touch that reaches the container itself, so touches do not fall through to
     * views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * View type 0 is the single header at position 0; every later position is a candidate row.
     */
    private class VoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnVoteItemClickListener clickListener;

        private VoteAdapter(OnVoteItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new VoteHeaderViewHolder(inflate(getContext(), R.layout.layout_student_vote_header, null));
            } else {
                return new VoteItemViewHolder(inflate(getContext(), R.layout.layout_student_vote_item, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VoteHeaderViewHolder) {
                VoteHeaderViewHolder headerHolder = (VoteHeaderViewHolder) holder;

                // The header stays hidden until a vote exists, and then shows the voted
                // candidate's name.
                if (votedPosition == -1) {
                    headerHolder.nameView.setVisibility(View.GONE);
                    headerHolder.titleView.setVisibility(View.GONE);
                } else {
                    headerHolder.nameView.setVisibility(View.VISIBLE);
                    headerHolder.titleView.setVisibility(View.VISIBLE);
                    if (votedPosition >= 1) {
                        headerHolder.nameView.setText(voteItems.get(votedPosition - 1).getName());
                    }
                }
            } else if (holder instanceof VoteItemViewHolder) {
                // The click listener is set again on each bind, so it captures the position being
                // bound.
                holder.itemView.setOnClickListener(view -> onItemClick(position, view));

                VoteItemViewHolder itemHolder = (VoteItemViewHolder) holder;

                // Order matters: the selection style is applied first, then any cast vote clears
                // every row's vote icon, and finally the voted row gets the voted icon.
                if (position == selectedPosition) {
                    itemHolder.itemView.setBackgroundResource(R.color.orange_0c);
                    itemHolder.indicatorView.setImageResource(R.drawable.ic_student_vote_item_indicator);
                    itemHolder.voteIndicatorView.setImageResource(R.drawable.ic_student_vote_selected);
                } else {
                    itemHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    itemHolder.indicatorView.setImageResource(0);
                    itemHolder.voteIndicatorView.setImageResource(R.drawable.ic_student_vote_unselected);
                }
                if (votedPosition != -1) {
                    itemHolder.voteIndicatorView.setImageResource(0);
                }
                if (position == votedPosition) {
                    itemHolder.voteIndicatorView.setImageResource(R.drawable.ic_student_voted);
                }

                if (position >= 1) {
                    itemHolder.titleView.setText(voteItems.get(position - 1).getName());
                }
            }
        }

        private void onItemClick(int position, View view) {
            if (clickListener != null) {
                clickListener.onClick(position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra position for the header.
            return voteItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }
    }

    private class VoteItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView indicatorView;
        ImageView voteIndicatorView;

        private VoteItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            indicatorView = itemView.findViewById(R.id.ivIndicator);
            voteIndicatorView = itemView.findViewById(R.id.ivVoteIndicator);
        }
    }

    private class VoteHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView titleView;

        private VoteHeaderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvVotedName);
            titleView = itemView.findViewById(R.id.tvVotedTitle);
            // The title is set once, from votedTextRes as it is when the header holder is created.
            titleView.setText(votedTextRes);
        }
    }

    private interface OnVoteItemClickListener {
        void onClick(int position);
    }

    /**
     * Reports the candidate behind a newly highlighted row.
     */
    public interface OnVotingChangedListener {
        void onVotingChanged(StudentVoteData voteData);
    }
}
