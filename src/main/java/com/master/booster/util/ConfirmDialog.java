/*
 * Shows a centered confirm dialog inflated from R.layout.dialog_confirm. Cancel only dismisses it,
 * while OK dismisses it and then forwards the click to the caller's listener. The singleton keeps
 * the context from its first getInstance() call, but showDialog builds everything from the context
 * passed to it.
 */
package com.master.booster.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.master.booster.R;

/**
 * 对外的弹出框。
 */
public class ConfirmDialog {
	private static final String TAG = "ConfirmDialog";
	private Context context;
	private static ConfirmDialog instance = null;

	private ConfirmDialog(Context context) {
		this.context = context;
	}

	/**
	 * 单例模式。
	 * 
	 * @return ConfirmDialog
	 */
	public static ConfirmDialog getInstance(Context context) {
		// The first call's context is kept; later calls return the same instance and ignore their
		// argument.
		if (instance == null) {
			instance = new ConfirmDialog(context);
		}
		return instance;
	}

	/**
	 * 显示弹出框。
	 */
	public void showDialog(Context cont, final View.OnClickListener listener) {
		// cont is used for both the builder and the inflater, so it must be a context that can
		// show a window.
		final AlertDialog dialog = new AlertDialog.Builder(cont).create();
		View view = LayoutInflater.from(cont).inflate(R.layout.dialog_confirm, null, false);
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so it is already gone even if the
				// listener throws.
				dialog.dismiss();
				listener.onClick(v);
			}
		});

		dialog.setView(view);
		Window window = dialog.getWindow();
		// 设置弹出框背景   
		WindowManager.LayoutParams params = window.getAttributes();
		// 280 dp is converted to pixels for the current screen by DisplayUtils.
		params.width = DisplayUtils.dpToPx(cont, 280);
		window.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
        // An empty BitmapDrawable draws nothing, so only the inflated layout is visible.
        window.setBackgroundDrawable(new BitmapDrawable());
		// The changed width takes effect only once the attributes are set back on the window.
		window.setAttributes(params);

		dialog.show();
	}
}
