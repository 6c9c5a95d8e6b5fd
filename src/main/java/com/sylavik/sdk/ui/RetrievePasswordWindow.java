/*
 * Shows a password-retrieval form as a view that can be placed inside the host activity. The
 * constructor inflates the layout into this FrameLayout, then initLayoutParam finds the title bar,
 * two input fields and the submit button and sends all their clicks to onClick. Submitting trims
 * both fields and stops at the first empty one with a toast. Otherwise it shows a progress dialog
 * and passes the username, the email and a RetrievePasswdCallBack that holds that dialog to
 * BussinessCallsUtils.doRetrievePasswdAction. The two title views act only when the host activity
 * is an EntranceActivity.
 */
package com.sylavik.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.sdk.R;
import com.sylavik.sdk.business.BussinessCallsUtils;
import com.sylavik.sdk.business.RetrievePasswdCallBack;
import com.sylavik.sdk.utils.WebViewUtil;
import com.sylavik.sdk.widget.CustomProgressDialog;

/**
 * The window which is used to retrieve the user's password.<br>
 */
public class RetrievePasswordWindow extends FrameLayout implements
        View.OnClickListener {

    public static final String TAG = "RetrievePasswordWindow";

    private View titleUjoyGame, titleUjoySetting;
    private TextView titleView;

    private EditText retrieveAccountText;
    private EditText retrieveMailText;

    private View retrieveButton;

    private Activity mActivity;

    private CustomProgressDialog dialog;

    public RetrievePasswordWindow(Activity activity) {
        super(activity);
        // The layout must be inflated into this view before initLayoutParam runs, because its
        // findViewById calls search this view's children.
        inflate(activity, R.layout.ujoy_window_getpassword, this);
        mActivity = activity;
        initLayoutParam();
    }

    void initLayoutParam() {
        titleUjoyGame = findViewById(R.id.title_left);
        titleUjoySetting = findViewById(R.id.title_right);
        titleView = (TextView) findViewById(R.id.title_text);

        retrieveAccountText = (EditText) findViewById(R.id.retrive_username_edittext);
        retrieveMailText = (EditText) findViewById(R.id.bind_email_edittext);

        retrieveButton = findViewById(R.id.retrieve_password_btn);

        // Both title views are made visible here, whatever visibility the layout gives them.
        titleUjoyGame.setVisibility(View.VISIBLE);
        titleUjoySetting.setVisibility(View.VISIBLE);

        titleUjoyGame.setOnClickListener(this);
        titleUjoySetting.setOnClickListener(this);

        titleView.setText(R.string.retrievepsd_title_text);

        retrieveButton.setOnClickListener(this);
    }

    /**
     * Because both values are trimmed, a field holding only spaces counts as empty. The username
     * is checked first, so when both fields are empty only the account field gets focus.
     */
    private void retrieveAction() {
        String usernameString = retrieveAccountText.getText().toString()
                .trim();
        String emailString = retrieveMailText.getText().toString().trim();

        if (usernameString.length() == 0) {
            retrieveAccountText.requestFocus();
            Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT)
                    .show();
        } else if (emailString.length() == 0) {
            retrieveMailText.requestFocus();
            Toast.makeText(mActivity, R.string.tip_empty_info, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // A new dialog is made for each valid submit. It is handed to the callback through
            // setDialog, and this class never dismisses it itself.
            dialog = new CustomProgressDialog(mActivity);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            dialog.show();

            RetrievePasswdCallBack callBack = new RetrievePasswdCallBack(
                    mActivity);
            callBack.setDialog(dialog);
            BussinessCallsUtils.doRetrievePasswdAction(mActivity,
                    usernameString, emailString, callBack);
        }
    }

    @Override
    public void onClick(View v) {
        // Each view is matched against the stored fields, and clicks from any other view are
        // ignored.
        if (retrieveButton.equals(v)) {
            retrieveAction();
        } else if (titleUjoyGame.equals(v)) {
            this.goBack();
        } else if (titleUjoySetting.equals(v)) {
            this.showOfficialWebsite();
        }
    }

    private void showOfficialWebsite() {
        // If the host is not an EntranceActivity, the tap does nothing.
        if (mActivity instanceof EntranceActivity) {
            ((EntranceActivity) mActivity)
                    .loadCustomWebSite(WebViewUtil.WebType.OFFICIAL);
        }
    }

    private void goBack() {
        // Going back is left to EntranceActivity's window stack. With any other host activity,
        // nothing happens.
        if (mActivity instanceof EntranceActivity) {
            ((EntranceActivity) mActivity).windowStackOpration();
        }
    }

}
