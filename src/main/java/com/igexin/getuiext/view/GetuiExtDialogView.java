/*
 * Builds and drives an upgrade popup. ShowDialogView inflates a layout found by name, skins it
 * from asset images, fills it from the launching intent's extras, attaches click listeners, and
 * adds up to four recommended-app rows from applists. Every widget and state value lives in a
 * static field, so later callbacks (updateProcessBarStatus, refreshDownloadSatus,
 * changeInstallStatus) rewrite whichever dialog was built last. ShowDialogView must run first,
 * because it sets context, itent and the views those callbacks touch. The main button keeps its
 * state in status, and each recommended row keeps its own in a RecommendHolder; download control
 * and install requests go out as broadcasts followed by a reporting call to GetuiExtService.
 */
package com.igexin.getuiext.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.download.SdkDownLoader;
import com.igexin.getuiext.data.Consts;
import com.igexin.getuiext.service.GetuiExtService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetuiExtDialogView {
	
	/**
	 * Set to the popup activity on each ShowDialogView call; the asset reads, resource lookups and
	 * broadcasts in this class all go through it, so none of them can run before that call.
	 */
	public static Context context;
	static Activity activity;
	static boolean dialogShown = false;
	/**
	 * Extra "pkgname" of the last launching intent, used as the key into
	 * GetuiExtService.appInfoMap.
	 */
	static String pkgName = "";
	static int count = 0;
	public static TextView updateMsgTextView;
	public static TextView updateMsg1TextView;
	public static TextView updateMsg2TextView;	
	/**
	 * Main button state: 0 after ShowDialogView, 1 while running (pause shown), 2 when paused
	 * (continue shown), 3 once progress reaches 100 (install shown), 4 after changeInstallStatus
	 * matches this app (open shown).
	 */
	static int status = 0;
	/**
	 * Launching intent of the last dialog; updateProcessBarStatus and changeInstallStatus do
	 * nothing while it is still null.
	 */
	public static Intent itent ;
	/**
	 * Recommended entries; only the first four get a row, and each shown entry with a non-empty
	 * k() is also registered in appInfoMap.
	 */
	public static List applists = new ArrayList();
	/**
	 * One holder per visible recommended row, cleared at the start of each ShowDialogView and
	 * searched by the callbacks by k() or by download id.
	 */
	static List recommendHolders = new ArrayList();
	public static ProgressBar progressBar;
	public static TextView appNameTextView;
	public static TextView uploadStatusTextView;
	public static TextView statusTextView1;
	public static TextView statusTextView2;
	public static TextView statusTextView3;
	public static TextView statusTextView4;
	public static TextView manageTextView;
	public static TextView wifiTextView;
	public static TextView nextTextView;
	public static TextView versionTextView;
	public static TextView sizeTextView;
	public static TextView needSizeTextView;
	public static ImageView logoImageView;
	public static ImageView recommendImageView1;
	public static ImageView recommendImageView2;
	public static ImageView recommendImageView3;
	public static ImageView recommendImageView4;
	public static ImageView uploadImageView;
	public static ImageView closeImageView;
	public static ImageView clickDownImageView;
	public static LinearLayout clickDownLinearLayout;
	public static LinearLayout clickListLinearLayout;
	public static TextView recommend1TextView;
	public static TextView recommend2TextView;
	public static TextView recommend3TextView;
	public static TextView recommend4TextView;
	
	public static TextView recInstall1;
	public static TextView recInstall2;
	public static TextView recInstall3;
	public static TextView recInstall4;
	public static ProgressBar recProgressBar1;
	public static ProgressBar recProgressBar2;
	public static ProgressBar recProgressBar3;
	public static ProgressBar recProgressBar4;
	public static TextView titleTextView;
	/**
	 * Download id of the main app; refreshDownloadSatus compares incoming ids with it to choose
	 * between the main button and the recommended rows.
	 */
	public static int downloadId = -1;
	/**
	 * Last file path reported for the main app by updateProcessBarStatus.
	 */
	public static String filePath;
	public static Handler handler = null;

	/**
	 * Returns the filled dialog view, or null when the layout resource cannot be found. When
	 * iscontinue is true, the main button starts in the running state (status 1) instead of 0.
	 */
	public static View ShowDialogView(Intent intent,boolean iscontinue,Activity popupActivity,int downloadid) {	
		status = 0;
		downloadId = downloadid;
		// A new handler is created for each dialog, replacing the previous one.
		handler = new LogoHandler();
		recommendHolders.clear();
		activity=popupActivity;
		context = popupActivity;
		pkgName = intent.getStringExtra("pkgname");
		itent =intent;
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is resolved by name in the hosting package at run time; getIdentifier gives 0
		// when no such resource exists, which ends the build here.
		int resId = getResId(context,"increment_popup_dialog","layout");
		if(resId == 0)
			return null;
		view = inflater.inflate(resId, null);		
		View background = view.findViewById(getResId(context,"m_background","id"));
		try {
			
			// Decoding a .9.png only yields a nine-patch chunk when the asset was compiled as one;
			// getNinePatchChunk then returns data that isNinePatchChunk accepts, otherwise the
			// background keeps its layout default.
			InputStream is = context.getAssets().open("inc_bg.9.png");
	        Bitmap bitmap = BitmapFactory.decodeStream(is);
	        is.close();
        	
	        byte[] chunk = bitmap.getNinePatchChunk();
	        if (NinePatch.isNinePatchChunk(chunk)) {
	        	NinePatchDrawable patchy = new NinePatchDrawable(bitmap, chunk,
	                new Rect(), null);
	            if(patchy!=null){
	            	background.setBackgroundDrawable(patchy);
	            }
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// May be null when pkgName is not in appInfoMap; the listeners below receive it either
		// way.
		com.igexin.getuiext.data.b info = (com.igexin.getuiext.data.b)GetuiExtService.appInfoMap.get(pkgName);
		
		titleTextView = (TextView)view.findViewById(getResId(context,"app_name_title","id"));		
		titleTextView.setText(String.format("%1$s正在升级...", intent.getStringExtra("name")));
		
		
		appNameTextView  = (TextView)view.findViewById(getResId(context,"app_name","id"));
		appNameTextView.setText(intent.getStringExtra("name"));
		
	
		versionTextView = (TextView)view.findViewById(getResId(context,"app_version","id"));
		versionTextView.setText(String.format("版本:%1$s", intent.getStringExtra("versionName")));
	
		uploadStatusTextView  = (TextView)view.findViewById(getResId(context,"upload_status","id"));
		uploadStatusTextView.setText("更新");
		
		long fullSize = intent.getLongExtra("fullSize",0);
		long diffSize = intent.getLongExtra("diffSize",0);
		
		
		sizeTextView = (TextView)view.findViewById(getResId(context,"app_size","id"));		
		// Bytes are shown as megabytes with two decimals, e.g. fullSize 5242880 gives
		// 5242880/1048576 = 5.00, so the text reads "大小:5.00M".
		sizeTextView.setText(String.format("大小:%1$s", String.format("%.2f", (float)fullSize/(1024*1024))+"M"));
		
		// With a positive diffSize the full size is struck through and the smaller size is shown
		// beside it, e.g. 1572864 bytes gives "只需:1.50M", together with the extra badge image.
		if(diffSize>0){
			// setFlags replaces all paint flags, so anti-aliasing has to be set again alongside
			// the strike-through.
			sizeTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		
			needSizeTextView = (TextView)view.findViewById(getResId(context,"app_need_size","id"));
			needSizeTextView.setVisibility(View.VISIBLE);
			needSizeTextView.setText(String.format("只需:%1$s", String.format("%.2f", (float)diffSize/(1024*1024))+"M"));
			try {
				ImageView provinceImage = (ImageView)view.findViewById(getResId(context,"app_logo_province","id"));
				provinceImage.setVisibility(View.VISIBLE);
				InputStream is = context.getAssets().open("inc_province.png");
		        Bitmap bitmap = BitmapFactory.decodeStream(is);
		        is.close();
		        provinceImage.setImageBitmap(bitmap);
			} catch (IOException e) {
			}
		}
		String description = intent.getStringExtra("description");
		// Only the first two "<br>"-separated parts are shown. split returns at least one element,
		// so the first message line is always filled.
		String[] lines = description.split("<br>");		
		if(lines!=null && lines.length>0){
			updateMsgTextView = (TextView)view.findViewById(getResId(context,"update_msg","id"));
			updateMsgTextView.setText("更新说明:");
			updateMsg1TextView = (TextView)view.findViewById(getResId(context,"update_msg1","id"));
			updateMsg1TextView.setText(lines[0]);
			updateMsg2TextView = (TextView)view.findViewById(getResId(context,"update_msg2","id"));
			if(lines.length>1){
				updateMsg2TextView.setText(lines[1]);
			}
		}
		
		logoImageView = (ImageView)view.findViewById(getResId(context,"app_logo","id"));
		
		// The asset placeholder, or the platform default icon, stays visible until the
		// asynchronous load from appIcon finishes.
		Bitmap defaultBitmap = GetuiExtService.getInstance().getImageFromAssetsFile("inc-default.png");
		if(defaultBitmap !=null){
			logoImageView.setImageBitmap(defaultBitmap);
		}else{
			logoImageView.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		// Position 0 identifies the main logo to the load task; recommended rows use 1 to 4.
		refreshAppLogoImage(0,intent.getStringExtra("appIcon"),logoImageView);
		
		// An IOException on any asset in this block skips every load and view lookup after it in
		// the same block.
		try{
			uploadImageView = (ImageView)view.findViewById(getResId(context,"click_upload","id"));
			InputStream is = context.getAssets().open("inc_update.png");
	        Bitmap bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        uploadImageView.setImageBitmap(bitmap);
	        		
			closeImageView = (ImageView)view.findViewById(getResId(context,"close","id"));
			is = context.getAssets().open("inc_icon_close.png");
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        closeImageView.setImageBitmap(bitmap);
	        
	        clickDownImageView = (ImageView)view.findViewById(getResId(context,"click_down_img","id"));
			is = context.getAssets().open("inc_click_down.png");
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
	        clickDownImageView.setImageBitmap(bitmap);
	        
	        clickDownLinearLayout = (LinearLayout)view.findViewById(getResId(context,"click_down","id"));
			
	        is = context.getAssets().open("inc_more.png");        
			Drawable drawable = Drawable.createFromStream(is, null);
			is.close();
	        clickDownLinearLayout.setBackgroundDrawable(drawable);
	        
	        clickListLinearLayout = (LinearLayout)view.findViewById(getResId(context,"down_click_linearLayout","id"));
	        
	        is = context.getAssets().open("inc_bg2.png");        
			drawable = Drawable.createFromStream(is, null);
			is.close();
			clickListLinearLayout.setBackgroundDrawable(drawable);
			
		}catch(IOException e){
			e.printStackTrace();
		}
		
		TextView otherTextView = (TextView)view.findViewById(getResId(context,"other_operation","id"));		
		otherTextView.setText("还可以进行以下操作：");
		
		manageTextView = (TextView)(view.findViewById(getResId(context,"manage_app","id")));
		try {
			InputStream is = context.getAssets().open("inc_btn_normal.png");
			BitmapDrawable bp = new BitmapDrawable(BitmapFactory.decodeStream(is));
			is.close();
			manageTextView.setBackgroundDrawable(bp);
		}  catch (IOException e) {
			e.printStackTrace();
		}
		manageTextView.setText("管理此应用");
		
		wifiTextView = (TextView)view.findViewById(getResId(context,"wifi_download","id") );

		try {
			InputStream is = context.getAssets().open("inc_btn_focus.png");
			BitmapDrawable bp = new BitmapDrawable(BitmapFactory.decodeStream(is));
			is.close();
			wifiTextView.setBackgroundDrawable(bp);
		}  catch (IOException e) {
			e.printStackTrace();
		}
		wifiTextView.setText("WiFi下下载");
		
		
		nextTextView = (TextView)(view.findViewById(getResId(context,"next_time","id")));
		nextTextView.setText("下次再说");
		nextTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		
		progressBar = (ProgressBar)view.findViewById(getResId(context,"app_progress","id"));
		
		// A resumed download shows the pause image and label with status 1; if that asset fails,
		// the button keeps status 0 and the update label.
		if (iscontinue) {
			try {
				InputStream is = context.getAssets().open("inc_pause.png");
				uploadImageView.setImageBitmap(BitmapFactory.decodeStream(is));
				is.close();
				uploadStatusTextView.setText("暂停");
				status = 1;
			} catch (IOException e) {
			}
		}

        uploadImageView.setOnClickListener(new UpgradeClickListener(iscontinue, info));
	
		closeImageView.setOnClickListener(new CloseClickListener(info));
		manageTextView.setOnClickListener(new ManageClickListener(info));
		wifiTextView.setOnClickListener(new WifiClickListener(info));
		clickDownLinearLayout.setOnClickListener(new MoreClickListener());				
		nextTextView.setOnClickListener(new NextTimeClickListener(info));
		
		// The recommended section appears only when applists has entries; otherwise the "maybe"
		// header is hidden below.
		int size = applists.size();
		if(size>0){
			TextView maybeTextView = (TextView)view.findViewById(getResId(context,"maybe","id"));
			if(maybeTextView != null){
				maybeTextView.setVisibility(View.VISIBLE);
				maybeTextView.setText("您可能还喜欢如下应用：");
			}
			
			// The layout has four rows, so later entries are ignored.
			if(size>4){
				size = 4;
			}
			String bis = "";
			
			// One drawable instance is shared as the background of every row's install label; it
			// stays null if the asset cannot be read.
			BitmapDrawable background_rec= null;
			try {
				InputStream is = context.getAssets().open("inc_setup_bg.png");
				background_rec = new BitmapDrawable(BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException e) {
			}
			// Each case fills row i+1 with the same steps: unhide the row, show a placeholder
			// logo, start the logo load for position i+1, fill the texts, record the widgets in a
			// RecommendHolder, attach the shared listener, and pass the 1-based row number to c().
			for(int i=0;i<size;i++){
				switch(i){
				case 0:
					view.findViewById(getResId(context,"recommend_lin1","id")).setVisibility(View.VISIBLE);
				
					recommendImageView1 = (ImageView)view.findViewById(getResId(context,"recommend_logo1","id"));	
					if(defaultBitmap !=null){
						recommendImageView1.setImageBitmap(defaultBitmap);
					}else{
						recommendImageView1.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					refreshAppLogoImage(i+1,((com.igexin.getuiext.data.b)applists.get(i)).d(),recommendImageView1);
					
					recommend1TextView = (TextView)view.findViewById(getResId(context,"recommend1","id"));
					recommend1TextView.setText(((com.igexin.getuiext.data.b)applists.get(i)).a());
					statusTextView1 = (TextView)view.findViewById(getResId(context,"status1","id"));
		
					recInstall1 = (TextView)view.findViewById(getResId(context,"rec_install1","id"));
					if(background_rec!=null){
						recInstall1.setBackgroundDrawable(background_rec);
					}
					recInstall1.setText("点击安装");		
					recProgressBar1 =  (ProgressBar)view.findViewById(getResId(context,"recommend_pro1","id"));
					RecommendHolder holder1 = new RecommendHolder();
					holder1.info = (com.igexin.getuiext.data.b)applists.get(i);
					holder1.logoImageView = recommendImageView1;
					holder1.statusTextView = statusTextView1;
					holder1.installTextView = recInstall1;
					holder1.progressBar =recProgressBar1;
					recommendHolders.add(holder1);
					recommendImageView1.setOnClickListener(recommendClickListener);
					
					((com.igexin.getuiext.data.b)applists.get(i)).c(i+1);
					break;
				case 1:
					view.findViewById(getResId(context,"recommend_lin2","id")).setVisibility(View.VISIBLE);
					
					recommendImageView2 = (ImageView)view.findViewById(getResId(context,"recommend_logo2","id"));			
					if(defaultBitmap !=null){
						recommendImageView2.setImageBitmap(defaultBitmap);
					}else{
						recommendImageView2.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					refreshAppLogoImage(i+1, ((com.igexin.getuiext.data.b)applists.get(i)).d(), recommendImageView2);
					recommend2TextView = (TextView)view.findViewById(getResId(context,"recommend2","id"));
					recommend2TextView.setText(((com.igexin.getuiext.data.b)applists.get(i)).a());
					statusTextView2 = (TextView)view.findViewById(getResId(context,"status2","id"));
				
					
					recInstall2 = (TextView)view.findViewById(getResId(context,"rec_install2","id"));
					if(background_rec!=null){
						recInstall2.setBackgroundDrawable(background_rec);
					}
					recInstall2.setText("点击安装");		
					recProgressBar2 =  (ProgressBar)view.findViewById(getResId(context,"recommend_pro2","id"));					
					RecommendHolder holder2 = new RecommendHolder();
					holder2.info = (com.igexin.getuiext.data.b)applists.get(i);
					holder2.logoImageView = recommendImageView2;
					holder2.statusTextView = statusTextView2;
					holder2.installTextView = recInstall2;
					holder2.progressBar =recProgressBar2;					
					recommendHolders.add(holder2);
					recommendImageView2.setOnClickListener(recommendClickListener);
					
					((com.igexin.getuiext.data.b)applists.get(i)).c(i+1);
					break;							
				case 2:
					view.findViewById(getResId(context,"recommend_lin3","id")).setVisibility(View.VISIBLE);
				
					recommendImageView3 = (ImageView)view.findViewById(getResId(context,"recommend_logo3","id"));				
					if(defaultBitmap !=null){
						recommendImageView3.setImageBitmap(defaultBitmap);
					}else{
						recommendImageView3.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					refreshAppLogoImage(i+1, ((com.igexin.getuiext.data.b)applists.get(i)).d(), recommendImageView3);
					
					recommend3TextView = (TextView)view.findViewById(getResId(context,"recommend3","id"));
					recommend3TextView.setText(((com.igexin.getuiext.data.b)applists.get(i)).a());
					statusTextView3 = (TextView)view.findViewById(getResId(context,"status3","id"));
					
					recInstall3 = (TextView)view.findViewById(getResId(context,"rec_install3","id"));
					if(background_rec!=null){
						recInstall3.setBackgroundDrawable(background_rec);
					}
					recInstall3.setText("点击安装");		
					recProgressBar3 =  (ProgressBar)view.findViewById(getResId(context,"recommend_pro3","id"));					
					RecommendHolder holder3 = new RecommendHolder();
					holder3.info = (com.igexin.getuiext.data.b)applists.get(i);
					holder3.logoImageView = recommendImageView3;
					holder3.statusTextView = statusTextView3;
					holder3.installTextView = recInstall3;
					holder3.progressBar = recProgressBar3;
					recommendHolders.add(holder3);
					recommendImageView3.setOnClickListener(recommendClickListener);
					((com.igexin.getuiext.data.b)applists.get(i)).c(i+1);
					break;
				case 3:
					view.findViewById(getResId(context,"recommend_lin4","id")).setVisibility(View.VISIBLE);					
					recommendImageView4 = (ImageView)view.findViewById(getResId(context,"recommend_logo4","id"));	
					if(defaultBitmap !=null){
						recommendImageView4.setImageBitmap(defaultBitmap);
					}else{
						recommendImageView4.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					refreshAppLogoImage(i+1, ((com.igexin.getuiext.data.b)applists.get(i)).d(), recommendImageView4);
					
					recommend4TextView = (TextView)view.findViewById(getResId(context,"recommend4","id"));
					recommend4TextView.setText(((com.igexin.getuiext.data.b)applists.get(i)).a());
					statusTextView4 = (TextView)view.findViewById(getResId(context,"status4","id"));		
					
					recInstall4 = (TextView)view.findViewById(getResId(context,"rec_install4","id"));
					if(background_rec!=null){
						recInstall4.setBackgroundDrawable(background_rec);
					}
					recInstall4.setText("点击安装");		
					recProgressBar4 =  (ProgressBar)view.findViewById(getResId(context,"recommend_pro4","id"));					
					RecommendHolder holder4 = new RecommendHolder();
					holder4.info = (com.igexin.getuiext.data.b)applists.get(i);
					holder4.logoImageView = recommendImageView4;
					holder4.statusTextView = statusTextView4;
					holder4.installTextView = recInstall4;
					holder4.progressBar = recProgressBar4;
					recommendHolders.add(holder4);
					recommendImageView4.setOnClickListener(recommendClickListener);
					
					((com.igexin.getuiext.data.b)applists.get(i)).c(i+1);
					break;
				}
				// Entries with a non-empty k() are registered in appInfoMap under that key, so
				// later lookups by key find them, and one reporting line per entry is gathered.
				if(i<4&&(((com.igexin.getuiext.data.b)applists.get(i)).k() != null) && !((com.igexin.getuiext.data.b)applists.get(i)).k().equals("")){
					GetuiExtService.appInfoMap.put(((com.igexin.getuiext.data.b)applists.get(i)).k(), applists.get(i));
					// Lines are joined with "\n", so two entries A and B give "A\nB" with no
					// leading or trailing separator.
					String item = bis.equals("")?GetuiExtService.getBIData(((com.igexin.getuiext.data.b)applists.get(i)),1,false):"\n"+GetuiExtService.getBIData(((com.igexin.getuiext.data.b)applists.get(i)),1,false);
					bis = bis.equals("")?item:bis+item;
				}
			}
			// All shown entries are reported in one message, and only when at least one line was
			// gathered.
			if(!bis.equals("")){
				GetuiExtService.sendBIMessage(bis, "3");
			}
			
		}else{
			view.findViewById(getResId(context,"maybe","id")).setVisibility(View.GONE);
		}
		return view;
	}	
	
	/**
	 * For an upgrade, the file's MD5 from Md5Util must equal info.h() or info.g() before the
	 * install broadcast is sent; on a mismatch only a toast is shown. Other installs are broadcast
	 * without a check, and in every case the notification for downloadid is cancelled.
	 */
	static void installWithCheck(Context ctx, int downloadid, String file,
			com.igexin.getuiext.data.b info, boolean isupgrade) {
		String filemd5 ;
		String filesha1;
		String filemd5_in;
		if (isupgrade) {
			filemd5 = com.igexin.getuiext.util.Md5Util.getFileMd5(
					ctx,
					info.k(),
					file);			
			filemd5_in = info.h();
			filesha1 = info.g();
			if ((filemd5.equals(filemd5_in))
					|| (filemd5.equals(filesha1))) {

				sendBroadcastInstall(downloadid, file, info, isupgrade);
			} else {
				Toast.makeText(ctx,
						"安装包信息缺失，下次再试试！", Toast.LENGTH_LONG).show();
			}
		} else {
			sendBroadcastInstall(downloadid, file, info, isupgrade);
		}
		int notifyid = com.igexin.getuiext.util.NotifyUtil.getNotifyId(downloadid);
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(notifyid);
	}
	
	/**
	 * Looks a resource up by name and type in the application's own package; returns 0 when none
	 * exists.
	 */
	public static int getResId(Context context,String name,String defType){
		return context.getResources().getIdentifier(name, defType, context.getApplicationInfo().packageName);
	}
	
	/**
	 * A single listener instance is shared by the logos of all four recommended rows.
	 */
	static View.OnClickListener recommendClickListener = new RecommendClickListener();
	
	/**
	 * Uses notificationInfoMap to find the entry for downloadid. If its a() equals the intent's
	 * "name" extra, the main bar is updated; otherwise the first row whose k() matches is updated
	 * and the search stops. Nothing happens when no entry is found.
	 */
	public static void updateProcessBarStatus(int downloadid,int process,String file) {		
			if(itent != null){
				com.igexin.getuiext.data.b info = (com.igexin.getuiext.data.b)GetuiExtService.notificationInfoMap.get(downloadid);
				String apkName = itent.getStringExtra("name");
				
				if(info != null){
					if(info.a().equals(apkName)){
						progressBar.setProgress(process);
						filePath = file;
						// At 100 the main button switches to the install image and status 3; if
						// the asset fails, the status is left as it was.
						if(process ==100){
							try {
								InputStream is = context.getAssets().open("inc_setup.png");
								uploadImageView.setImageBitmap(BitmapFactory.decodeStream(is));
								is.close();
								uploadStatusTextView.setText("安装");
								status = 3;
							} catch (IOException e) {
							}
						}
					}else{
						Iterator iter = recommendHolders.iterator();
						RecommendHolder holder;
						while(iter.hasNext()){
							holder = (RecommendHolder)iter.next();						
							if(info.k().equals(holder.info.k())){
								holder.progressBar.setProgress(process);
								// Storing the id here is what lets refreshDownloadSatus match this
								// row later.
								holder.downloadId = downloadid;
							
								// A finished row keeps the file path for the install step and
								// moves to state 3.
								if(process == 100){
									holder.state =3;
									holder.filePath = file;
									holder.statusTextView.setText("安装");
								}
								return ;
							}
						}
					}
			}
		}
	}
	
	/**
	 * The name is compared with the intent's "name" extra for the main button, but with k() for
	 * the rows, and every matching row is updated. An asset failure leaves the main button
	 * unchanged.
	 */
	public static void changeInstallStatus(String appname){
		if(itent !=null){
			String apkName = itent.getStringExtra("name");
			try{
			if(appname.equals(apkName)){
				
					InputStream is = context.getAssets().open("inc_open.png");
					uploadImageView.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
					uploadStatusTextView.setText("打开");
					status = 4;
				}else{
					Iterator iter = recommendHolders.iterator();
					RecommendHolder holder;
					while(iter.hasNext()){
						holder  = (RecommendHolder)iter.next();
						if(appname.equals(holder.info.k())){
							holder.statusTextView.setText("打开");
							holder.state = 4;
						}
					}
				}
			}catch(IOException e){		
			}
		}
	}
	
	public static void startOpenApp(String appid){
		// Starts the launch activity of the given package through the popup context.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(appid);
		context.startActivity(intent);
	}
	
	/**
	 * Starts a download task for info and returns the id from the downloader. When j() is null,
	 * g("full") is called first. The id is saved through ArchiverUtil only if basicDataHelper
	 * exists.
	 */
	public static int startDownloadService(com.igexin.getuiext.data.b info,boolean isUpdate) {
		if (info.j() == null) {
			info.g("full");
		}

		String title = info.a();
		String logo = info.d();
		String url = info.i();

		SdkDownLoader downLoader = SdkDownLoader.getInstantiate(context);
		// Every task shares one download directory and one task tag, set on the shared downloader
		// instance.
		downLoader.setDownloadDir("/libs/tmp/");
		com.igexin.getuiext.data.DownloadInfo dinfo = new com.igexin.getuiext.data.DownloadInfo(url, title, logo);
		int downloadid = downLoader.newTask(dinfo.getUrl(), dinfo.getTitle(), dinfo.getLogo(), isUpdate,"GETUI_INC");

		
		// Called after the task is created, whatever id newTask returned.
		GetuiExtService.DownLoadFormOriginalUrl(info);
		if (GetuiExtService.basicDataHelper != null) {
			com.igexin.getuiext.a.ArchiverUtil archiverUtil = new com.igexin.getuiext.a.ArchiverUtil(
					GetuiExtService.basicDataHelper);
			archiverUtil.saveDownload(downloadid, info);
		}
		return downloadid;
	}

	public static void refreshAppLogoImage(int position,String appIconUrl,ImageView logoImage){
		new LogoLoadTask(appIconUrl,position).execute();
	}
	
	/**
	 * The main button is updated only when downloadid equals downloadId; any status other than
	 * "pause" counts as running. Otherwise every row whose stored downloadId matches is updated,
	 * and a row's id is only set once progress for it has arrived.
	 */
	public static void refreshDownloadSatus(int downloadid,String downloadStatus){
		if (downloadId == downloadid) {
			try {
				if ("pause".equals(downloadStatus)) { // 暂停状态
					status = 2;
					InputStream is = context.getAssets().open("inc_start.png");
					uploadImageView.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
					uploadStatusTextView.setText("继续");
				} else { // 继续状态
					status = 1;
					uploadStatusTextView.setText("暂停");
					InputStream is = context.getAssets().open("inc_pause.png");
					uploadImageView.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
				}
			} catch (IOException e) {
			}
		} else {
			Iterator iter = recommendHolders.iterator();
			RecommendHolder holder;
			while (iter.hasNext()) {
				holder = (RecommendHolder) iter.next();
				if (holder.downloadId == downloadid) {
					if ("pause".equals(downloadStatus)) { // 暂停状态
						holder.state = 2;
						holder.statusTextView.setText("暂停");
					} else { 
						holder.state = 1;
						holder.statusTextView.setText("正在下载");
					}
				}
			}
		}
	}
	
	
	/**
	 * Asks the downloader, through a broadcast, to pause task downloadId, then reports code 8 for
	 * an upgrade or 6 otherwise; a null info skips the report.
	 */
	public static void pauseDownloadService(int downloadId,com.igexin.getuiext.data.b info,boolean isupgrade) {
		Intent intent = new Intent(
				"com.igexin.download.action.notify.click");
		intent.putExtra("action", "pause");
		intent.putExtra("id", downloadId);
		context.sendBroadcast(intent);
		if(info != null){
			if(isupgrade)
				GetuiExtService.uploadBIData(info, 8,isupgrade);
			else
				GetuiExtService.uploadBIData(info, 6,isupgrade);
		}
	}

	/**
	 * Same broadcast as pause but with action "run", reporting code 9 for an upgrade or 7
	 * otherwise.
	 */
	public static void continueDownloadService(int downloadId,com.igexin.getuiext.data.b info,boolean isupgrade) {
		Intent intent = new Intent(
				"com.igexin.download.action.notify.click");
		intent.putExtra("action", "run");
		intent.putExtra("id", downloadId);
		context.sendBroadcast(intent);
		if(info != null){
			if(isupgrade)
				GetuiExtService.uploadBIData(info, 9,isupgrade);
			else
				GetuiExtService.uploadBIData(info, 7,isupgrade);
		}
	}	
	
	/**
	 * Broadcasts an install request carrying the file path, download id and Consts.verifyCode,
	 * then reports code 6 for an upgrade or 5 otherwise.
	 */
	public static void sendBroadcastInstall(int downloadId,String file,com.igexin.getuiext.data.b info,boolean isupgrade) {
		Intent intent = new Intent(
				"com.igexin.increment");
		intent.putExtra("action", "install");
		intent.putExtra("filepath", file);
		intent.putExtra("downloadId", downloadId);
		intent.putExtra("verifyCode", Consts.verifyCode);
		context.sendBroadcast(intent);
		if(info != null){
			if(isupgrade)
				GetuiExtService.uploadBIData(info, 6,isupgrade);
			else
				GetuiExtService.uploadBIData(info, 5,isupgrade);
		}
	}
	
	/**
	 * Fetches and decodes an image over HTTP with 6-second connect and read timeouts; any
	 * exception gives null, and the connection is always disconnected.
	 */
	public static Bitmap getHttpBitmap(String urlString) {
		Bitmap bm = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bm;
	}
}
