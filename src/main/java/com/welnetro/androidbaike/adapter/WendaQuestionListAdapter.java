/*
 * Shows a plain list of WendaQuestion rows, each with nickname, elapsed time, text, reply count
 * and source. Tapping a row opens WendaAnswerListActivity for that question. getView either reuses
 * convertView with its ViewHolder tag or inflates a new row and stores a holder on it. It then
 * binds the fields and sets a click listener that passes the question id as the "question_id"
 * extra. The adapter's context must be an Activity, because getView casts it both to get the
 * inflater and to start the next screen.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.WendaAnswerListActivity;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.CommonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WendaQuestionListAdapter extends ArrayAdapter<WendaQuestion>{
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" time strings; on failure the raw string is shown.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public WendaQuestionListAdapter(Context context, List<WendaQuestion> questionListData) {
        super(context, 0, questionListData);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public WendaQuestion getItem(int position) {
        return super.getItem(position);
    }
    
    public long getItemId(int position) {
        return super.getItemId(position);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        final Activity activity = (Activity)getContext();
        final WendaQuestion wq = getItem(position);
        View view = null;
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // With a null root there is no parent to build layout params from, so the layout's
            // root layout attributes are not applied.
            view = activity.getLayoutInflater().inflate(R.layout.wenda_question_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextViewUserNick = (TextView) view.findViewById(R.id.txt_question_usernick);
            viewHolder.mTextViewUpdateTime = (TextView) view.findViewById(R.id.txt_question_time);
            viewHolder.mTextViewContent = (TextView) view.findViewById(R.id.txt_question_content);
            viewHolder.mTextViewReplyCount = (TextView) view.findViewById(R.id.txt_question_reply_conut);
            viewHolder.mTextViewFrom = (TextView) view.findViewById(R.id.txt_question_from);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        TextView txtUserNick = viewHolder.mTextViewUserNick;
        txtUserNick.setText(wq.usernick);
        TextView txtUpdateTime = viewHolder.mTextViewUpdateTime;
        try{
            Date dateQT=sdf.parse(wq.question_time);
            txtUpdateTime.setText(CommonTool.getTimePassed(dateQT));
        }catch (ParseException e){
            txtUpdateTime.setText(wq.question_time);
        }
        TextView txtContent = viewHolder.mTextViewContent;
        txtContent.setText(wq.question);
        TextView txtReplyCount = viewHolder.mTextViewReplyCount;
        // For example, reply_total 3 gives "回复（3）".
        txtReplyCount.setText("回复（" + wq.reply_total + "）");
        viewHolder.mTextViewFrom.setText("来自" + wq.referer);
        
        // A new listener on each bind captures this row's wq, so a recycled row opens the question
        // it currently shows.
        view.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("question_id", wq.id);
                i.setClass(activity, WendaAnswerListActivity.class);
                activity.startActivity(i);
            }
        });
        
        return view;
    }
    

    private static class ViewHolder {
        private TextView mTextViewUserNick;
        private TextView mTextViewUpdateTime;
        private TextView mTextViewContent;
        private TextView mTextViewFrom;
        private TextView mTextViewReplyCount;
    }
}
