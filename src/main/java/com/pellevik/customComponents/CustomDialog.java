/*
 * Wraps a title-less Dialog around a message and two buttons. Each button dismisses first and then
 * calls the listener with the type given at construction, which lets one listener tell several
 * dialogs apart.
 */
package com.pellevik.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pellevik.R;

/**
 * Asks a yes / no question; the answer goes to the listener with the dialog's type.
 */
public class CustomDialog extends Dialog {

	public interface CustomDialogInterface {
		void clickOnNo(int dialogType);

		void clickOnYes(int dialogType, String nameT);
	}

	public CustomDialog(Context context, final CustomDialogInterface listener, final int type, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
		((TextView) findViewById(R.id.messageT)).setText(message);

		findViewById(R.id.yesB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The name argument is always null from this dialog.
				listener.clickOnYes(type, null);
			}
		});
		findViewById(R.id.noB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.clickOnNo(type);
			}
		});
	}
}
