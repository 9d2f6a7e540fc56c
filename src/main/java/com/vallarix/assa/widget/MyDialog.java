/*
 * Builds confirmation dialogs from the comm_dialog layout. Builder collects the title, the message
 * and up to two button texts with their listeners. create then inflates the layout, hides the
 * title with its divider and any button that got no text, and wires each shown button to dismiss
 * the dialog before calling its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing is built
 * before create, so setters called afterwards do not change a dialog already returned.
 */
package com.vallarix.assa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallarix.assa.R;

/**
 * 自定义对话框（布局comm_dialog），由Builder创建<br/>
 * 点击按钮先关闭对话框，再调用该按钮的监听器
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Takes a string resource id and resolves it at once with the builder's context.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Resolves the resource id and delegates, so both overloads end up in the same fields.
		 */
		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public MyDialog create() {
			// Each create call builds a new dialog and a fresh view tree, so one builder can
			// produce several dialogs.
			final MyDialog dialog = new MyDialog(context, R.style.MyDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.comm_dialog, null);
			dialog.setContentView(layout);

			TextView titleTv = (TextView) layout.findViewById(R.id.comm_dialog_title_tv);
			// Only a null title hides both the title and the separator line; an empty string still
			// shows them.
			if (title == null) {
				titleTv.setVisibility(View.GONE);
				layout.findViewById(R.id.comm_dialog_line).setVisibility(View.GONE);
			} else {
				titleTv.setText(title);
			}
			((TextView) layout.findViewById(R.id.comm_dialog_msg_tv)).setText(message);

			setButton(dialog, (Button) layout.findViewById(R.id.comm_dialog_ok_btn), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.comm_dialog_cancel_btn), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * 没有文字的按钮隐藏
		 */
		private void setButton(final MyDialog dialog, Button btn, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Null text, not empty text, hides the button, so a dialog given only
			// setPositiveButton shows a single button.
			if (text == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the listener runs with the dialog already closing;
					// with a null listener the click just closes it.
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
