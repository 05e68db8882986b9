/*
 * Shows a three-button dialog that lets the user take a photo with the camera app, pick an image
 * from the gallery, or cancel. Each button dismisses the dialog first; the camera and gallery
 * choices then start an activity for a result on the host Activity, whose onActivityResult
 * receives request code 10001 for the camera and 10000 for the gallery.
 */
package com.welnetro.androidbaike.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.tool.CommonTool;

public class CameraDialog extends AlertDialog implements android.view.View.OnClickListener {

    /**
     * Must be an Activity, since both launchers cast it to start activities for a result.
     */
    private Context context;// 上下文
    private Button camera;// 照相
    private Button gallery;// 相册
    private Button cancle;// 取消

    public CameraDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist only after setContentView, so they are looked up and given listeners
        // here rather than in the constructor.
        setContentView(R.layout.cameradialog);
        // 获取控件
        camera = (Button) findViewById(R.id.ib_dialog_camera);
        gallery = (Button) findViewById(R.id.ib_dialog_gallery);
        cancle = (Button) findViewById(R.id.ib_dialog_cancle);
        // 设置监听器事件
        camera.setOnClickListener(this);
        gallery.setOnClickListener(this);
        cancle.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) { // 对应点击事件
            case R.id.ib_dialog_camera:
                this.dismiss();
                startToCameraActivity(); // 进入相机界面
                break;
            case R.id.ib_dialog_gallery:
                this.dismiss();
                startToMediaActivity(); // 进入相册界面
                break;
            case R.id.ib_dialog_cancle:
                this.dismiss();
                break;
        }
    }

    private void startToCameraActivity() {
        // Without mounted external storage the camera intent is not sent and a toast is shown
        // instead.
        if (hasSDCardMounted()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ((Activity) context).startActivityForResult(intent, 10001);
        } else
            CommonTool.showToastTip(context, "sd卡不可用");
    }

    // 相册
    private void startToMediaActivity() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, 10000);
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; read-only media and
     * every other state count as unavailable.
     */
    public boolean hasSDCardMounted() {
        // 是否有SD卡
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
