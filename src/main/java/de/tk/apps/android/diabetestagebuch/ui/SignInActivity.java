/*
 * Hosts the sign-in screen with a back-arrow toolbar and a title that switches to another string
 * before Urls.CUTOFF_DATE. It also reacts to the account status string passed in by the base
 * sign-in activity. RegistrationNotConfirmed closes the progress dialog and opens a page in
 * WebViewActivity. NotRegistered, GuestAccountExpired and any other value each assign a different
 * dialog to the inherited dialogFragment field and then call showDialog. That assignment must come
 * before showDialog in each branch.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.Urls;
import de.tk.apps.android.diabetestagebuch.util.DeviceUtils;

public class SignInActivity extends BaseSignInActivity {
    @BindView(R.id.title)
    TextView mTitleTextView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Binding must follow setContentView, because the views it looks up exist only after the
        // layout is set.
        ButterKnife.bind(this);
        setSupportActionBar(this.mToolbar);
        this.mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        // The navigation arrow behaves exactly like the system back button.
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                SignInActivity.this.onBackPressed();
            }
        });
        // Clears the activity title, so the screen's heading comes from mTitleTextView instead.
        setTitle(null);
        // SignInFragment uses the same DateTime().isBefore(Urls.CUTOFF_DATE) test to show its hint, so
        // both screens switch together.
        if (new org.joda.time.DateTime().isBefore(Urls.CUTOFF_DATE)) {
            this.mTitleTextView.setText(R.string.sign_in_guest_title_deprecated);
        }
    }

    @Override
    final void onAccountStatusReceived(String status) {
        if (TextUtils.equals(status, "RegistrationNotConfirmed")) {
            // The page replaces the progress dialog, which would otherwise block the form on return.
            dismissDialog();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("de.tk.apps.android.diabetestagebuchextra.DETACHED_MODE", true);
            intent.putExtra("de.tk.apps.android.diabetestagebuch.extra.URL", Urls.REGISTRATION_NOT_CONFIRMED_URL.toString());
            // startActivity throws ActivityNotFoundException when nothing resolves the intent,
            // hence this check.
            if (DeviceUtils.canResolveIntent(this, intent)) {
                // Launched only after the resolve check above passes; otherwise a toast explains
                // that no browser is available.
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.no_browser_available, Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(status, "NotRegistered")) {
            Bundle args = new Bundle();
            args.putInt("arg_title_id", R.string.sign_in_error_not_registered_title);
            args.putInt("arg_message_id", R.string.sign_in_error_not_registered_msg);
            // The not-registered case uses ActionConfirmDialog, unlike the guest-expired case,
            // which uses ConfirmDialog; both are cancelable with back.
            dialogFragment = new ActionConfirmDialog();
            dialogFragment.setArguments(args);
            dialogFragment.setCancelable(true);
            showDialog();
        } else if (TextUtils.equals(status, "GuestAccountExpired")) {
            Bundle args = new Bundle();
            args.putInt("arg_title_id", R.string.sign_in_error_guest_account_expired_title);
            args.putInt("arg_message_id", R.string.sign_in_error_guest_account_expired_msg);
            dialogFragment = new ConfirmDialog();
            dialogFragment.setArguments(args);
            dialogFragment.setCancelable(true);
            showDialog();
        } else {
            // Fallback for every other status, including null. It is the only branch that passes
            // an explicit positive-button id, the platform OK string.
            Bundle args = new Bundle();
            args.putInt("arg_title_id", R.string.sign_in_error_title);
            args.putInt("arg_message_id", R.string.sign_in_error_msg);
            args.putInt("arg_positive_button_id", android.R.string.ok);
            dialogFragment = new AlertDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.setCancelable(true);
            showDialog();
        }
    }
}
