/*
 * Runs two overlay windows from one service. A small bubble appears after a copy; tapping it
 * routes the text through TextAnalysis and back here. A full-width panel splits copyText into
 * tappable cells using a cloud server, the IK analyzer, or single characters. Tapping cells builds
 * the picked text in textBuilder and the input field, and the panel buttons act on that text. The
 * listener classes work on this service's package-private fields, and onCreate must set
 * windowManager before onStartCommand adds any window.
 */
package com.wy.copy.huawei;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.wltea.analyzer.lucene.IKAnalyzer;

/**
 * The floating windows: operation 100 (from ServiceCopy) shows the copy bubble, operation 101
 * (from TextAnalysis) opens the word-picking panel on the text. Both services bind it to keep each
 * other alive.
 */
public class FloatingWindowService extends Service implements View.OnClickListener {
	/**
	 * Where the cloud word-splitting server is looked for when the "cloud_server" setting is empty.
	 */
	static final String DEFAULT_CLOUD_SERVER = "http://localhost:8086/";
	/**
	 * Cell backgrounds. addCell starts every cell UNPICKED with black text, and onClick switches a
	 * cell to PICKED with white text and back again.
	 */
	private static final int PICKED = Color.rgb(63, 81, 181);
	private static final int UNPICKED = Color.rgb(224, 224, 224);

	/**
	 * 0 splits in the cloud, 1 with the IK analyzer, 2 gives one cell a character.
	 */
	public static int splitStyle;
	/**
	 * Static and assigned in onCreate, so BubbleClickListener and the tests reach the window
	 * manager without the instance; no window may be added before onCreate runs.
	 */
	public static WindowManager windowManager;
	/**
	 * Text of the latest operation 100 or 101 start; the three split methods read it, and a bubble
	 * tap forwards it.
	 */
	String copyText = "";
	View bubbleView;
	View showView;
	WindowManager.LayoutParams showParams;
	/**
	 * True only while the bubble is attached. onStartCommand checks it so repeated copies never
	 * add the same view twice, and BubbleClickListener clears it after removing the view.
	 */
	boolean isShowing;
	EditText inputText;
	LinearLayout autoLinear;
	Button modeButton;
	/**
	 * Mirror of the input field. onClick edits it and copies it back into the field, and picked
	 * cells store their offsets into it.
	 */
	StringBuilder textBuilder;
	/**
	 * Picked cells in pick order; unpicking one shifts the offsets of the others that sit later in
	 * textBuilder.
	 */
	List<View> selectedViews = new ArrayList<View>();
	float touchScreenX;
	float touchScreenY;
	float touchOffsetX;
	float touchOffsetY;
	private WindowManager.LayoutParams bubbleParams;
	/**
	 * Services are created on the main thread and a no-argument Handler binds to the creating
	 * thread's looper, so posts from the cloud thread run where views may be changed.
	 */
	private final Handler handler = new Handler();

	/**
	 * Scales by the screen density, e.g. 6 dp at density 2.0 gives 12 px; callers cast the float
	 * down.
	 */
	public static float dpToPx(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any listener or onStartCommand can use the static field.
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		bubbleView = LayoutInflater.from(this).inflate(R.layout.float_bubble, null);
		bubbleView.setOnClickListener(new BubbleClickListener(this));
		// The bubble wraps its content and takes no focus, so keys keep going to the app
		// underneath; its gravity is then moved to the middle of the right edge.
		bubbleParams = windowParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		bubbleParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		showView = LayoutInflater.from(this).inflate(R.layout.float_panel, null);
		// The panel spans the screen width. NOT_TOUCH_MODAL lets touches outside it reach the
		// windows behind, and leaving out NOT_FOCUSABLE lets the input field receive keys such as
		// delete.
		showParams = windowParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		inputText = (EditText) showView.findViewById(R.id.input_text);
		inputText.setOnKeyListener(new DeleteKeyListener(this));
		autoLinear = (LinearLayout) showView.findViewById(R.id.auto_linear);
		modeButton = (Button) showView.findViewById(R.id.analysis_mode);
		modeButton.setOnClickListener(new AnalysisModeClickListener(this, modeButton));
		showView.findViewById(R.id.copy).setOnClickListener(new CopyClickListener(this));
		showView.findViewById(R.id.search).setOnClickListener(new WebSearchClickListener(this));
		showView.findViewById(R.id.share).setOnClickListener(new ShareDialogClickListener(this));
		showView.findViewById(R.id.close).setOnClickListener(new ClearClickListener(this));
		showView.findViewById(R.id.drag).setOnTouchListener(new DragTouchListener(this));
	}

	private static WindowManager.LayoutParams windowParams(int width, int flags) {
		// From Android O on, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other
		// apps; older versions take TYPE_PHONE.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
				WindowManager.LayoutParams.WRAP_CONTENT, type, flags, PixelFormat.TRANSLUCENT);
		// Top-left gravity makes x and y offsets from the screen corner, and the drag handler
		// changes those offsets.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		return params;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which maps to operation 0 and changes nothing.
		int operation = intent == null ? 0 : intent.getIntExtra("operation", 0);
		if (operation == 100) {
			copyText = intent.getStringExtra("copyValue");
			// A start without split_style keeps the current static mode.
			splitStyle = intent.getIntExtra("split_style", splitStyle);
			// Repeated copies while the bubble shows only replace copyText.
			if (!isShowing) {
				windowManager.addView(bubbleView, bubbleParams);
				isShowing = true;
			}
		} else if (operation == 101) {
			copyText = intent.getStringExtra("copyValue");
			openPanel();
		}
		// START_STICKY has the system recreate the service after it is killed and call this again
		// with a null intent.
		return START_STICKY;
	}

	/**
	 * Shows the panel with the text split in the current mode. Clipboard watching pauses until the
	 * panel is closed, so the panel's own copies pop no bubble.
	 */
	private void openPanel() {
		// The view is added only when detached, so reopening the panel on new text reuses the
		// attached window.
		if (showView.getParent() == null) {
			windowManager.addView(showView, showParams);
		}
		Intent intent = new Intent(this, ServiceCopy.class);
		intent.putExtra("start_style", "cannot_copy");
		startService(intent);
		// Resetting picks, field and cells first keeps offsets from the previous text out of the
		// new one.
		textBuilder = new StringBuilder();
		selectedViews.clear();
		inputText.setText("");
		autoLinear.removeAllViews();
		// Any style other than 0 or 1 falls through to one cell per character.
		if (splitStyle == 0) {
			// Cloud cells arrive later from the worker thread; the label is set at once.
			analyzeWithCloud();
			modeButton.setText(R.string.clould_analysis);
		} else if (splitStyle == 1) {
			analyzeWithIk();
			modeButton.setText(R.string.local_analysis);
		} else {
			splitIntoChars();
			modeButton.setText(R.string.crush_analysis);
		}
	}

	void analyzeWithIk() {
		// The analyzer is built on first use and shared through MyApplication across panel
		// openings.
		if (MyApplication.textAnalyzer == null) {
			MyApplication.textAnalyzer = new IKAnalyzer(true);
		}
		try {
			TokenStream stream = MyApplication.textAnalyzer.tokenStream("", new StringReader(copyText));
			// Lucene requires this order: add the attribute, reset, pull tokens, then end and
			// close. The attribute is reused for every token, so toString copies the current one;
			// e.g. "我爱北京天安门" gives 我, 爱, 北京, 天安门.
			CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
			stream.reset();
			while (stream.incrementToken()) {
				addCell(term.toString());
			}
			stream.end();
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void splitIntoChars() {
		// One cell per char, so "我爱北京天安门" gives seven cells.
		for (int i = 0; i < copyText.length(); i++) {
			addCell(String.valueOf(copyText.charAt(i)));
		}
	}

	/**
	 * Posts the text to the word-splitting server off the main thread and adds one cell a line of
	 * its answer; the progress dialog shows until the answer or the failure arrives.
	 */
	void analyzeWithCloud() {
		final ProgressAlertDialog progress = new ProgressAlertDialog(this);
		// A dialog started from a service has no activity window to attach to, so it takes the
		// panel's overlay type, and the type must be set before show.
		progress.getWindow().setType(showParams.type);
		progress.show();
		String setting = SettingsStore.from(this).get("cloud_server");
		// An empty setting falls back to DEFAULT_CLOUD_SERVER.
		final String server = setting.equals("") ? DEFAULT_CLOUD_SERVER : setting;
		// Captured now, so the request sends the text of this opening even if copyText changes
		// before the thread runs.
		final String text = copyText;
		new Thread() {
			public void run() {
				List<String> answer = new ArrayList<String>();
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
					// With output enabled, the connection sends a POST carrying the UTF-8 text,
					// and each line of the UTF-8 answer becomes one cell.
					connection.setDoOutput(true);
					connection.getOutputStream().write(text.getBytes("UTF-8"));
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						answer.add(line);
					}
					reader.close();
				} catch (IOException e) {
					// Any I/O failure turns into null, which the posted task reports as a toast.
					// This includes a refused connection and an error status that makes
					// getInputStream throw.
					answer = null;
				}
				final List<String> words = answer;
				// The dialog and the cells are touched only in this posted task, on the main
				// thread.
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (words == null) {
							Toast.makeText(getApplicationContext(), "云端分词失败，请检查网络", Toast.LENGTH_SHORT).show();
							return;
						}
						for (String word : words) {
							addCell(word);
						}
					}
				});
			}
		}.start();
	}

	private void addCell(String word) {
		// onClick later reads and writes this cell's selected, offset and charCount fields.
		CharCellView cell = new CharCellView(this);
		cell.setText(word);
		cell.setTextColor(Color.BLACK);
		cell.setBackgroundColor(UNPICKED);
		// Padding is 6 dp on every side and the margin half of that, e.g. 12 px and 6 px at
		// density 2.0.
		int padding = (int) dpToPx(6, this);
		cell.setPadding(padding, padding, padding, padding);
		// Every cell reports taps to this service's onClick.
		cell.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
		autoLinear.addView(cell, params);
	}

	/**
	 * A tap on a cell picks it, appending its text; a second tap takes that text back out.
	 */
	@Override
	public void onClick(View v) {
		CharCellView cell = (CharCellView) v;
		// A null textBuilder is rebuilt from the field, so picks append to whatever is typed
		// there.
		if (textBuilder == null) {
			textBuilder = new StringBuilder(inputText.getText().toString());
		}
		if (!cell.selected) {
			// The cell records where its text starts in textBuilder and how long it is, so that
			// exactly that span can be removed later.
			cell.offset = textBuilder.length();
			cell.charCount = cell.getText().length();
			textBuilder.append(cell.getText());
			selectedViews.add(cell);
		} else {
			// Both ends are clamped to the builder's length, so a span shortened by edits removes
			// only what remains. Example: with 北京 at 0 and 天安门 at 2 in "北京天安门", unpicking 北京
			// deletes 0..2, leaving "天安门", and 天安门's offset drops from 2 to 0.
			int start = Math.min(cell.offset, textBuilder.length());
			int end = Math.max(start, Math.min(cell.offset + cell.charCount, textBuilder.length()));
			textBuilder.delete(start, end);
			selectedViews.remove(cell);
			for (View view : selectedViews) {
				CharCellView other = (CharCellView) view;
				// Only cells that start after the removed one move back, by the removed length end
				// - start.
				if (other.offset > cell.offset) {
					other.offset -= end - start;
				}
			}
		}
		cell.selected = !cell.selected;
		cell.setTextColor(cell.selected ? Color.WHITE : Color.BLACK);
		cell.setBackgroundColor(cell.selected ? PICKED : UNPICKED);
		// The field is rewritten from the builder on every tap.
		inputText.setText(textBuilder);
	}

	void copyToClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Copies the field's text rather than the builder, so manual edits in the field are
		// included.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", inputText.getText().toString()));
		Toast.makeText(getApplicationContext(), "已复制", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both services bind here with BIND_IMPORTANT; when the binding is lost they restart and bind
	 * again.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub whose method does nothing; the live binding is what links the
		// services.
		return new FloatingNoOpCallback();
	}

	class FloatingNoOpCallback extends IKeepService.KeepServiceStub {
		@Override
		public void applyKeepParams(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
		}
	}
}
