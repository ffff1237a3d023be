/*
 * Requests the runtime permissions listed in PERMISSIONS and helps the user grant them later. On
 * Android 6.0 and later only, checkPermissions gathers the permissions not yet granted, logs
 * whether a rationale should be shown for each, and asks for just those. Android delivers the
 * result to the activity under the given request code. showMissingPermissionDialog lets the user
 * either finish the activity or open this app's system settings page.
 */
package com.brirovo.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.kwl.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检测
 */
public class PermissionsChecker {
	/**
	 * Read on each checkPermissions call; any entry that is already granted is skipped.
	 */
	public static String[] PERMISSIONS = {
			Manifest.permission.CAMERA, //相机权限
			Manifest.permission.RECORD_AUDIO, //录音权限
			Manifest.permission.WRITE_EXTERNAL_STORAGE, //文件写入权限
			Manifest.permission.READ_PHONE_STATE //读取手机状态
	};

	private final Context mContext;

	public PermissionsChecker(Context context) {
		// Keeps the application context, so the checker holds no reference to the Activity passed
		// in.
		mContext = context.getApplicationContext();
	}

	// 判断权限集合
	public void checkPermissions(Activity activity, int requestCode) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		//6.0才用动态权限
			List<String> permissionsList = new ArrayList<String>();
			for (String permission : PERMISSIONS) {
				if (!checkPermission(permission)) {
					permissionsList.add(permission);
				}
			}

			// When everything is already granted, no request is made.
			if (permissionsList.size() > 0) {
				for (String permission : permissionsList) {
					LogUtil.i("shouldShow--->" + ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) + "&& permission-->" + permission);
				}
				requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
			}
		}
	}

	/**
	 * 显示缺失权限提示
	 */
	public Dialog showMissingPermissionDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("帮助");
		builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。\n\n"
				+ "最后点击两次后退按钮，即可返回。");

		// 拒绝, 退出应用
		builder.setNegativeButton("退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});

		builder.setPositiveButton("设置权限",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings(activity);
					}
				});

		// The dialog cannot be cancelled, so it closes only through one of its two buttons.
		builder.setCancelable(false);

		 return builder.show();


	}

	//启动应用的设置
	private static final String PACKAGE_URL_SCHEME = "package:";

	private void startAppSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds a package: URI from the app's own package name, which the details settings screen
		// needs in order to show this app.
		intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
		activity.startActivity(intent);
	}


	// 权限判断
	private boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
	}

	// 请求权限兼容低版本
	private void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

}
