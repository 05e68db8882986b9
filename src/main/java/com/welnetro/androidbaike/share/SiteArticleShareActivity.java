/*
 * Lets the user edit a share text, capped at 140 characters, with an optional picture and send it
 * to every bound and enabled third-party platform stored in the local database; types 1 and 2 also
 * make an on-site submission. Intent extras are read in initData and shown by setView, which posts
 * message 7 so the handler can load, size-check and compress the picture. The send button starts
 * an AddInfoThread, which starts one worker thread per target, and every thread reports back
 * through the shared handler by message code. The static filepath is the working picture path that
 * the loader, compressor, camera and gallery results and upload steps all read and overwrite, and
 * sendSuccessCount counts code 6 messages until all targets have answered.
 */
package com.welnetro.androidbaike.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.activity.LoginWithThirdParty;
import com.welnetro.androidbaike.activity.MyShaiwuListActivity;
import com.welnetro.androidbaike.thirdparty.F;
import com.welnetro.androidbaike.thirdparty.L;
import com.welnetro.androidbaike.thirdparty.ThirdPartyDBManager;
import com.welnetro.androidbaike.thirdparty.ThirdPartyShowObject;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.ImageLoader;
import com.welnetro.androidbaike.view.CameraDialog;
import com.welnetro.androidbaike.waterfall.ShaiShaiTiJiaoThread;
import com.welnetro.androidbaike.waterfall.WaterFallWithLayoutActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SiteArticleShareActivity extends Activity{
	private int mPlatformMsgMaxlen;//各平台分享字符的最大长度
	private String platform;//各平台需要添加的信息
	private String mMessage;//用户输入框输入的信息
	/**
	 * Post id from the extras, used for type 1 in the view link and handed to the on-site share
	 * thread.
	 */
	private String msgid;
	/**
	 * mtext and mhttp hold the text before the first "http" and the part from that point on, split
	 * whenever text is shortened.
	 */
	private String mtext;
	private String content;
	private String mhttp;
	/**
	 * Network picture address; cleared to null for types 0 and 1 when the extras say the picture
	 * is unusable, and replaced by the upload result for type 2.
	 */
	private String imgurl;
	private String mPlatformMessage;//经过处理后需要传递到api上的字符
	private String mPlatformSummary;//各平台分享信息的摘要
	private String user_id;
	/**
	 * Static, so the value is shared by every instance and is overwritten by the cache lookup, the
	 * compressor and the camera and gallery results.
	 */
	private static String filepath; 
	/**
	 * Share mode from the extras, 0, 1 or 2; a camera or gallery result switches it to 2.
	 */
	private int type;
	private Bundle bundle;
	private ImageLoader loader;
	private List<ThirdPartyShowObject> list;
	private Handler handler;
	private ProgressDialog dialog;
	private ShareBlogCountAdapter mblogCountAdapter;
	private EditText ui_forward_input;//输入框控件
	private ImageView iv_send_pic;//配图控件
	private TextView forwardcount;//显示字符个数的控件
	private int addXinzhishe = 0;//是否额外计入站内提交，0没有，1有
	private AddInfoThread sendTask;
	private int textNum;
	/**
	 * Boxed flag read only for types 0 and 1 to decide whether imgurl is kept.
	 */
	private Boolean isPicOK;
	/**
	 * Set by message 7 when the picture is over 5 MB, and checked by the send button so the send
	 * is refused.
	 */
	private boolean isBigPic = false;
	private ListView sharetoList;
	//发送成功的个数
	private static int sendSuccessCount = 0;
	private static int be_Used_PartyCount = 0;//开启分享的个数	
	//顶栏
	private TextView title;
	private Button btn_back;
	private Button fl_title_right;
	/**
	 * Target width in pixels when a picture must also be scaled down after quality compression.
	 */
	private static final int PIC_WIDTH = 765;
	/**
	 * Decoded picture shown in the preview; it is recycled before each new decode and in onDestroy
	 * to free native memory.
	 */
	private Bitmap current_bmp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baike_site_article_share_view);
		initData();
		// finish inside initData does not stop onCreate, so setView must be skipped here when
		// there are no extras, or it would touch unset fields.
		if (bundle != null) {
			setView();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){

		bundle=this.getIntent().getExtras();
		if(bundle == null){
			CommonTool.showToastTip(SiteArticleShareActivity.this, "界面跳转失败");
			finish();
		}else{
			this.type = bundle.getInt("type");
			this.content= bundle.getString("content");
			// Types 0 and 1 start with an empty local path, so message 7 later fills it from the
			// image cache; type 2 must supply a non-empty, non-bmp local file or the screen
			// closes.
			if(type == 0){
				filepath = "";
				imgurl=bundle.getString("imgurl");
				isPicOK =bundle.getBoolean("picok");
				if(!isPicOK){
					imgurl = null;
				}
			}else if(type == 1){
				filepath = "";
				isPicOK =bundle.getBoolean("picok");
				imgurl=bundle.getString("imgurl");
				msgid=bundle.getString("msgid");
				// Type 1 appends a link to the post, built from the domain string and msgid, so
				// the link takes part in the length handling in setView.
				String shaiwu_source = "http://"+getString(R.string.domain_name)+"/?m=photo&a=view&id="+msgid;
				content=content+shaiwu_source;
				
				if(!isPicOK){
					imgurl = null;
				}
			}else if(type==2){//晒晒跳转
				filepath=bundle.getString("filepath");
				if(TextUtils.isEmpty(filepath)){
					CommonTool.showToastTip(SiteArticleShareActivity.this, "图片获取失败");
					finish();
				}else if(filepath.endsWith("bmp")){
					CommonTool.showToastTip(SiteArticleShareActivity.this, "分享不支持bmp格式图片");
					finish();
				}
			}
			
			L.d("图片网络地址", imgurl+"");
			L.d("图片本地路径", filepath+"");
			
			// A logged-in user is keyed by the stored user id, and anyone else by the device UUID;
			// insertBasic makes sure a row exists for that key before the platform list is read.
			if (CommonTool.isLogin(SiteArticleShareActivity.this)) {
				user_id = CommonTool.getGlobal("User", "userId", this);
			}else{
				user_id = CommonTool.getUUID(this);
			}
			ThirdPartyDBManager.getInstance(this).insertBasic(user_id);//插入基本信息
			
			//获取handler
			handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 0:
						Toast.makeText(SiteArticleShareActivity.this,"分享"+msg.obj+"成功",Toast.LENGTH_SHORT).show();	
						break;
					case 1:	
						Toast.makeText(SiteArticleShareActivity.this,"分享"+msg.obj+"失败",Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(SiteArticleShareActivity.this,"无微博启用，请开启微博！",Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(SiteArticleShareActivity.this,"未绑定微博,请绑定后再操作",Toast.LENGTH_SHORT).show();
						break;
					case 4:
						BindTipDialog();
						break;
					case 5:
						Toast.makeText(SiteArticleShareActivity.this,"当前字数超出限制，当前字数为"+msg.obj,Toast.LENGTH_SHORT).show();
						break;
					case 6:
						// A round ends when the count reaches enabled platforms plus the on-site
						// flag; with two enabled platforms and type 1 that is 2 + 1 = 3 code 6
						// messages before the keyboard closes and the screen finishes.
						sendSuccessCount++;
						if(sendSuccessCount==(mblogCountAdapter.getBe_Used_PartyCount()+addXinzhishe))
						{
							dialog.hide();
							sendSuccessCount=0;
							//收起软键盘
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(ui_forward_input.getWindowToken(), 0); 
							// After an on-site upload the user goes to a list opened with
							// is_refresh = 1; the stored modeltype "1" picks the waterfall view,
							// and any other value picks the personal list.
							if(type==2){
								Intent intent = new Intent();
								String modeltype = CommonTool.getGlobal("model", "modeltype",SiteArticleShareActivity.this);
								if(modeltype!=null&&modeltype.equals("1")){
									intent.setClass(SiteArticleShareActivity.this, WaterFallWithLayoutActivity.class);
								}else{
									intent.setClass(SiteArticleShareActivity.this, MyShaiwuListActivity.class);
								}
								intent.putExtra("is_refresh", 1);
								startActivity(intent);
							}
							finish();
						}
						break;
					case 7://拍照或相册情况	
						long file_length = 0;
						// For a network picture the local path is taken from the image cache, but
						// only once the loader reports a finished download.
						if(TextUtils.isEmpty(filepath)){
							if(loader!=null&&loader.isLoadSuccess){
								String path = getFilePathFromURL(imgurl);
								filepath = path;
							}
						}	
						// Shifting by 10 turns bytes into kilobytes, so 5*1024 means 5 MB; a
						// 6,000,000-byte file gives 5859 KB and is refused through message 15.
						file_length = new File(filepath).length()>>10;
						L.d("图片文件大小", file_length+"");
						if(file_length > 5*1024){
							isBigPic = true;
							handler.sendEmptyMessage(15);
						}else{
							isBigPic = false;
							// A missing file gives length 0, and then no decode or preview
							// happens.
							if(file_length!=0){
								if(current_bmp != null && !current_bmp.isRecycled()){
									current_bmp.recycle();
									current_bmp=null;
									System.gc();
								}
								current_bmp =BitmapFactory.decodeFile(filepath);
								boolean is_quality_ok = true;
								// Files over 200 KB are re-encoded at quality 30 into a temporary
								// file; picQualityChange also points filepath at that file, so the
								// next decode reads the compressed copy.
								if(file_length > 200)//压缩必须至少要小于200k左右
								{
									if(filepath.endsWith("png")){
										is_quality_ok = picQualityChange(current_bmp,"png",CompressFormat.PNG,30);
									}else{
										is_quality_ok = picQualityChange(current_bmp,"jpg",CompressFormat.JPEG,30);
									}
									if(current_bmp != null && !current_bmp.isRecycled()){
										current_bmp.recycle();
										current_bmp=null;
										System.gc();
										current_bmp = BitmapFactory.decodeFile(filepath);//重新解码一次
									}
									if(!is_quality_ok){
										int current_bmp_width = current_bmp.getWidth();
										int current_bmp_height = current_bmp.getHeight();
										// If the compressed copy is still over 200 KB and wider
										// than 765 pixels, it is scaled with the same aspect
										// ratio, so 3000x2000 becomes 765x510, and written again
										// at quality 50 over the temporary file.
										if(current_bmp_width>PIC_WIDTH)//压缩以后的大小还是没有到预期大小
										{
											Bitmap scale_bmp = Bitmap.createScaledBitmap(current_bmp, PIC_WIDTH, 
													current_bmp_height*PIC_WIDTH/current_bmp_width, true);
											current_bmp.recycle();
											current_bmp = null;
											System.gc();
											current_bmp = scale_bmp;
											System.gc();
											//完成按宽度压缩图片
											File file = new File(filepath);
											file.delete();
											if (!file.exists()) {
												try {
													file.createNewFile();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											FileOutputStream out = null;
											try {
												out = new FileOutputStream(filepath);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
											if(out!=null&&filepath.endsWith("png")){
												current_bmp.compress(CompressFormat.PNG, 50, out);
										    }else if(out!=null){
										    	current_bmp.compress(CompressFormat.JPEG, 50, out);
										    }
										    if(out!=null){
										    	try {
													out.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
										    }
											long sizeKb = file.length() >> 10;// Byte --> Kb
										    L.d("当前文件大小", sizeKb+"");
										}
									}
								}
								L.d("当前文件位置", filepath);
								
								iv_send_pic.setImageBitmap(current_bmp);
							}
						}
						break;
					case 10:
						CommonTool.showToastTip(SiteArticleShareActivity.this, "分享成功");
						break;
					case 11:
						if(msg.obj!=null){
							CommonTool.showToastTip(SiteArticleShareActivity.this, String.valueOf(msg.obj));
						}else{
							CommonTool.showToastTip(SiteArticleShareActivity.this, "分享失败");
						}
						break;
					case 12:
						dialog.hide();
						CommonTool.showToastTip(SiteArticleShareActivity.this, "分享失败");
						break;
					case 13:
						dialog.show();
						break;
					case 14:
						CommonTool.showToastTip(SiteArticleShareActivity.this, "请添加文本信息再分享");
						break;
					case 15:	
						// The preview is replaced by a placeholder so the refused picture is no
						// longer shown.
						iv_send_pic.setImageResource(R.drawable.no_pic_show);
						AlertDialog.Builder builder = new AlertDialog.Builder(SiteArticleShareActivity.this);
						builder.setTitle("提示").setMessage("上传图片大小超过5M，不支持上传")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
								}).create().show();
						break;
					case 16:
						CommonTool.showToastTip(SiteArticleShareActivity.this, "图片超过5M,无法上传");
						finish();
						break;
					case 17:
						CommonTool.showToastTip(SiteArticleShareActivity.this, "图片获取失败");
						break;
					case 18:
						CommonTool.showToastTip(SiteArticleShareActivity.this, "分享不支持bmp格式图片");
						break;
					default:
						break;
				}
				
			}
		};
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void setView() {
		title=(TextView) this.findViewById(R.id.title_tv);
		title.setText("分享");
		btn_back=(Button) this.findViewById(R.id.title_btn_back);
		btn_back.setBackgroundResource(R.drawable.btn_nav_back);
		fl_title_right=(Button) this.findViewById(R.id.fl_title_right);
		
		ui_forward_input = (EditText) findViewById(R.id.ui_forward_input);
		forwardcount = (TextView) findViewById(R.id.ui_forward_words_count);
		sharetoList = (ListView) findViewById(R.id.lv_mblog_count);

		// Text over 136 characters is shortened but keeps any link whole: with a 36-character link
		// the first 100 characters, then "...", then the link give 139 characters; without a link
		// the first 140 characters are kept.
		if(content.length()>136){
			int index = content.indexOf("http");
			if(index == -1){
				ui_forward_input.setText(content.substring(0, Math.min(content.length(), 140)));
			}else{
				mtext = content.substring(0, index);
				mhttp=content.substring(index);
				ui_forward_input.setText(content.substring(0, 136-mhttp.length())+"..."+mhttp);
			}
		}else{
			ui_forward_input.setText(content);
		}
		mMessage = ui_forward_input.getText().toString();
		// The counter shows characters left out of 140, so a 139-character text shows "1/140".
		forwardcount.setText( (140 - mMessage.length())+"/" + 140);

		ui_forward_input.addTextChangedListener(new TextWatcher() {
			int lastLength = 0;
			int location = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The length and caret position are recorded before each edit so afterTextChanged
				// can tell a real change from the call that its own setText causes.
				lastLength = s.length();
				location = ui_forward_input.getSelectionStart();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText below fires this watcher again, but the text it sets has the length just
				// recorded, so the nested call skips this block.
				if(lastLength!= s.toString().length()){
					// A positive value is the number of characters over 140; the text is then cut
					// the same way as in setView, keeping any link at the end.
					textNum=s.toString().length()-140;
					if(textNum>0){
						int index = s.toString().indexOf("http");
						if(index == -1){
							ui_forward_input.setText(s.toString().substring(0, 140));
						}else{
							mtext = s.toString().substring(0, index);
							mhttp=s.toString().substring(index);
							ui_forward_input.setText(s.toString().substring(0, 136-mhttp.length())+"..."+mhttp);
						}
					}else{
						ui_forward_input.setText(s.toString());
					}
						
					mMessage = ui_forward_input.getText().toString();
					F.out("修改后的字符长度："+mMessage.length());
					// When the result is within 140 the caret returns to where it was and the
					// counter updates; otherwise message 5 reports the length.
					if(mMessage.length()<=140)
					{
						ui_forward_input.setSelection(location);
						forwardcount.setText((140 - mMessage.length())+"/" + 140);
					}else{
						Message msg = Message.obtain(handler, 5, mMessage.length());
						handler.sendMessage(msg);
					}
				}
				// Runs after every edit and moves the caret to the end of the text, whatever was
				// set above.
				ui_forward_input.setSelection(ui_forward_input.getText().toString().length());
			}
		});
		iv_send_pic = (ImageView) findViewById(R.id.iv_send_pic);
		iv_send_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the preview opens the camera or gallery chooser, whose result comes back
				// through onActivityResult.
				CameraDialog dialog = new CameraDialog(SiteArticleShareActivity.this);
				dialog.show();
			}
		});
		//加载网络图片到界面
		if(type==0||type==1)
		{
			// With no address the preview is hidden; otherwise the loader fills it, and when it
			// returns a bitmap at once the cache path is taken as the local file.
			if(TextUtils.isEmpty(imgurl)){//没有图片地址
				iv_send_pic.setVisibility(View.GONE);
			}else//有图片地址
			{
				L.d("图片地址", ""+imgurl);//有图片地址
				loader = new ImageLoader(); 
				Bitmap b = loader.loadImg(imgurl, iv_send_pic, false);
				if(b!=null){
					iv_send_pic.setImageBitmap(b);
					filepath = getFilePathFromURL(imgurl);
				}
			}
		}else{//来自晒晒的手机拍照和相册图片情况
			// Type 2 stops here on a missing or bmp path, so the progress dialog, button listeners
			// and platform list are not set up in that case.
			if(TextUtils.isEmpty(filepath)){
				handler.sendEmptyMessage(17);
				return;
			}else if(filepath.endsWith("bmp")){
				handler.sendEmptyMessage(18);
				return;
			}
		}
		
		//去加载本地图片
		Message msg_camera = handler.obtainMessage(7, filepath);
		handler.sendMessage(msg_camera);//放进缓存或者存在本地地址
		
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在发送。。。");
		
		btn_back.setOnClickListener(listener);
		fl_title_right.setOnClickListener(listener);
		
		//显示各个分享到的平台列表
		be_Used_PartyCount = 0;//置初值
		// The platform with id 1 is removed from the list, and rows with be_used equal to 1 are
		// counted as enabled platforms.
		list=ThirdPartyDBManager.getInstance(this).getInforDBList(user_id);
		for(int i = 0;i<list.size();i++){
			if(list.get(i).getId()==1){
				list.remove(i);//去掉id为1的平台
			}
			ThirdPartyShowObject obj=list.get(i);
			if(obj.getBe_used()==1){
				be_Used_PartyCount++;	
			}
		}
		// The adapter holds the enabled count that message 6 and AddInfoThread read to know how
		// many results to expect.
		mblogCountAdapter=new ShareBlogCountAdapter(this, user_id);
		mblogCountAdapter.setBe_Used_PartyCount(be_Used_PartyCount);
		mblogCountAdapter.setList(list);
		sharetoList.setAdapter(mblogCountAdapter);
		setListViewHeightBasedOnChildren(sharetoList);
		// Only type 0 needs at least one enabled platform up front, since types 1 and 2 also
		// submit on site.
		if(type==0&&be_Used_PartyCount==0){
			handler.sendEmptyMessage(4);//弹出微博绑定提示框
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and again after returning from other screens, such as binding a
		// platform, so the list and enabled count are rebuilt from the database; this needs the
		// adapter that setView creates.
		super.onResume();
		be_Used_PartyCount = 0;//置初值
		list=ThirdPartyDBManager.getInstance(this).getInforDBList(user_id);
		for(int i = 0;i<list.size();i++){
			if(list.get(i).getId()==1){
				list.remove(i);//去掉id为1的平台
			}
			ThirdPartyShowObject obj=list.get(i);
			if(obj.getBe_used()==1){
				be_Used_PartyCount++;
			}
		}
		mblogCountAdapter.setBe_Used_PartyCount(be_Used_PartyCount);
		mblogCountAdapter.getList().clear();
		mblogCountAdapter.setList(list);
		mblogCountAdapter.notifyDataSetChanged();
		
		// The send button is only made clickable here; nothing in this class turns it off again.
		if(be_Used_PartyCount>0){//只要有一个微博是实用状态，发送微博按钮就可以点击
			fl_title_right.setClickable(true);
		}

	}
	
	
    
    /**
     * 弹出微博绑定提示框
     */
    private void BindTipDialog(){
    	// The button has an empty listener, so it only closes the prompt.
    	AlertDialog.Builder builder = new AlertDialog.Builder(SiteArticleShareActivity.this);
		builder.setTitle("提示").setMessage("请先绑定微博后再分享")
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
				}).show();
    }
    
    /**
     * 添加信息到各个分享平台
     *
     */
    private class AddInfoThread extends Thread {
    	/**
    	 * Runs off the UI thread, so every UI change is sent to the handler as a message code.
    	 */
    	public void run() {
    		String text=ui_forward_input.getText().toString().trim();
    		if(TextUtils.isEmpty(text)){
    			handler.sendEmptyMessage(14);//提示添加文本信息
    			return;
    		}
			
			// addXinzhishe adds the on-site submission to the number of results that message 6
			// waits for: 0 for type 0, which needs an enabled platform, and 1 otherwise.
			if (type ==0){
				addXinzhishe=0;
				if(mblogCountAdapter.getBe_Used_PartyCount()==0)
				{
					handler.sendEmptyMessage(4);
					return;
				}
			}else
			{
				addXinzhishe=1;
			}
			handler.sendEmptyMessage(13);//显示发送进度框
			/*信息分享三种取值情况：
			 * type=0，晒物详情；
			 * type=1，晒晒分享；
			 * type=2，晒晒上传；
			 */
			if(type==1&&addXinzhishe!=0){
				L.d("上传", "来自晒晒");//来自晒晒的分享信息，图片存在网络地址情况
				// Without a picture address the on-site part counts as done at once, sending 6 for
				// the count and 11 for the toast.
				if(!TextUtils.isEmpty(imgurl)){//存在图片地址
					XinzhisheShareThread txt = new XinzhisheShareThread(SiteArticleShareActivity.this,text,imgurl,msgid,user_id,handler);
				 	txt.start();
				}else{//不存在图片地址
					handler.sendEmptyMessage(6);//信息发送成功
					handler.sendEmptyMessage(11);
				}
			}else if(type==2&&addXinzhishe!=0)//来自相册的手机拍照或者相册选择的图片
			{
				L.d("上传", "来自相册");
				// For type 2 the local file is uploaded first and its address becomes imgurl, so
				// the platform threads below receive the uploaded address; an empty result ends
				// the send with message 12.
				imgurl = ImageUploadTool.upLoadImage(SiteArticleShareActivity.this,filepath,user_id);//先上传图片，再分享
				L.d("图片地址", ""+imgurl);
				if(TextUtils.isEmpty(imgurl)){
					handler.sendEmptyMessage(12);
					return;
				}
				ShaiShaiTiJiaoThread shaitiJiao=new ShaiShaiTiJiaoThread(SiteArticleShareActivity.this,text,imgurl,filepath,user_id,type,handler);
				shaitiJiao.start();
			}
		
			// Only rows that are both bound and enabled get a thread; each known id builds its own
			// prefixed text through platformMsg, and ids 0 and 4 get the local file while ids 2
			// and 3 get imgurl.
			for (int i = 0; i < mblogCountAdapter.getList().size(); i++) {//实际上我们开启几个微博，就分享到几个微博！
				ThirdPartyShowObject obj=mblogCountAdapter.getList().get(i);
				if(obj.getBinding_state()==1&&obj.getBe_used()==1){
					if(0==obj.getId()){//新浪
						platform = "@示例专家";
						mPlatformMsgMaxlen = 136;
						mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
						 SinaAddThread sinaText=new SinaAddThread(mPlatformMessage, SiteArticleShareActivity.this, obj, filepath, handler);
						    sinaText.start();
					}else if(2==obj.getId()){//人人网
							    platform = "@示例站点(100000001) ";
								mPlatformMsgMaxlen = 136;
								mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
								F.out("mPlatformMessage"+mPlatformMessage);
								RenRenAddThread rrText=new RenRenAddThread(mPlatformMessage,SiteArticleShareActivity.this,obj,imgurl,handler);
								rrText.start();
					}else if(3==obj.getId()){//腾讯微博
							    platform = "@exampleapp";
								mPlatformMsgMaxlen = 136;
								mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
								TencentAddThread tencentText=new TencentAddThread(mPlatformMessage,SiteArticleShareActivity.this,obj,imgurl,handler);
								tencentText.start();  
					}else if(4==obj.getId()){//网易
							    platform = "@示例站点";
								mPlatformMsgMaxlen = 136;
								mPlatformMessage = platformMsg(mPlatformMsgMaxlen, platform);
								WangYiAddThread weiyiText=new WangYiAddThread(mPlatformMessage,SiteArticleShareActivity.this,obj,filepath,handler);
								weiyiText.start();
					}	
				}
			}

		}
	}

    /**
	 * 平台分享到信息的限制
	 * @param platform 平台的名称
	 * @return mPlatformMessage 传递给各个平台的消息
	 */
		private String platformMsg(int mPlatformMsgMaxlen, String platform) {
			// Builds the text from mMessage, the text read when send was pressed: the link is
			// everything from the first "http" on, and the summary starts at the first "【" only if
			// that index fits within the budget of the maximum length minus the prefix and link
			// lengths.
			int urlIndex = mMessage.indexOf("http");//用户发布的url地址  		
			String http = "";
			if (urlIndex != -1) {
				http = mMessage.substring(urlIndex);
			}		
			F.out("MESSAGE"+mMessage.length());
			int t = mMessage.indexOf("【");//用户晒物的标题

			if (t == -1 || t > mPlatformMsgMaxlen-(platform.length()+http.length())) {
				t = 0;
			}
			// With a maximum of 136, a 6-character prefix and a 30-character link, a text of 136
			// or more characters is cut at index 100 and becomes prefix, "：", summary, "..." and
			// link; shorter text is sent from the start index to its end, link included.
			if(mMessage.length()>=136)//截取字符
			{
				mPlatformSummary = mMessage.substring(t, mPlatformMsgMaxlen-(platform.length()+http.length()));
				mPlatformMessage = platform+"："+mPlatformSummary+"..."+http;//发送到平台上的消息	
				F.out("mPlatformMessage"+mPlatformMessage);
				return mPlatformMessage;
			}else{//不到136个字符就不需要截取了
				mPlatformSummary = mMessage.substring(t, mMessage.length());
				mPlatformMessage = platform+"："+mPlatformSummary;
				F.out("mPlatformMessage"+mPlatformMessage);
				return mPlatformMessage;
			}
			
		}
	/**
	 * Sets the list height to the sum of its rows plus dividers, for example 4 rows of 60 px and 1
	 * px dividers give 243 px, so the list shows every row at once; it does nothing when no
	 * adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取ListView对应的Adapter   
        ListAdapter listAdapter = listView.getAdapter();    
        if (listAdapter == null) {   
            return;   
        }   
   
        int totalHeight = 0;   
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, null, listView);   
            listItem.measure(0, 0); // 计算子项View 的宽高   
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }   
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        params.height = totalHeight+ listView.getDividerHeight() * (listAdapter.getCount() - 1);   
        // listView.getDividerHeight()获取子项间分隔符的高度   
        // params.height设置ListView完全显示需要的高度   
        listView.setLayoutParams(params);   
    }
	
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.title_btn_back:
				finish();
				break;
			// 发送晒晒信息
			case R.id.fl_title_right:
				// Sending needs a stored login id; this local user_id shadows the field, which may
				// hold a device UUID for guests.
				String user_id=CommonTool.getGlobal("User", "userId", SiteArticleShareActivity.this);
				if(TextUtils.isEmpty(user_id)){
					CommonTool.showToastTip(SiteArticleShareActivity.this, "请先登录再进行此操作");
					Intent intent=new Intent(SiteArticleShareActivity.this,LoginWithThirdParty.class);
					startActivity(intent);
				}else{
					if(isBigPic){
						handler.sendEmptyMessage(15);
					}else{
						// The text is copied into mMessage before the thread starts, since
						// platformMsg builds every platform message from it.
						mMessage = ui_forward_input.getText().toString();	
						sendTask = new AddInfoThread();
						sendTask.start();
					}
					
				}													
				break;
			}
		}
	};

	

	/**
	 * 根据图片网络地址获取本地文件地址 规则为 (sd卡根目录)/(应用缓存目录)/MD5(URL).jpg或.png
	 * 
	 * @param s 图片网络地址
	 * @return 本地文件地址
	 */
	private String getFilePathFromURL(String s) {
		String fileName = "";
		fileName = CommonTool.getMD5Str(s);
		// The extension is ".png" only when the address ends in "png" in any case; anything else
		// gets ".jpg".
		if (s.toLowerCase().lastIndexOf("png") ==( s.length() - 3)) {
			fileName += ".png";
		} else {
			fileName += ".jpg";
		}
		// The path is external storage, the app data root, the package name, "/cache", the image
		// cache folder and the MD5 file name, in that order.
		StringBuffer sbFilePath = new StringBuffer("");
		sbFilePath.append(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		sbFilePath.append(getString(R.string.appSDDataRootDir));
		sbFilePath.append(getPackageName());
		sbFilePath.append("/cache");
		sbFilePath.append(getString(R.string.appSDDataImageCacheDir));
		sbFilePath.append(fileName);
		String result = sbFilePath.toString();
		L.d("本地图片地址", result + "");
		return result;

	}

	/**
	 * 根据拍照和相册本地图片地址返回byte数组
	 * 
	 * @param filepath
	 * @return
	 * @throws Exception
	 */
	public byte[] readStream(String filepath) throws Exception {

		// Reads the whole file into memory in 1024-byte chunks and returns the bytes; it throws if
		// the file cannot be opened.
		InputStream inStream = new FileInputStream(filepath);
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 照相和选择相册的返回
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On any successful result a new timestamped JPEG path under DCIM/Camera is prepared, with
		// its folders and an empty file created, before the request code is checked.
		if (resultCode== RESULT_OK ) {
			ContentResolver resolver = getContentResolver();
			String root = Environment.getExternalStorageDirectory()
					.getAbsolutePath();// 文件的根目录
			String fpath = root + "/DCIM/Camera/" + System.currentTimeMillis()
					+ ".jpg";// 文件的全路径名
			File dcim = new File(root + "/DCIM");
			if (!dcim.exists()) {
				dcim.mkdirs();
			}
			File camera = new File(root + "/DCIM/Camera");
			if (!camera.exists()) {
				camera.mkdirs();
			}
			File f = new File(fpath);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream outputStream = null;
			switch (requestCode) {
			// 相册
			case 10000:
				Uri uri = data.getData();
				L.d("相册","uri===="+uri);
				String[] proj = { MediaStore.Images.Media.DATA };  
				Cursor cursor = managedQuery(uri,proj, null,  
							null, null);
						
					if(cursor!=null){
						int column_index = cursor   
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();  						
						filepath = cursor.getString(column_index);  
					}else{
						filepath = uri.getPath();
					}	
				type=2;
				if(TextUtils.isEmpty(filepath)){
					handler.sendEmptyMessage(17);
					return;
				}else if(filepath.endsWith("bmp")){
					handler.sendEmptyMessage(18);
					return;
				}
				Message msg_xiangce = handler.obtainMessage(7, filepath);
				handler.sendMessage(msg_xiangce);//放进缓存或者存在本地地址
				break;
			// 相机
			case 10001:					
				uri= data.getData();
				L.d("拍照","uri===="+uri);
				try {	
					outputStream = new FileOutputStream(fpath);
					if (uri != null) {
						InputStream input = null;
						input = resolver
								.openInputStream(Uri.parse(uri.toString()));
						byte[] bytes = new byte[1024];
						int len = -1;
						
						try {
							while ((len = input.read(bytes)) != -1) {
								outputStream.write(bytes, 0, len);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								outputStream.close();
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							input = null;
						}
					} else {
						Bundle bundle_t = data.getExtras();
						L.d("CommonTool", "bundle_t==="+bundle_t);
						if (bundle_t != null) {
							Bitmap bitmap = (Bitmap) bundle_t.get("data");
							try {
								bitmap.compress(CompressFormat.JPEG, 100,
										outputStream);

							} finally {
								if (bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
								bitmap = null;
							}

						} else {
							fpath = "";
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (outputStream != null) {
						try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					outputStream = null;
				}
				// Both requests then check the new path the same way initData does and post
				// message 7 to load, check and compress it.
				filepath=fpath;
				type=2;
				if(TextUtils.isEmpty(filepath)){
					handler.sendEmptyMessage(17);
					return;
				}else if(filepath.endsWith("bmp")){
					handler.sendEmptyMessage(18);
					return;
				}
				Message msg_camera = handler.obtainMessage(7, filepath);
				handler.sendMessage(msg_camera);//放进缓存或者存在本地地址
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 0 asks before leaving; "是" finishes the screen and "否" only closes the dialog.
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("通知")
					.setMessage("确定要离开吗？所有信息将不会保存")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									finish();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
								}
							})
					.create();
			break;
		}
		return dialog;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress dialog shows, Back only hides it and interrupts the send thread, and
		// the event is consumed; the platform threads it already started are separate Thread
		// objects and are not interrupted here.
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing()) {
			dialog.hide();
			if(sendTask!=null){
				if(sendTask.isAlive()){
					sendTask.interrupt();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The progress dialog is created only in setView, so its null check also guards the
		// interrupt.
		if(dialog!=null){
			dialog.dismiss();
			if(sendTask!=null){
				if(sendTask.isAlive()){
					sendTask.interrupt();
				}
			}
		}
		
		if(current_bmp != null && !current_bmp.isRecycled()){
			current_bmp.recycle();
		}
		super.onDestroy();
	}
	
	/**
	 * 压缩图片
	 * @param bmp 要压缩的图片
	 * @param end 临时文件的扩展名
	 * @param format 压缩格式
	 * @param quality 压缩质量
	 * @return 压缩后文件是否不超过200K
	 */
	private boolean picQualityChange(Bitmap bmp,String end,Bitmap.CompressFormat format,int quality){
		// Compresses into a fixed file under the external storage root named "samplecache" plus
		// the given extension, deleting any earlier copy first.
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();// 文件的根目录
		String fpath = root + "/samplecache."+end;// 文件的全路径名
		File f = new File(fpath);
		f.delete();
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened the method returns false before filepath is changed.
			return false;
		}
	    bmp.compress(format, quality, out);
	    if(out!=null){
	    	try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
		

		// The result is true when the written file is 200 KB or less, and filepath now points to
		// this temporary file whatever the size.
		long sizeKb = f.length() >> 10;// Byte --> Kb
		
		L.d("当前文件大小", sizeKb+"");
		
		boolean result=(sizeKb <= 200)?true:false;
		filepath = f.getPath();
		
		return result;
	}
}
