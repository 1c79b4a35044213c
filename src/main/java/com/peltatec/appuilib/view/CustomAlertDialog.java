/*
 * Builds an alert dialog from one inflated layout instead of the stock AlertDialog parts. The
 * Builder collects texts, listeners and an optional custom view. create() then constructs the
 * dialog, inflates its layout through initView, and fills the layout's content frame, buttons,
 * title and message. Each shown action button carries the dialog as its view tag so its listener
 * can reach the dialog; only the close button dismisses the dialog by itself.
 */
package com.peltatec.appuilib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltatec.appuilib.R;

public class CustomAlertDialog extends AlertDialog {
	/**
	 * Root of the inflated layout. It stays null until initView runs, and create() finds every
	 * child view through it.
	 */
	private View contentView;

	public CustomAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Must run before any lookup on contentView. The four zero spacing values place the layout
	 * flush against the dialog frame with no extra padding.
	 */
	public void initView(LayoutInflater inflater) {
		contentView = inflater.inflate(R.layout.dialog_simple_color, null);
		setView(contentView, 0, 0, 0, 0);
	}

	public static class Builder {
		private Context context = null;

		private View customView;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private CharSequence neutralText;
		private View.OnClickListener positiveListener;
		private View.OnClickListener negativeListener;
		private View.OnClickListener neutralListener;

		private CharSequence titleText;
		private CharSequence messageText;
		private int layoutResId;
		private int colorTint;

		/**
		 * A null context throws a RuntimeException here, so create() can rely on context being
		 * set.
		 */
		public Builder(Context context) {
			this.context = context;
			if (context == null) {
				throw new RuntimeException("context can not be null");
			}
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setTitle(CharSequence text) {
			this.titleText = text;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			dialog.initView(inflater);

			FrameLayout contentLayout = (FrameLayout) dialog.contentView.findViewById(R.id.fl_dialog_content);

			// A supplied view takes priority over layoutResId. With layoutResId, inflate attaches
			// the layout to contentLayout and returns contentLayout itself, so customView then
			// holds the frame rather than the inflated child.
			if (customView != null) {
				contentLayout.removeAllViews();
				contentLayout.addView(customView);
			} else if (layoutResId != 0) {
				contentLayout.removeAllViews();
				customView = inflater.inflate(layoutResId, contentLayout);
			}

			Button positiveButton = (Button) dialog.contentView.findViewById(R.id.btn_positive);
			Button negativeButton = (Button) dialog.contentView.findViewById(R.id.btn_negative);
			Button neutralButton = (Button) dialog.contentView.findViewById(R.id.btn_neutral);

			Button closeButton = (Button) dialog.contentView.findViewById(R.id.tv_close);
			TextView titleTextView = (TextView) dialog.contentView.findViewById(R.id.tv_title);
			TextView messageTextView = (TextView) dialog.contentView.findViewById(R.id.tv_message);
			View divider = dialog.contentView.findViewById(R.id.view_divider);
			// A button whose text is null keeps the state its layout gives it. A shown button's
			// listener does not dismiss the dialog; it can get the dialog with v.getTag() and
			// dismiss it.
			if (positiveText != null) {
				positiveButton.setText(positiveText);
				positiveButton.setOnClickListener(positiveListener);
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setTag(dialog);
			}
			if (negativeText != null) {
				negativeButton.setText(negativeText);
				negativeButton.setOnClickListener(negativeListener);
				negativeButton.setVisibility(View.VISIBLE);
				negativeButton.setTag(dialog);
			}
			if (neutralText != null) {
				neutralButton.setText(neutralText);
				neutralButton.setOnClickListener(neutralListener);
				neutralButton.setVisibility(View.VISIBLE);
				neutralButton.setTag(dialog);
			}

			if (titleText != null) {
				titleTextView.setText(titleText);
			}

			if (messageText != null && messageTextView != null) {
				messageTextView.setText(messageText);
			}

			// Zero means no tint; any other color value is applied to the three buttons, the
			// divider, the title and the close text.
			if (colorTint != 0) {
				positiveButton.setBackgroundColor(colorTint);
				negativeButton.setBackgroundColor(colorTint);
				neutralButton.setBackgroundColor(colorTint);
				divider.setBackgroundColor(colorTint);
				titleTextView.setTextColor(colorTint);
				closeButton.setTextColor(colorTint);
			}

			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			return dialog;
		}
	}
}
