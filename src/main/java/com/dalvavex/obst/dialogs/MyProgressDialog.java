/*
 * Shows a non-cancelable progress dialog with an animated SlackLoadingView and a message label.
 * Text set before the dialog first builds its views is kept and applied in onCreate.
 */
package com.dalvavex.obst.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.idbibank.obst.R;

import me.wangyuwei.slackloadingview.SlackLoadingView;

public class MyProgressDialog extends ProgressDialog implements
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

	TextView txtLoadingText;
	/**
	 * Shown by default; setMessageText overwrites it when called while the dialog is not showing.
	 */
	String loadertext = "Please wait...";

	public MyProgressDialog(Context context) {
		super(context, R.style.TransparentProgressDialog);
		// Registers itself as dismiss and show listener, though both handlers below do nothing.
		setOnDismissListener(this);
		setOnShowListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setCancelable(false);
		getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL;
		// Must come before super.onCreate and setContentView, since window features cannot be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_dialog_layout);

		SlackLoadingView loadingView = (SlackLoadingView)findViewById(R.id.loading_view);

		txtLoadingText=(TextView)findViewById(R.id.txtLoadingText);
		txtLoadingText.setText(loadertext);

		// The animation starts once, when the view is created, and nothing here stops it.
		loadingView.start();
	}

	public void setMessageText(String mess)
	{
		// While showing, the label already exists, so it is updated directly and loadertext is
		// left unchanged.
		if(this.isShowing())
		{
			txtLoadingText.setText(mess);
		}
		else
		{
			// When not showing, the text is stored for onCreate, and the label is updated too if
			// views were already built by an earlier show.
			this.loadertext=mess;
			if(txtLoadingText!=null)
			{
				txtLoadingText.setText(loadertext);
			}
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onShow(DialogInterface dialog) {

	}
}
