/*
 * Hosts the settings screen and the entry point for content shared into the app. onCreate routes
 * an incoming share to TextAnalysis or to an image decode, wires the screen's buttons, and starts
 * ServiceCopy and FloatingWindowService with start_style "main". onResume drives the
 * overlay-permission flow: it shows a permission dialog until drawing over other apps is allowed,
 * then turns copying on and shows a one-time usage tip. The copy switch, the static current
 * pointer, the activity registry and the shared settings store carry state between this screen and
 * the services.
 */
package com.wy.copy.huawei;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.wltea.analyzer.lucene.IKAnalyzer;

public class MainActivity extends Activity {
	/**
	 * Root folder for OCR files under external storage, always ending in a slash; computed once
	 * when the class loads.
	 */
	public static final String ocrDirectory = Environment
			.getExternalStorageDirectory().toString() + "/OCR/";
	/**
	 * Built lazily in onResume, at most once per activity instance; when it is non-null after the
	 * permission is granted, onResume swaps it for the usage tip.
	 */
	private Dialog permissionDialog;
	/**
	 * Usage tip shown a single time per activity instance, after the overlay permission has been
	 * granted.
	 */
	private Dialog usageTipDialog;
	/**
	 * Writes setting_copy through its listener, so checking it in code turns copying on or off
	 * just as a tap does.
	 */
	SwitchButton copySwitch;
	/**
	 * The last shared image, decoded at a reduced size.
	 */
	Bitmap sharedImage;

	/**
	 * Target bounds used only to pick the sampling factor in loadSharedImage; the decoded image
	 * may still be larger than these.
	 */
	private int maxWidth = 800;
	private int maxHeight = 600;

	static {
		String tessdataDir = ocrDirectory + "tessdata/";
		String ocrImagePath = ocrDirectory + "ocr.jpg";
	}

	/**
	 * Resolves EXTRA_STREAM to a file path, reads the image size, then decodes it sampled down
	 * into sharedImage. Without EXTRA_STREAM it does nothing, which is why onCreate can call it
	 * for any intent.
	 */
	void loadSharedImage(Intent intent) {

		// 获取抛过来的图片url
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if (imageUri != null) {
			String imagePath = null;

			String scheme = imageUri.getScheme();
			Context context = getApplicationContext();

			// A URI without a scheme or with the file scheme already holds the path.
			if (scheme == null
					|| ContentResolver.SCHEME_FILE.equals(scheme)) {
				imagePath = imageUri.getPath();
			} else {
				if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					// For content URIs the path comes from the media DATA column; a null cursor,
					// an empty result or a missing column leaves imagePath null.
					Cursor cursor = context.getContentResolver().query(
							imageUri, new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);

					if (null != cursor) {
						if (cursor.moveToFirst()) {
							
							int columnIndex = cursor
									.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
							if (columnIndex > -1) {
								imagePath = cursor.getString(columnIndex);
							}
						}
						cursor.close();
					}
				}
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the dimensions into options; no pixels are allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int currentWidth = options.outWidth;
			int currentHeight = options.outHeight;
			int scaleWidth = currentWidth / maxWidth;
			int scaleHeight = currentHeight / maxHeight;
			// Example: a 3200x2400 image gives 3200/800 = 4 and 2400/600 = 4, so scale is 4 and
			// inSampleSize 8, decoding at 400x300. An image smaller than 800x600 gives scale 0 and
			// inSampleSize 0, which the decoder treats as 1 (full size).
			int scale = Math.min(scaleWidth, scaleHeight);

			options.inJustDecodeBounds = false;
			// The shift doubles the ratio, sampling more coarsely than the ratio alone.
			options.inSampleSize = scale << 1;
			options.inPurgeable = true;

			sharedImage = BitmapFactory.decodeFile(imagePath, options);
		}
	}

	/**
	 * Order matters here: the instance is registered first, the share is handled, then the buttons
	 * are wired and the services started with the switch off.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		// Keyed by class, so a newer MainActivity replaces this entry; onDestroy checks for that
		// before removing.
		ActivityRegistry.activities.put(MainActivity.class, this);
		current=this;
		if (MyApplication.textAnalyzer == null) {

			MyApplication.textAnalyzer = new IKAnalyzer(true);

		}
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// ACTION_SEND text goes to TextAnalysis, ACTION_SEND images are decoded; any other action,
		// including a plain launch, falls to loadSharedImage, which ignores intents without
		// EXTRA_STREAM.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSharedText(intent);
				// 处理发送来的文字
			} else if (type.startsWith("image/")) {
				loadSharedImage(intent);
				// 处理发送来的图片
			}
		} else {
			if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
				if (type.startsWith("image/")) {
					handleMultipleImages(intent);
					// 处理发送来的多张图片
				}
			} else {
			
					loadSharedImage(intent);
				
			}
		}

		ImageButton guide = (ImageButton) findViewById(R.id.guide);

		guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						WelcomeGuideActivity.class);
				intent.putExtra("first", "no");
				startActivity(intent);

			}

		});
		otherAppButton = (Button) findViewById(R.id.go_otherapp);
		otherAppButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;

				// Opens the system accessibility settings and shows a long toast naming the entry
				// and switch to turn on; failures to open are only logged.
				try {
					intent = new Intent(
							Settings.ACTION_ACCESSIBILITY_SETTINGS);
					startActivity(intent);
					Toast.makeText(MainActivity.this, "找到 简复制 > 开启 开关", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});

		ImageButton mainShare = (ImageButton) findViewById(R.id.main_share);

		mainShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 124 is matched in onRequestPermissionsResult, where the actual
				// sharing happens once the result arrives.
				requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 124);
			}

		});

		TextView applicationComment = (TextView) findViewById(R.id.application_comment);

		TextView applicationGuide = (TextView) findViewById(R.id.application_guide);
		applicationGuide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PermissionGuideActivity.class));
			}

		});

		applicationComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Opens this app's store page; with no store app installed the launch throws
					// and a short toast is shown instead.
					Uri uri = Uri.parse("market://details?id="
							+ getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {

					Toast.makeText(MainActivity.this, "您没有安装应用市场",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		copySwitch = (SwitchButton) findViewById(R.id.sb_ios);
		// Set before the listener is attached, so this neither writes setting_copy nor shows a
		// toast; onResume checks it later once the overlay permission is known.
		copySwitch.setChecked(false);
		// Both services get start_style "main", which makes ServiceCopy bind to
		// FloatingWindowService and set the monitoring flag.
		Intent intentC = new Intent(MainActivity.this, ServiceCopy.class);
		intentC.putExtra("start_style", "main");
		startService(intentC);
		Intent intentF = new Intent(MainActivity.this,
				FloatingWindowService.class);
		intentF.putExtra("start_style", "main");
		startService(intentF);
		// The clipboard listener in ServiceCopy forwards copies only while this flag is true.
		MyApplication.monitoringEnabled = true;
		new Thread() {
			public void run() {
				super.run();
				MyApplication.textAnalyzer = new IKAnalyzer(true);

			};
		}.start();
		copySwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton view,
							boolean onstate) {
						// The stored setting_copy value is what ServiceCopy's clipboard listener
						// and ServiceAccessibility's double-click check read.
						if (onstate == true) {
							new Thread() {

								public void run() {
									super.run();

								};
							}.start();

							Toast.makeText(getApplication(), "服务已启动", Toast.LENGTH_LONG)
									.show();
							SettingsStore settingsStore = SettingsStore
									.from(MyApplication.getInstance());

							settingsStore.put("setting_copy", "yes");

						} else {
							SettingsStore settingsStore = SettingsStore
									.from(MyApplication.getInstance());

							settingsStore.put("setting_copy", "no");
							Toast.makeText(getApplication(), "服务已关闭", Toast.LENGTH_LONG)
									.show();

						}

					}
				});

		Resources langResources = getResources();
		String[] langResourceNames = langResources.getStringArray(R.array.langs);


	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the registry entry only while this instance is still registered, so a newer
		// MainActivity keeps its own entry.
		if (!ActivityRegistry.activities.containsValue(this)) {

		} else {
			ActivityRegistry.activities.remove(MainActivity.class);
		}
		// Cleared only when it still points here, for the same reason as the registry check above.
		if (current == this) {
			current = null;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Other request codes go to the default handling.
		if (requestCode != 124) {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			return;
		}

		// On grant, the bundled drawable is written as a quality-100 JPEG to LatestShare.jpg in
		// the cache, replacing any earlier copy, and offered through a share chooser; the URI is
		// set only if the file exists afterwards.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.test);
			String path = getCacheDir() + "/" + "LatestShare.jpg";
			File f = new File(path);
			try (OutputStream outsm = new FileOutputStream(f)) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outsm);
				outsm.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Uri uri = null;
			if (f.exists())
				uri = Uri.fromFile(f);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("image/jpg");
			startActivity(Intent.createChooser(intent, "Share with"));

		}

	}

	Button otherAppButton;

	/**
	 * Returns silently when the package is not installed or has no launcher activity.
	 */
	private void launchPackage(String packageName) {
		// A package that is not installed logs NameNotFoundException and leaves pi null, which
		// ends the method.
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pi == null) {
			return;
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		PackageManager pManager = getPackageManager();
		List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent,
				0);

		// Only the first launcher activity the package manager returns is started, through an
		// explicit component intent.
		ResolveInfo ri = apps.isEmpty() ? null : apps.get(0);
		if (ri != null) {
			String packageName2 = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(packageName2, className);

			intent.setComponent(cn);
			startActivity(intent);
		}
	}

	void handleMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * Forwards the shared text to TextAnalysis as a new text/plain ACTION_SEND.
	 */
	void handleSharedText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		String sharedTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
		Intent analysis = new Intent(this, TextAnalysis.class);
		analysis.putExtra(Intent.EXTRA_TEXT, sharedText);
		analysis.setType("text/plain");
		analysis.setAction(Intent.ACTION_SEND);
		startActivity(analysis);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	 /**
	  * Static pointer to the live instance, set in onCreate and cleared in onDestroy.
	  */
	 public static MainActivity current;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 10 comes from the authorize button's overlay settings request; if the permission is
		// still missing a toast asks again, otherwise the permission dialog is cancelled and
		// onResume, which runs next, does the rest.
		if (requestCode == 10) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					Toast.makeText(this, "请给予授权，谢谢！", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					if (permissionDialog != null)
						permissionDialog.cancel();

				}

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After 500 ms the grant is recorded and copying enabled; setChecked(true) also fires the
		// switch listener, which writes setting_copy "yes" again and shows its toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					SettingsStore.from(MyApplication.getInstance()).put(
							"drawoverlay", "yes");
					MyApplication.enableCopy();
					copySwitch.setChecked(true);
					
				}
			}, 500);
		}

		// Granted on API 23+: a permission dialog shown earlier is replaced by the usage tip.
		// Otherwise, including every pre-23 device where the check is skipped, the permission
		// dialog is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {

			if (permissionDialog != null) {
				permissionDialog.dismiss();

				// The null check keeps the tip to one showing per instance; it appears 1000 ms
				// after the permission dialog is dismissed.
				if (usageTipDialog == null) {
					usageTipDialog = new Dialog(this);

					usageTipDialog.setContentView(R.layout.alter_usetest);
					Window window = usageTipDialog.getWindow();
					window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					usageTipDialog.setTitle("提示");
					usageTipDialog.setCancelable(false);
					usageTipDialog.setCanceledOnTouchOutside(false);

					LayoutInflater inflater = LayoutInflater.from(this);
					View authorize = inflater.inflate(R.layout.alter_usetest,
							null);
					Button sureButton = (Button) window
							.findViewById(R.id.usetestbtn);

					sureButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							usageTipDialog.dismiss();
						}
					});
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							usageTipDialog.show();

						}
					}, 1000);
				}

			}
		} else {
			// Built and shown once per instance; it cannot be cancelled by back or outside
			// touches, so the user must use its buttons.
			if (permissionDialog == null) {
				permissionDialog = new Dialog(this);
				Window window = permissionDialog.getWindow();
				permissionDialog.setTitle("请求您的授权");
				permissionDialog.setCancelable(false);
				window.setContentView(R.layout.alter_wm);
				permissionDialog.setCanceledOnTouchOutside(false);
				LayoutInflater inflater = LayoutInflater.from(this);
				View authorize = inflater.inflate(R.layout.alter_wm, null);
				Button authorizeButton = (Button) window
						.findViewById(R.id.shouquan);
				Button shut = (Button) window.findViewById(R.id.btn_shut);
				// Below API 23 a close button appears that treats the permission as granted and
				// turns copying on.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					shut.setVisibility(View.VISIBLE);
					shut.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							permissionDialog.cancel();
							SettingsStore settingsStore = SettingsStore
									.from(MyApplication.getInstance());
							settingsStore.put("drawoverlay", "yes");
							MyApplication.enableCopy();
							copySwitch.setChecked(true);
						}
					});
				}
				authorizeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Devices whose model name contains zuk or ZUK open that vendor's security
						// app instead; launchPackage returns quietly if it is absent.
						if (Build.MODEL.contains("zuk")
								|| Build.MODEL.contains("ZUK")) {
							launchPackage("com.zui.safecenter");
						} else {
							Intent intent = new Intent(
									Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:"
											+ getPackageName()));
							// Below API 23 no activity handles this action.
							try {
								// The result arrives in onActivityResult under request code 10.
								startActivityForResult(intent, 10);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}

						}

					}
				});

				permissionDialog.show();
			}
		}

	}
}
