/*
 * Builds a title bar from the plug_head layout, with a left menu button, a title text and a right
 * menu button. When the host context is a BaseActivity, the buttons open or close the side panels
 * of its slidingView. A state listener hides the soft keyboard and swaps the left button's icon
 * each time that panel state changes. Outside a BaseActivity the buttons still log click events
 * but move nothing.
 */
package com.welnetro.androidbaike.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.BaseActivity;
import com.mobclick.android.MobclickAgent;

public class HeadView extends RelativeLayout {

    public static final int IDX_LEFT = 0;
    public static final int IDX_RIGHT = 1;

    /**
     * Indexed by position, not by the IDX_ constants: 0 is the left button, 1 the title and 2 the
     * right button, so the right button is looked up with IDX_RIGHT+1 and the title with
     * IDX_RIGHT.
     */
    private int[] ids = {R.id.btn_plug_leftmenu, R.id.txt_china_title, R.id.btn_plug__rightmenu };

    private Button leftMenu, rightMenu;
    private Context context;
    private TextView chineseTitle;

    /**
     * Creates a new instance on every call; synchronized only serializes construction.
     */
    public synchronized static HeadView getInst(Activity c, AttributeSet attr) {
        return new HeadView(c, attr);
    }

    private HeadView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private View headView;
    private InputMethodManager imm;
    private void init() {

        if (context instanceof BaseActivity) {
            final BaseActivity bActivity = (BaseActivity) context;
            bActivity.slidingView.setOnStateChangeListener(new SlidingView.onStateChangeListener() {
                @Override
                public boolean stateChange() {
                    // The keyboard manager is fetched on the first state change and reused after
                    // that.
                    if (imm == null) {
                        imm = (InputMethodManager) bActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    }
                    imm.hideSoftInputFromWindow(bActivity.slidingView.getWindowToken(), 0);

                    // The icon tracks the panel: menu_u while the main view shows, menu_d while a
                    // side panel is open.
                    if (bActivity.slidingView.getNowState() == SlidingView.STATE_MAIN) {
                        leftMenu.setBackgroundResource(R.drawable.menu_u);
                    } else {
                        leftMenu.setBackgroundResource(R.drawable.menu_d);
                    }
                    return false;
                }
            });
        }

        // Inflated without a parent, so layout params are set explicitly before it is added to
        // this layout.
        headView = LayoutInflater.from(context).inflate(R.layout.plug_head, null);

        leftMenu = (Button) headView.findViewById(ids[IDX_LEFT]);
        leftMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(v.getContext(),"btn_index_left_menu_click");
                set(IDX_LEFT);
            }
        });
        rightMenu = (Button) headView.findViewById(ids[IDX_RIGHT+1]);
        rightMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(v.getContext(),"btn_index_right_category_click");
                set(IDX_RIGHT);
            }
        });

        chineseTitle = (TextView) headView.findViewById(ids[IDX_RIGHT]);

        headView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(headView);
    }

    public void setTextLayoutLeft() {
    }

    /**
     * Resolves the string resource id through the host context.
     */
    public void setTitle(int aChineseTitleId) {
        setChineseTitle(context.getString(aChineseTitleId));
    }

    public void setTitle(String aChineseTitle) {
        setChineseTitle(aChineseTitle);
    }

    public void setChineseTitle(String aChineseTitle) {
        this.chineseTitle.setText(aChineseTitle);
    }

    /**
     * Maps IDX_LEFT and IDX_RIGHT to the slidingView toggles; any other index, or a host that is
     * not a BaseActivity, does nothing.
     */
    public void set(int idx) {
        if (context instanceof BaseActivity) {
            BaseActivity bActivity = (BaseActivity) context;
            switch (idx) {
                case IDX_LEFT:
                    bActivity.slidingView.showLeftOrMain();
                    break;
                case IDX_RIGHT:
                    bActivity.slidingView.showRightOrMain();
                    break;
            }

        }
    }

    public void dismissBothMenu() {
        leftMenu.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
    }

    public void showBothMenu() {
        leftMenu.setVisibility(VISIBLE);
        rightMenu.setVisibility(VISIBLE);
    }

    public void showLeftMenu() {
        leftMenu.setVisibility(VISIBLE);
        rightMenu.setVisibility(GONE);
    }

    public void showRightMenu() {
        rightMenu.setVisibility(VISIBLE);
        // INVISIBLE keeps the left button's space in the layout, unlike the GONE used for the
        // right button in showLeftMenu.
        leftMenu.setVisibility(INVISIBLE);
    }
}
