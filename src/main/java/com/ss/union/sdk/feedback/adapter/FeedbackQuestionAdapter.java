/*
 * Adapter that shows a list of question strings with single selection. Rows are inflated and
 * styled through resources looked up by name. Tapping an unselected row stores its index, redraws
 * every row so only that one gets the highlight font, colour and background, and then calls the
 * optional listener. getSelectedQuestion reads the stored index back against the current list.
 */
package com.ss.union.sdk.feedback.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;

import java.util.List;

public class FeedbackQuestionAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Typeface typeface;
    private List<String> questions;
    /**
     * -1 means nothing is selected. setQuestions does not change it, so a stored index may refer
     * to a position in the new list.
     */
    private int selectedIndex = -1;

    private AdapterView.OnItemClickListener itemClickListener;

    public FeedbackQuestionAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        try {
            // If the named font cannot be loaded, the default typeface is used, so selected rows
            // then differ only by colour and background.
            typeface = ResourcesCompat.getFont(ctx, ResourceUtil.getInstance().getResourceId("font", "pingfang_medium"));
        } catch (Throwable e) {
            typeface = Typeface.DEFAULT;
        }
    }

    public void setQuestions(List<String> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedQuestion() {
        // Returns null when nothing is selected or the index is outside the current list, for
        // example index 3 after the list shrank to 2.
        if (selectedIndex >= 0 && selectedIndex < getCount() ) {
            return (String) getItem(selectedIndex);
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView and getItem are not asked for positions.
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Reuses the row and its ViewHolder from the view tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getInstance().getResourceId("layout", "lg_item_user_feedback_question"), parent, false);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(ResourceUtil.getInstance().getResourceId("id", "id_item_user_feedback_question_container"));
            holder.contentView = convertView.findViewById(ResourceUtil.getInstance().getResourceId("id", "id_item_user_feedback_question_content"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String question = questions.get(position);
        if (question != null) {
            holder.contentView.setText(question);
        }

        // Both branches set typeface, colour and background explicitly, because a recycled row may
        // still carry the other state.
        if (position == selectedIndex) {
            holder.contentView.setTypeface(typeface);
            holder.contentView.setTextColor(Color.parseColor("#FF9900"));
            holder.container.setBackgroundResource(ResourceUtil.getInstance().getResourceId("drawable", "lg_bg_user_feedback_question_type_select"));
        } else {
            holder.contentView.setTypeface(Typeface.DEFAULT);
            holder.contentView.setTextColor(Color.parseColor("#333333"));
            holder.container.setBackgroundResource(ResourceUtil.getInstance().getResourceId("drawable", "lg_bg_user_feedback_question_type_normal"));
        }

        // The listener captures this row's position. Tapping the row that is already selected does
        // nothing. The listener receives a null parent and the position as the id.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex != position) {
                    selectedIndex = position;
                    notifyDataSetChanged();

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, v, position, position);
                    }
                }
            }
        });

        // Row height is forced from a dimen resource on every bind, overriding whatever the
        // inflated layout specified.
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        params.height = context.getResources().getDimensionPixelSize(ResourceUtil.getInstance().getResourceId("dimen", "lg_user_feedback_question_height"));
        holder.container.setLayoutParams(params);

        return convertView;
    }

    /**
     * Caches a row's container and text view in the row's tag.
     */
    public static class ViewHolder {
        private View container;
        private TextView contentView;
    }
}
