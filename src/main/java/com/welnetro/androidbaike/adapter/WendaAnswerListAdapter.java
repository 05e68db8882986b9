/*
 * Feeds a list with two kinds of row, both drawn from one list of ListItemModel wrappers:
 * item_type 0 holds a WendaQuestion shown with a write-reply button, and item_type 1 holds a
 * WendaAnswer. getView asks newView to inflate a layout only when no recycled row is given.
 * newView stores the row's child views in a holder set as the view tag. getView then fills that
 * holder from the wrapped object. Times are parsed with one shared date format and shown as
 * elapsed time, or as raw text if parsing fails.
 */
package com.welnetro.androidbaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.WendaAnswerListActivity;
import com.welnetro.androidbaike.model.ListItemModel;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.CommonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WendaAnswerListAdapter extends ArrayAdapter<ListItemModel> {

    /**
     * Accepts strings shaped like "2015-03-01 08:30:00"; any other shape throws ParseException,
     * and getView then shows the stored string unchanged.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public WendaAnswerListAdapter(Context context, List<ListItemModel> answerListData) {
        super(context, 0, answerListData);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public ListItemModel getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct item_type values, so every item_type must be 0 or 1;
        // the list recycles rows only among items of the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Because convertView only ever comes from a row of the same type, the holder casts in
        // getView match the tag that newView set.
        return getItem(position).item_type;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemModel lim = getItem(position);
        View rowView = convertView;
        // Only fresh rows are inflated; a recycled row already carries its holder tag.
        if (rowView == null) {
            rowView = newView(parent, position, lim.item_type);
        }
        // Clears any click listener left on a recycled row, so tapping the row itself does nothing
        // and only the question's button reacts.
        rowView.setOnClickListener(null);
        switch (lim.item_type) {
            case 0:
                {
                    final WendaQuestion wq = (WendaQuestion) lim.item_obj;
                    final ItemViewCacheQuestion ivcq = (ItemViewCacheQuestion) rowView.getTag();
                    ivcq.mTextViewUserNick.setText(wq.usernick);
                    ivcq.mTextViewContent.setText(wq.question);
                    ivcq.mTextViewFrom.setText("来自" + wq.referer);
                    try {
                        // The elapsed-time text comes from CommonTool.getTimePassed applied to the
                        // parsed date.
                        Date dateQT = sdf.parse(wq.question_time);
                        ivcq.mTextViewUpdateTime.setText(CommonTool.getTimePassed(dateQT));
                    } catch (ParseException e) {
                        ivcq.mTextViewUpdateTime.setText(wq.question_time);
                    }
                    // The listener is replaced on every bind; it casts the button's context to
                    // WendaAnswerListActivity, so the adapter must be built with that activity as
                    // its context.
                    ivcq.mBtnWriteAnswer.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            WendaAnswerListActivity answerListActivity = (WendaAnswerListActivity) v.getContext();
                            answerListActivity.dealSoftKeyboard(true);
                        }
                    });
                }
                break;
            case 1:
                {
                    // Answer rows have no button, so their holder has no button field.
                    final WendaAnswer wa = (WendaAnswer) lim.item_obj;
                    final ItemViewCacheAnswer ivca = (ItemViewCacheAnswer) rowView.getTag();
                    ivca.mTextViewUserNick.setText(wa.answer_nick);
                    ivca.mTextViewContent.setText(wa.answer);
                    ivca.mTextViewFrom.setText("来自" + wa.referer);
                    try {
                        Date dateQT = sdf.parse(wa.answer_time);
                        ivca.mTextViewUpdateTime.setText(CommonTool.getTimePassed(dateQT));
                    } catch (ParseException e) {
                        ivca.mTextViewUpdateTime.setText(wa.answer_time);
                    }
                }
                break;
            default:
                break;
        }
        return rowView;
    }

    /**
     * Inflates without attaching to the parent so the list can add the row itself; for a type
     * other than 0 or 1 no layout is inflated and null is returned.
     */
    public View newView(ViewGroup viewGroup, int index, int item_type) {
        View view = null;
        switch (item_type) {
            case 0:
                {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.wenda_question_list_item_for_answerlist, viewGroup, false);
                    ItemViewCacheQuestion ivcq = new ItemViewCacheQuestion();
                    ivcq.mTextViewUserNick = (TextView) view.findViewById(R.id.txt_question_usernick);
                    ivcq.mTextViewContent = (TextView) view.findViewById(R.id.txt_question_content);
                    ivcq.mTextViewUpdateTime = (TextView) view.findViewById(R.id.txt_question_time);
                    ivcq.mBtnWriteAnswer = (Button) view.findViewById(R.id.btn_write_reply);
                    ivcq.mTextViewFrom = (TextView) view.findViewById(R.id.txt_question_from);
                    view.setTag(ivcq);
                }
                break;
            case 1:
                {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.wenda_answer_list_item, viewGroup, false);
                    ItemViewCacheAnswer ivca = new ItemViewCacheAnswer();
                    ivca.mTextViewUserNick = (TextView) view.findViewById(R.id.txt_answer_usernick);
                    ivca.mTextViewContent = (TextView) view.findViewById(R.id.txt_answer_content);
                    ivca.mTextViewUpdateTime = (TextView) view.findViewById(R.id.txt_answer_time);
                    ivca.mTextViewFrom = (TextView) view.findViewById(R.id.txt_answer_from);
                    view.setTag(ivca);
                }
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Holds the child views of one question row so rebinding skips findViewById.
     */
    private static class ItemViewCacheQuestion {
        private TextView mTextViewUserNick;
        private TextView mTextViewUpdateTime;
        private TextView mTextViewContent;
        private Button mBtnWriteAnswer;
        private TextView mTextViewFrom;
    }

    /**
     * Same role as the question holder, for answer rows.
     */
    private static class ItemViewCacheAnswer {
        private TextView mTextViewUserNick;
        private TextView mTextViewUpdateTime;
        private TextView mTextViewContent;
        private TextView mTextViewFrom;
    }
}
