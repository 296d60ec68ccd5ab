/*
 * Gathers device and app helpers used across the app: launching and detecting installed packages,
 * listing installed apps by filter, a custom dialog, screen navigation with extras, and version,
 * channel, phone and carrier lookups. In the download flow, addDownload fetches an access token
 * and stores it in SafePreference, then getDownload puts that token into the item's link, fetches
 * the real file link and hands it to AppDownloadManager. In the traffic flow, clickApp launches
 * through the instance startApp, which saves a per-uid byte snapshot in TrafficBeginDb and the
 * change since the last snapshot in TrafficAppDb. Static pm is set by queryFilterAppInfo and read
 * by getAppInfo. The carrier methods share state through OperatorConstant, so getCarrieroperator
 * must run before sendFlowQuerySms.
 */
package com.jalvilin.util;


import com.jalvilin.Interface.AlertDialogButtonInterface;
import com.jaldera.ellipsis.util.HttpConnectManage;
import com.jaldera.ellipsis.util.SafePreference;
import com.jaldera.ellipsis.fragment_appmarket.HttpUtil;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.app.JalvilinApplication;
import com.jalvilin.service.ActivateService;
import com.jalvilin.storage.preferences.SavePreferences;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jaldera.ellipsis.service.TrafficService;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.constant.ConstantHttpUrl;
import com.jaldera.ellipsis.constant.OperatorConstant;
import com.jaldera.ellipsis.db.TrafficAppDb;
import com.jaldera.ellipsis.db.TrafficBeginDb;
import com.jaldera.ellipsis.download.text.DownloadHelper;
import com.jaldera.ellipsis.downloadtext.util.DownloadItem;
import com.jaldera.ellipsis.downloadtext.util.MediaItem;
import com.jaldera.providers.AppDownloadManager;
import com.jaldera.providers.downloads.AppDownLoadDAO;
import com.jaldera.providers.downloads.AppDownLoadVO;
import com.jaldera.ellipsis.model.Accesstoken;
import com.jaldera.ellipsis.model.AppFileItem;
import com.jalvilin.entity.AppManage;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.entity.TrafficApp;
import com.jaldera.ellipsis.util.network.ConnectService;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 获取手机系统信息
 * 
 */
public class SystemUtil {

	/**系统相关信息的过滤参数*/
	final static public int FILTER_ALL_APP = 0; // 全部应用程序
	final static public int FILTER_SYSTEM_APP = 1; // 系统应用程序
	final static public int FILTER_THIRD_APP = 2; // 第三方应用程序
	final static public int FILTER_SDCARD_APP = 3; // SDcard中的应用程序
	final static public int HTTP_TIMEOUT = 25000;
	/**SDcard的所在路径*/
	final static public String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getPath();
	public static PackageManager pm;
	public static String adid="";

	/**
	 * 通过包名来开启或运行程序
	 *
	 * @param packageName
	 *            目标包名
	 *            @param context
	 *            上下文实例
	 */
	public static void startApp(String packageName, Context context) {
		// 下载记录在应用的下载层（getDownload 交给 AppDownloadManager，versionCode 是广告id）
		final AppDownLoadVO downloaded = new AppDownLoadDAO(context).findByPackName(packageName);
		// Reports the download only when a download record exists for this package; startPost gets
		// a null callback, so the launch below goes ahead whatever the report's outcome.
		if (downloaded != null) {
			HttpConnectManage connectManage = new HttpConnectManage();
			Map<String, String> params = new HashMap<String, String>();
			params.put("accesstoken", SafePreference.getString(context, "accesstoken"));
			params.put("adId", downloaded.versionCode + "");
			connectManage.startPost("https://m.vendor-site.example/1.b.1/record/download", params, context, null);
		}

		// 根据包名  运行Android的应用程序,通过启动该程序的默认的Activity
		PackageManager pm = context.getPackageManager();
		// Null for packages that are not installed or have no launcher activity, in which case
		// nothing is started.
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Set by the instance startApp and read by recordTraffic, so recordTraffic must run after
	 * startApp on the same instance.
	 */
	private ConnectivityManager connManager;
    public void startApp(String packname,int adid,Context context) {
        connManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // Recorded before launching, so the snapshot holds the uid's byte count at the moment of
        // the click.
        recordTraffic(packname,adid,context);
        Intent intent = pm.getLaunchIntentForPackage(packname);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
    public void recordTraffic(String packname,int adid,Context context){
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // With no active network no snapshot is taken, so the next saved change spans more than
        // one launch.
        if(info==null){
            return;
        }
        PackageInfo packinfo;
        try {
	        packinfo = context.getPackageManager().getPackageInfo(packname, 0);
	        int uid = packinfo.applicationInfo.uid;
	        // Both counters are cumulative for the uid, so their sum is the total bytes that uid
	        // has moved so far.
	        long revc=TrafficStats.getUidRxBytes(uid);
	        long tran=TrafficStats.getUidTxBytes(uid); 
	        Log.i("", "来到"+packname+(revc+tran));
           TrafficBeginDb db=new  TrafficBeginDb(context);
           TrafficApp   trafficApp=db.queryTraffic(packname);
           if(trafficApp!=null){
               
               TrafficAppDb appDb=new TrafficAppDb(context);
               
               // Saves the change since the previous snapshot against that snapshot's app id, e.g.
               // 1,000,000 before and 1,250,000 now saves 250,000. A first launch has no earlier
               // row and only stores the baseline.
               appDb.saveTraffic(packname, (revc+tran)-trafficApp.getTrafficNum(),trafficApp.getAppId());
           }
          // Stores the current total as text together with the new adid; it becomes the baseline
          // for the next launch.
          db.recordTraffic(packname,(revc+tran)+"",adid);
        } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
        }
    
       
    }


	// 判断软件是否安装 true表示已安装 false表示未安装
	public static boolean isAppInstalled(Context context, String uri) {
		boolean installed =false;
		try {  
		    // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
		    // these count as installed too.
		    context.getPackageManager().getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);  
		    installed =true;  
		} catch(PackageManager.NameNotFoundException e) {  
		    installed =false;  
		}  
		return installed;  
	}

	/**
	 * 请求网络数据
	 *
	 * */
	public static void getResource(final Context context, final String Url, final Handler handler) {
		// Relays the ConnectService result: what 1 forwards the String payload as what 1, and any
		// other what becomes what 2 with no payload. Each relay uses a new Message, since a
		// message already being handled cannot be sent again.
		ConnectService service = new ConnectService(context, Url, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Message msg1 = new Message();
				if (msg.what == 1) {
					String data = (String) msg.obj; // 接收到返回的数据
					Log.i("SystemUtil", data);
					msg1.obj = data;
					msg1.what = 1; // 发回参数的标志
					handler.sendMessage(msg1);
				} else {
					msg1.what = 2; // 发回请求失败的标志
					handler.sendMessage(msg1);

				}
				super.handleMessage(msg);
			}
		});
		service.start(); // 开启线程连接Service
	}

	/**
	 * 页面切换
	 *
	 */
	public static void startActivity(Class<?> targetClazz, Map<String, ?> paramMap, Context context) {
		Intent intent = new Intent(context, targetClazz);
		if (paramMap != null) {
			Set<String> set =  paramMap.keySet();
			Iterator<String> it = set.iterator();
			while(it.hasNext()){
				String key = it.next();
				// Every value is cast to Serializable, so a value of any other type throws
				// ClassCastException here.
				intent.putExtra(key, (Serializable) paramMap.get(key));
			}
		}
		context.startActivity(intent);
	}

	/**
	 * 对外提供获取最新版本标号的方法 -- 本地的版本标号，从manifest中取值
	 * */
	public static int getVersionCode(Context mContext) {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo packageinfo = pm.getPackageInfo(
					mContext.getPackageName(), 0);
			versionCode = packageinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void showAlertDialog(Context context, int imgId, String messageString, String[] buttonString, AlertDialogButtonInterface listener) {

		final AlertDialogButtonInterface tempListener = listener;
		final Dialog alertDialog = new Dialog(context, R.style.MyDialog);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_alert);
		TextView messageTextView = (TextView) window.findViewById(R.id.tv_dialogAlert_message);
		ImageView alertImageView = (ImageView) window.findViewById(R.id.iv_dialogAlert);
		TextView tView_0 = (TextView) window.findViewById(R.id.tv_dialogAlert_0);
		TextView tView_1 = (TextView) window.findViewById(R.id.tv_dialogAlert_1);
		TextView tView_2 = (TextView) window.findViewById(R.id.tv_dialogAlert_2);
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog is 80% of ConstantData.SCREEN_WIDTH, so that value must be set before this
		// method is called.
		p.width = (int) (ConstantData.SCREEN_WIDTH * 0.8);
		messageTextView.setText(messageString);
		// Any length other than 1 to 3 leaves all three button views as the layout defines them,
		// with no text set.
		switch (buttonString.length) {
			case 1:
				tView_0.setText(buttonString[0]);
				tView_1.setVisibility(View.GONE);
				tView_2.setVisibility(View.GONE);
				break;
			case 2:
				tView_0.setText(buttonString[0]);
				tView_1.setText(buttonString[1]);
				tView_2.setVisibility(View.GONE);
				break;
			case 3:
				tView_0.setText(buttonString[0]);
				tView_1.setText(buttonString[1]);
				tView_2.setText(buttonString[2]);
				break;
			default:
				break;
		}

		if (imgId != 0) {
			alertImageView.setImageResource(imgId); //刻意不用setBackgroundResource，要不然Android形变时异常报错
		}
		else {
			alertImageView.setVisibility(View.GONE);
		}
		// Buttons report the indexes 0, 1 and 2 and pass the dialog along; dismissing it is up to
		// the listener, which must not be null.
		tView_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				tempListener.onButtonClickListener(0, alertDialog);

			}
		});

		tView_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempListener.onButtonClickListener(1, alertDialog);
			}
		});

		tView_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempListener.onButtonClickListener(2, alertDialog);
			}
		});
		alertDialog.show();
	}

	/**
	 * 获取已安装的应用程序信息环境
	 *
	 * @param filter
	 *            过滤应用程序的约束条件
	 *            @param context
	 *            上下文环境
	 */
	public static List<AppManage> queryFilterAppInfo(Context context,
													  int filter) {
		List<String> installed = new ArrayList<String>();
		// Kept in the static field because getAppInfo reads it for labels and icons.
		pm = context.getPackageManager(); // 获取系统PackageManager实例--系统提供的获取应用程序信息的类
		// 获取设备已安装的应用程序的信息，保存在列表中
		List<ApplicationInfo> listAppcations = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// 按应用显示名称对应用程序信息排序
		Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));

		List<AppManage> appInfos = new ArrayList<AppManage>(); // 保存过滤查到的AppInfo
		switch (filter) {
			// 1,获得全部应用程序
			case FILTER_ALL_APP:
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					appInfos.add(getAppInfo(app));
				}
				break;
			// 2,获得系统应用程序
			case FILTER_SYSTEM_APP: // 系统程序 (系统预装的程序)
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					if ((app.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) {
						appInfos.add(getAppInfo(app));
					}
				}
				break;
			// 3,获得第三方应用程序（包含仅安装在手机内存和SDcard的程序）
			case FILTER_THIRD_APP: // 第三方程序 ---可以自己删除不影响系统的
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					// Non-system apps are added, and so are system apps that have been updated;
					// only non-system package names go into installed, which is not returned.
					if ((app.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) <= 0) {
						appInfos.add(getAppInfo(app));
						installed.add(app.packageName);
					} else {
						// 更新过的系统程序也归入列表
						if ((app.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
							appInfos.add(getAppInfo(app));
						}
					}
				}
				break;
			// 4,获得sdcard里面的应用程序
			case FILTER_SDCARD_APP: // SDcard中安装的程序
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					if ((app.flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						appInfos.add(getAppInfo(app));
					}
				}
				break;
			default:
				// An unknown filter returns null, not an empty list, so callers must check for
				// null.
				appInfos = null;
				return appInfos;
		}
		return appInfos;
	}

	private static AppManage getAppInfo(ApplicationInfo app) {
		AppManage appInfo = new AppManage();
		appInfo.setAppLabel((String) app.loadLabel(pm));
		appInfo.setAppIcon(app.loadIcon(pm));
		appInfo.setPkgName(app.packageName);
		// 获取apk大小--以M为单位
		appInfo.setAppSize(new File(app.publicSourceDir).length() / 1024 / 1024
				+ "");
		appInfo.setAppName(app.loadLabel(pm).toString());
		// 向AppInfo中补充内容
		return appInfo;
	}

	/**
	 * 先获取accesstoken，再请求下载链接
	 * */
	public static void addDownload(final Context context, final AppMarketItem info) throws UnsupportedEncodingException {
		final HttpUtil http = HttpUtil.getInstance();
		http.sendGET(ConstantHttpUrl.tokenData(context),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Gson gson = new Gson();
						String string = result.result;
						Accesstoken accesstoken = gson.fromJson(string,
								Accesstoken.class);
						// The token is saved only on code 200, but getDownload runs either way and
						// uses whatever token is already stored.
						if (accesstoken.code==200) {
							SafePreference.save(context, "accesstoken", accesstoken.data.accesstoken);
						}
						getDownload(context,info);
					}


					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println(arg1);
						Toast.makeText(context, "获取下载链接失败",Toast.LENGTH_SHORT).show();
					}
				}, false, "正在加载...", null);
	}

	public static void getDownload(final Context context, final AppMarketItem info) {
		final HttpUtil http = HttpUtil.getInstance();

		String Path ;
		final String adid;
		HttpConnectManage.getaccesstoken(context);
		// When the download block's adId is 0, the use block supplies both the link and the ad id.
		if(info.download.adId==0){
			// The ${accesstoken} placeholder in the link is replaced with the stored token.
			Path=info.use.appFile.toString().replace("${accesstoken}", SafePreference.getString(context,"accesstoken"));
			adid=info.use.adId+"";
		}else{
			Path=info.download.appFile.toString().replace("${accesstoken}", SafePreference.getString(context,"accesstoken"));
			adid=info.download.adId+"";
		}

		http.sendGET(Path,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(msg);
				Toast.makeText(context, "获取下载链接失败",Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				final Gson gson = new Gson();
				String result = data.result;
				final AppFileItem appFileItem = gson.fromJson(result, AppFileItem.class);
				// The code is compared as a string here, while the token response above compares
				// it as a number.
				if (!appFileItem.code.equals("200")) {
					Toast.makeText(context, "下载链接失败",Toast.LENGTH_SHORT).show();
				}else{

					Toast.makeText(context, "下载送：" + appFileItem.data.giveCount,Toast.LENGTH_SHORT).show();
					String appPath = appFileItem.data.appFile.toString().replace("${accesstoken}", SafePreference.getString(context, "accesstoken"));

					String userAgent ="";
					String contentDisposition="";
					String mimetype="application/vnd.android.package-archive";
					long contentLength=0;
					// Only the image path, flow, account and apikey of mediaItem reach
					// startDownload; its other fields are set on the object alone.
					DownloadItem item = new DownloadItem(context,appPath);
					MediaItem mediaItem = new MediaItem();
					mediaItem.setGameId(adid);
					mediaItem.setAccount("0");
					mediaItem.setPassword("");
					mediaItem.setApikey("0");
					mediaItem.setPackName(info.packageName);
					mediaItem.setFlow(appFileItem.data.giveCount+"");
					mediaItem.setFileName(info.appName);
					mediaItem.setImagePath(info.download.iconFile);
					mediaItem.setId(item.getUrl());
					mediaItem.setUrl(item.getUrl());
					mediaItem.setName(item.getFileName());
					mediaItem.setMimetype(mimetype);
					mediaItem.setContentLength(contentLength);
					mediaItem.setContentDisposition(contentDisposition);
					mediaItem.setUserAgent(userAgent);
					mediaItem.setSrcPath(DownloadHelper.getDownloadPath() + "/" + item.getFileName());

					// 交给应用的下载层：下载列表、应用管理和下载完成的接收器都读它的记录
					new AppDownloadManager(context).startDownload(appPath, info.materialId, Integer.parseInt(adid),
							info.appName, info.packageName, mediaItem.getImagePath(), mediaItem.getFlow(), mediaItem.getAccount(), mediaItem.getApikey(), context);
				}
			}
		}, false, "", null);
	}
	public static PendingIntent installApk(Context context,String path) {
		Log.i("", path);
		File file = new File(path);
		Intent intent =new Intent();
		// The installer starts only when the file exists; the PendingIntent is built in both cases
		// and wraps an empty intent when the file is missing.
		if(file.exists()){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}else{
			Toast.makeText(context, "文件不存在或已移除!", Toast.LENGTH_SHORT).show();
		}
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	// 获取当前系统时间
	public static String getCurrentTime() {
		// 当前时间
		Date date = new Date();
		// 24-hour hours and minutes in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
				Locale.getDefault());
		String current_time = sdf.format(date);
		return current_time;
	}
	public static String getRandomFileName() {
	    SimpleDateFormat simpleDateFormat;
	    simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
	    Date date = new Date();
	    String str = simpleDateFormat.format(date);
	    Random random = new Random();
	    // nextDouble is in [0,1) and is scaled by 90000, giving 0 to 89999, then shifted by 10000,
	    // so the number is always five digits; 0.5 gives 45000 + 10000 = 55000, which is followed
	    // by the eight-digit date.
	    int rannum = (int) (random.nextDouble() * (99999 - 10000 + 1)) + 10000;// 获取5位随机数
	    return rannum + str;// 随机数加当前日期
	}
	private Context mContext;

	/**
	 * Needed only by the instance methods that read mContext: getPhoneNumber, getCarrieroperator
	 * and sendFlowQuerySms.
	 */
	public SystemUtil(Context con) {
		mContext = con;
	}
	/*
	 * 获取手机号码
	 */
	public String getPhoneNumber() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		Log.i("tag", "\u93b4\u6220\u6b91\u93b5\u5b2b\u6e80\u9359\u98ce\u721c\u6d93\u8861\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\u65ba\ufffd\ufffd" +
		mTelephonyMgr.getLine1Number());
		// The number is queried a second time for the return value, separately from the logged
		// one.
		return  mTelephonyMgr.getLine1Number();
		}
	/*
	 * 获取手机IMEI
	 */
	public static String getMIEI(){
		// Uses the application context, so it needs no instance.
		TelephonyManager mTelephonyMgr = (TelephonyManager) JalvilinApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return  mTelephonyMgr.getDeviceId();
	}
	/*
	 * 获取运营商类型
	 */
	public  void getCarrieroperator(){
		TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String  simOperator= tel.getSimOperatorName(); //运营商
		// Any other name, including an empty one, sets type 3.
		if(simOperator.equals("CMCC")){
			OperatorConstant.type =1;
		}else if(simOperator.equals("CUCC")){
			OperatorConstant.type =2;
		}else{
			OperatorConstant.type =3;
		}
	}
	/*
	 * 短信查询手机流量
	 */
	public  void sendFlowQuerySms(){
		// Reads the type set by getCarrieroperator; any value other than 1 or 2 falls into the
		// last branch.
		int phoneType = OperatorConstant.type;
		if (phoneType == 1) {
			//移动
			OperatorConstant.Operatorphone ="10086";
			OperatorConstant.message = "CXLL";
		} else if (phoneType == 2) {
			//联通
			OperatorConstant.Operatorphone ="10010";
			OperatorConstant.message = "CXLL";
		}else{
			//电信
			OperatorConstant.Operatorphone ="10000";
			OperatorConstant.message = "108";
		}
		SmsManager smsManager = SmsManager.getDefault();
		// No sent or delivery intents are given, so the outcome of the send is never reported
		// back.
		smsManager.sendTextMessage(OperatorConstant.Operatorphone, null, OperatorConstant.message, null,null);// 发送查询流量的短信给运营商
	}

	/** 每天可抽红包的次数 */
	public static final int DRAW_NUMBER = 3;

	/**
	 * 新的一天：重置今日剩余抽红包次数
	 */
	public static void getDrawNumber() {
		// Resets both values in the DrawNum preferences unconditionally; the caller decides when a
		// new day has begun.
		SavePreferences.save("today", DateUtil.getTodayDate(), "DrawNum");
		SavePreferences.save("num", DRAW_NUMBER, "DrawNum");
	}

	/**
	 * 已注册登录：保存了用户的 accesstoken
	 */
	public static boolean LoginState() {
		// Logged in means the token stored in UserInfo is not empty.
		return !SavePreferences.getString("accesstoken", "UserInfo").equals("");
	}

	public static boolean isAppInstalled(String packageName) {
		return isAppInstalled(JalvilinApplication.getContext(), packageName);
	}

	/**
	 * 点击应用：已安装则打开并记录流量，未安装则进入详情
	 */
	public static void clickApp(Context context, AppMarketItem item) {
		if (isAppInstalled(context, item.packageName)) {
			// Installed apps launch with the use block's ad id, which also records traffic;
			// otherwise the detail screen gets the item and title as extras, so AppMarketItem must
			// be Serializable.
			new SystemUtil(context).startApp(item.packageName, item.use.adId, context);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("appMarketItem", item);
			map.put("title", item.appName);
			startActivity(AppDetailActivity.class, map, context);
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string rather than null when the lookup fails.
			return "";
		}
	}

	public static String getVersion() {
		return getVersionName(JalvilinApplication.getContext());
	}

	/**
	 * 渠道号，来自 manifest 的 UMENG_CHANNEL
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns the empty string when the meta-data or the key is missing, or when the
			// lookup fails.
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return info.metaData.get("UMENG_CHANNEL").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void startTrafficService(Context context) {
		context.startService(new Intent(context, TrafficService.class));
	}

	public static void startActivateService(Context context) {
		context.startService(new Intent(context, ActivateService.class));
	}
}
