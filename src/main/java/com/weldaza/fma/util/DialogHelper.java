/*
 * Builds and shows the app's dialogs on top of the EngageDialog builder: progress spinners, error,
 * info, success, alert and yes/no prompts, a notice the user can turn off, and date pickers.
 * Instance methods hold one Activity and forward to the static methods, which do the work and, for
 * most of them, return silently when that activity is finishing. Text dialogs all get their theme
 * from getDialogBuilder. Typed ones also pass through createAlertDialogBuilder, which turns a
 * SparseArray of labels keyed by DialogInterface button constants into buttons that share one
 * click listener. The only per-instance state is the single tracked modal progress dialog.
 */
package com.weldaza.fma.util;

import static com.joanzapata.android.iconify.Iconify.IconValue.fa_info_circle;
import static com.joanzapata.android.iconify.Iconify.IconValue.fa_wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.EngageDialog;
import android.app.EngageDialog.EngageDialogType;
import android.app.EngageDialog.OnShareButtonClickListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.weldaza.fma.R;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.dialogs.DateWheelDialogFragment;
import com.joanzapata.android.iconify.Iconify.IconValue;

public class DialogHelper {
    /**
     * Host for every instance-level dialog. The date picker methods cast it to FragmentActivity
     * and the billing dialog checks for MainNavigationActivity, so its concrete type matters.
     */
    private Activity activity;
    /**
     * At most one progress dialog is referenced at a time. It stays referenced after dismissal,
     * and hideModalProgressDialog checks isShowing before dismissing it again.
     */
    private Dialog   modalProgressDialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showModalProgressDialog() {
        showModalProgressDialog(R.string.progress_dialog_loading_message);
    }

    public void showModalProgressDialog(int messageId) {
        // Dismisses any spinner still showing before the reference is replaced. Calling this twice
        // in a row therefore leaves one visible dialog, rather than a first one that no hide call
        // can reach.
        hideModalProgressDialog();
        // Created non-cancelable, so the back key does not close it; only hideModalProgressDialog
        // or a replacement removes it.
        modalProgressDialog = createProgressDialog(activity, messageId, false);
        modalProgressDialog.show();
    }

    public void hideModalProgressDialog() {
        // The null check covers the case where no spinner has been shown yet. The isShowing check
        // makes repeated hide calls no-ops.
        if (modalProgressDialog != null && modalProgressDialog.isShowing()) {
            modalProgressDialog.dismiss();
        }
    }

    public void showErrorDialog(Throwable throwable) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), throwable);
    }

    public void showErrorDialog(CharSequence title, Throwable throwable) {
        showErrorDialog(title, throwable, null, null);
    }

    public void showErrorDialog(Throwable throwable, OnClickListener onClickListener) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), throwable, null, onClickListener);
    }

    public void showErrorDialog(Throwable throwable, SparseArray<CharSequence> buttonLabels, OnClickListener onClickListener) {
        showErrorDialog(activity.getString(R.string.dialog_error_title), throwable, buttonLabels, onClickListener);
    }

    public void showErrorDialog(CharSequence title, Throwable throwable, SparseArray<CharSequence> buttonLabels,
            OnClickListener onClickListener) {
        // The builder is null when the activity is finishing, which is how this method and
        // showConnectionErrorDialog avoid showing a window on a finishing activity.
        EngageDialog.Builder dialogBuilder = createErrorDialogBuilder(activity, title, throwable, buttonLabels, onClickListener);
        if (dialogBuilder != null) {
            dialogBuilder.show();
        }
    }

    public void showConnectionErrorDialog() {
        showConnectionErrorDialog(null);
    }

    public void showConnectionErrorDialog(OnClickListener onClickListener) {
        // The network error text is wrapped in an ApplicationException so it goes through the same
        // message lookup as any other error in createErrorDialogBuilder.
        Exception e = new ApplicationException(activity.getString(R.string.network_operation_error));
        EngageDialog.Builder dialogBuilder = createErrorDialogBuilder(activity, activity.getString(R.string.dialog_error_title), e, null,
                onClickListener);
        if (dialogBuilder != null) {
            // Set after the error type has been applied, so the wifi glyph is the last title icon
            // given to the builder.
            dialogBuilder.setTitleIcon(fa_wifi);

            dialogBuilder.show();
        }
    }

    public void showInfoDialog(int titleId, int messageId) {
        showInfoDialog(activity, titleId, messageId);
    }

    public void showInfoDialog(CharSequence title, CharSequence message, OnDismissListener listener) {
        showInfoDialog(activity, title, message, listener);
    }

    public void showInfoDialog(int titleId, int messageId, OnDismissListener listener) {
        showInfoDialog(activity, titleId, messageId, listener);
    }

    public void showSuccessDialog(int titleResource, int messageResource, OnClickListener listener) {
        showSuccessDialog(activity.getString(titleResource), activity.getString(messageResource), listener);
    }

    public void showSuccessDialog(CharSequence message, OnClickListener listener) {
        // With null labels the default single OK button is used, and no share listener is
        // attached.
        showSuccessDialog(message, (SparseArray<CharSequence>) null, listener, null);
    }

    public void showSuccessDialog(CharSequence message, SparseArray<CharSequence> buttonLabels, OnClickListener listener) {
        showSuccessDialog(message, buttonLabels, listener, null);
    }

    public void showSuccessDialog(CharSequence message, SparseArray<CharSequence> buttonLabels, OnClickListener listener,
            OnShareButtonClickListener shareButtonListener) {
        // Without an explicit title, the generic success title string is used.
        showSuccessDialog(activity.getString(R.string.dialog_success_title), message, buttonLabels, listener, shareButtonListener);
    }

    public void showSuccessDialog(CharSequence title, CharSequence message, OnClickListener listener) {
        showSuccessDialog(title, message, null, listener);
    }

    public void showSuccessDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttonLabels, OnClickListener listener) {
        showSuccessDialog(title, message, buttonLabels, listener, null);
    }

    public void showSuccessDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttonLabels, OnClickListener listener,
            OnShareButtonClickListener shareButtonListener) {
        // All success variants end here with the SUCCESS_DIALOG type. Null buttonLabels means a
        // lone OK button.
        showDialog(EngageDialogType.SUCCESS_DIALOG, activity, title, message, buttonLabels, listener, shareButtonListener);
    }

    public void showAlertDialog(CharSequence title, CharSequence message) {
        showAlertDialog(activity, title, message);
    }

    public void showAlertDialog(int titleId, int messageId) {
        showAlertDialog(activity, titleId, messageId);
    }

    public void showAlertDialog(int titleId, int messageId, OnDismissListener listener) {
        showAlertDialog(activity, titleId, messageId, listener);
    }

    public void showAlertDialog(CharSequence title, CharSequence message, OnClickListener listener) {
        // Delegates with null labels, so the listener is wired to the default OK button only.
        showAlertDialog(title, message, null, listener);
    }

    public void showAlertYesNoDialog(CharSequence title, CharSequence message, OnClickListener listener) {
        // Arguments are neutral, positive, negative: no neutral button, Yes as positive and No as
        // negative. The listener tells them apart by which being BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        SparseArray<CharSequence> buttonsLabels = createDialogsButtonsLabelsArray(null, activity.getString(android.R.string.yes), activity
                .getString(android.R.string.no));
        showAlertYesNoDialog(title, message, buttonsLabels, listener);
    }

    public void showAlertYesNoDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttonsLabels, OnClickListener listener) {
        // Yes/no is not a distinct dialog type; it is a DEFAULT alert whose labels are yes and no.
        showAlertDialog(title, message, buttonsLabels, listener);
    }

    public void showAlertDialog(CharSequence title, CharSequence message, SparseArray<CharSequence> buttonLabels, OnClickListener listener) {
        showDialog(EngageDialogType.DEFAULT, activity, title, message, buttonLabels, listener);
    }

    public void showExpDatePickerDialog(int titleId, OnDateSetListener onDateSetListener) {
        // Passes 0 as minusYears and 15 as plusYears, with only MONTH and YEAR set in the fields
        // mask. The cast throws ClassCastException if the activity is not a FragmentActivity.
        showExpDatePickerDialog((FragmentActivity) activity, titleId, 0, 15, DateWheelDialogFragment.MONTH | DateWheelDialogFragment.YEAR,
                onDateSetListener);
    }

    public void showDatePickerDialog(int titleId, int minusYears, int plusYears, int fields, OnDateSetListener onDateSetListener) {
        // Uses the same fragment class and the same dialogExpDate tag as the expiry picker, so
        // opening either one dismisses a showing instance of the other.
        showExpDatePickerDialog((FragmentActivity) activity, titleId, minusYears, plusYears, fields, onDateSetListener);
    }

    public void showMissingBillingInformationDialog() {
        // The positive button leads to the card update screen; Cancel is given a null listener.
        getDialogBuilder(activity).setTitleIcon(IconValue.fa_credit_card)
                .setTitleBackgroundColor(activity.getResources().getColor(R.color.neutralAction)).setTitle(R.string.dialog_error_title)
                .setMessage(R.string.profile_missing_billing_info).setPositiveButton(R.string.proceed, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Navigation happens only from the main navigation activity. From any
                        // other host, this handler does nothing on the proceed click.
                        if (activity instanceof MainNavigationActivity) {
                            ((MainNavigationActivity) activity).addFragmentToStack(NavigationActivityHelper.getProfileUpdateCCFragment());
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    public void showDoNotShowAgainDialog(int titleStringID, int messageStringID, String prefName, OnDismissListener listener) {
        // The saved choice lives in the private preference file FMAPref under the caller-supplied
        // key, so each prefName tracks its own notice independently.
        final SharedPreferences preferences = activity.getSharedPreferences("FMAPref", Context.MODE_PRIVATE);
        boolean isChecked = preferences.getBoolean(prefName, false);
        // When the box was ticked earlier, the dialog is skipped but the listener still fires with
        // a null DialogInterface. Callers' follow-up logic runs either way and must tolerate null.
        if (isChecked) {
            if (listener != null) {
                listener.onDismiss(null);
            }
        } else {
            // A plain CheckBox becomes the dialog's custom view. It is final so the OK handler can
            // read its state.
            final CheckBox checkbox = new CheckBox(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            checkbox.setLayoutParams(params);
            checkbox.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            checkbox.setText(R.string.do_not_show_again);
            checkbox.setTextColor(activity.getResources().getColor(R.color.menuPrimaryText));
            final Dialog dialogCheck = getDialogBuilder(activity).setTitle(titleStringID).setMessage(messageStringID)
                    .setNeutralButton(R.string.dialog_ok_button_text, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor editor = preferences.edit();
                            // Stores the box's current state, so leaving it unticked writes false
                            // and the notice appears again next time. commit writes synchronously
                            // before the listener runs.
                            editor.putBoolean(prefName, checkbox.isChecked());
                            editor.commit();
                            // The listener is called from the OK handler rather than registered as
                            // a dismiss listener on the dialog.
                            if (listener != null) {
                                listener.onDismiss(dialog);
                            }
                        }
                    }).setView(checkbox).create();
            dialogCheck.show();
        }
    }

    // STATIC METHODS
    public static EngageDialog.Builder createErrorDialogBuilder(Activity activity, CharSequence title, Throwable throwable) {
        // Null labels and listener give a single OK button with no click action.
        return createErrorDialogBuilder(activity, title, throwable, null, null);
    }

    public static EngageDialog.Builder createErrorDialogBuilder(Activity activity, CharSequence title, Throwable throwable,
            SparseArray<CharSequence> buttonLabels, OnClickListener onclickListener) {
        EngageDialog.Builder builder;
        // Returns null instead of a builder when the activity is finishing, so every caller must
        // null-check before show.
        if (!activity.isFinishing()) {
            CharSequence message = null;
            // Message lookup order is the ApplicationException's own error message, then
            // getMessage, then the class name. For example, a new IllegalStateException() with no
            // message shows java.lang.IllegalStateException.
            if (throwable instanceof ApplicationException) {
                message = ((ApplicationException) throwable).getErrorMessage();
            }
            // A null throwable reaches getMessage and throws NullPointerException, so callers must
            // pass a non-null throwable.
            if (message == null) {
                message = throwable.getMessage();
            }
            if (message == null) {
                message = throwable.getClass().getName();
            }

            // Builds the plain alert first, then marks it as an error dialog, reusing all the
            // button-label handling from createAlertDialogBuilder.
            builder = createAlertDialogBuilder(activity, title, message, buttonLabels, onclickListener).setType(EngageDialogType.ERROR_DIALOG);
        } // end if
        else {
            builder = null;
        } // end else
        return builder;
    }

    public static void showInfoDialog(Activity activity, int titleId, int messageId) {
        // Does nothing on a finishing activity, so no window is shown for a screen that is going
        // away.
        if (!activity.isFinishing()) {
            Dialog dialog = createInfoDialog(activity, titleId, messageId);
            dialog.show();
        }
    }

    public static void showInfoDialog(Activity activity, CharSequence title, CharSequence message, OnDismissListener listener) {
        if (!activity.isFinishing()) {
            Dialog dialog = createInfoDialog(activity, title, message);
            // A null listener leaves the dialog without a dismiss callback.
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            dialog.show();
        }
    }

    public static void showInfoDialog(Activity activity, int titleId, int messageId, OnDismissListener listener) {
        if (!activity.isFinishing()) {
            Dialog dialog = createInfoDialog(activity, titleId, messageId);
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            dialog.show();
        }
    }

    public static void showAlertDialog(Activity activity, CharSequence title, CharSequence message) {
        // With a null listener, the default OK button has no click action.
        DialogHelper.showDialog(EngageDialogType.DEFAULT, activity, title, message, null);
    }

    public static void showDialog(EngageDialogType type, Activity activity, CharSequence title, CharSequence message, OnClickListener listener) {
        DialogHelper.showDialog(type, activity, title, message, null, listener);
    }

    public static void showDialog(EngageDialogType type, Activity activity, CharSequence title, CharSequence message,
            SparseArray<CharSequence> buttonLabels, OnClickListener listener) {
        DialogHelper.showDialog(type, activity, title, message, buttonLabels, listener, null);
    }

    public static void showDialog(EngageDialogType type, Activity activity, CharSequence title, CharSequence message,
            SparseArray<CharSequence> buttonLabels, OnClickListener listener, OnShareButtonClickListener shareButtonListener) {
        // Finishing-activity guard for all typed dialogs. setShareButtonListener is called even
        // when the share listener is null.
        if (!activity.isFinishing()) {
            createAlertDialogBuilder(activity, title, message, buttonLabels, listener).setType(type).setShareButtonListener(shareButtonListener)
                    .show();
        }
    }

    public static void showAlertDialog(Activity activity, int titleId, int messageId) {
        if (!activity.isFinishing()) {
            // createAlertDialog returns a builder despite its name. create turns it into a Dialog
            // so the overload below can attach a dismiss listener.
            Dialog dialog = createAlertDialog(activity, titleId, messageId).create();
            dialog.show();
        }
    }

    public static void showAlertDialog(Activity activity, int titleId, int messageId, OnDismissListener listener) {
        if (!activity.isFinishing()) {
            Dialog dialog = createAlertDialog(activity, titleId, messageId).create();
            if (listener != null) {
                dialog.setOnDismissListener(listener);
            }
            dialog.show();
        }
    }

    public static void showFragmentDialog(FragmentActivity activity, DialogFragment dialog) {
        if (!activity.isFinishing()) {
            // Every fragment dialog shares the tag dialogFragment, so showing one first removes
            // and dismisses any earlier one under that tag.
            hideFragmentDialog(activity, "dialogFragment");

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            dialog.show(ft, "dialogFragment");
        }
    }

    public static void hideFragmentDialog(FragmentActivity activity, String fragmentTag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // A missing tag leaves prev null and nothing is dismissed. Whatever holds the tag must be
        // a DialogFragment, because of the cast below.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (prev != null) {
            ft.remove(prev);
            ((DialogFragment) prev).dismiss();
        }
        ft.addToBackStack(null);
    }

    public static void showExpDatePickerDialog(FragmentActivity activity, int titleId, int minusYears, int plusYears, int fields,
            OnDateSetListener onDateSetListener) {
        if (!activity.isFinishing()) {
            // Removes any existing picker under dialogExpDate, so repeated requests do not stack
            // pickers.
            hideExpDatePickerDialog(activity);

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // DialogFragment.show adds the fragment to this transaction under dialogExpDate and
            // commits it; that is the tag hideExpDatePickerDialog searches for.
            DateWheelDialogFragment.newInstance(titleId, minusYears, plusYears, onDateSetListener, fields).show(ft, "dialogExpDate");
        }
    }

    public static void hideExpDatePickerDialog(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The cast below assumes that whatever holds the dialogExpDate tag is a DialogFragment.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialogExpDate");
        if (prev != null) {
            ft.remove(prev);
            ((DialogFragment) prev).dismiss();
        }
        ft.addToBackStack(null);
    }

    public static Dialog createInfoDialog(Context context, int titleId, int messageId) {
        // Resolves both resource ids to strings first, then shares the CharSequence path.
        return createInfoDialog(context, context.getString(titleId), context.getString(messageId));
    }

    public static Dialog createInfoDialog(Context context, CharSequence title, CharSequence message) {
        EngageDialog.Builder builder = getDialogBuilder(context);
        // Info dialogs use CUSTOM_DIALOG with an info-circle icon on the neutralAction colour.
        // They have a single OK button with no click listener.
        builder.setTitleIcon(fa_info_circle).setTitleBackgroundColor(context.getResources().getColor(R.color.neutralAction))
                .setType(EngageDialogType.CUSTOM_DIALOG).setTitle(title).setMessage(message)
                .setNeutralButton(R.string.dialog_ok_button_text, null);
        // Unlike the alert builders, this one is turned into a dialog here, so callers attach
        // dismiss listeners rather than click listeners.
        AlertDialog dialog = builder.create();
        return dialog;
    }

    public static EngageDialog.Builder createAlertDialogBuilder(Context context, CharSequence title, CharSequence message) {
        return createAlertDialogBuilder(context, title, message, null, null);
    }

    public static EngageDialog.Builder createAlertDialogBuilder(Context context, CharSequence title, CharSequence message,
            SparseArray<CharSequence> buttonLabels, OnClickListener onclickListener) {
        EngageDialog.Builder builder = getDialogBuilder(context);
        builder.setMessage(message);
        // No labels means a single neutral OK button, the same as
        // createDialogsButtonsLabelsArray(ok, null, null).
        if (buttonLabels == null) {
            buttonLabels = createDialogsButtonsLabelsArray(context.getString(R.string.dialog_ok_button_text), null, null);
        }

        // Each button is added only if its constant has a label, and all buttons share
        // onclickListener. For example, yes/no labels give positive and negative buttons but no
        // neutral one, and which tells the listener which was pressed.
        CharSequence negativeLabel = buttonLabels.get(DialogInterface.BUTTON_NEGATIVE);
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, onclickListener);
        }

        CharSequence positiveLabel = buttonLabels.get(DialogInterface.BUTTON_POSITIVE);
        if (positiveLabel != null) {
            builder.setPositiveButton(positiveLabel, onclickListener);
        }

        CharSequence neutralLabel = buttonLabels.get(DialogInterface.BUTTON_NEUTRAL);
        if (neutralLabel != null) {
            builder.setNeutralButton(neutralLabel, onclickListener);
        }

        // A null title skips setTitle, which createAlertDialog(context, messageId) relies on for
        // untitled alerts.
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    public static EngageDialog.Builder createAlertDialog(Context context, int titleId, int messageId) {
        return createAlertDialogBuilder(context, context.getString(titleId), context.getString(messageId));
    }

    public static EngageDialog.Builder createAlertDialog(Context context, int messageId) {
        // Message-only alert: the title is null, so setTitle is never called.
        return createAlertDialogBuilder(context, null, context.getString(messageId));
    }

    public static Dialog createProgressDialog(Activity activity, int messageId, boolean cancelable) {
        // Progress dialogs take the app alert theme directly instead of going through
        // getDialogBuilder.
        ProgressDialog dialog = new ProgressDialog(activity, com.weldaza.fma.R.style.FMAAlertDialogTheme);
        // On KitKat and older, the framework's own alert layout panels are restyled in an
        // OnShowListener, since those views only exist once the dialog has been shown.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            final Resources res = activity.getResources();
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ProgressDialog mDialog = (ProgressDialog) dialog;

                    View topPanel;
                    View titleDivider;
                    View parentPanel;
                    View contentPanel;
                    View customPanel;
                    View buttonPanel;
                    int titleDividerId;
                    int parentPanelId;
                    int contentPanelId;
                    int customPanelId;
                    int topPanelId;
                    int buttonPanelId;
                    // Ids are looked up by name in the android package at runtime because these
                    // panels are not public constants. A name the platform lacks leads to no view
                    // being found, and the null checks below then skip that panel.
                    titleDividerId = res.getIdentifier("titleDivider", "id", "android");
                    parentPanelId = res.getIdentifier("parentPanel", "id", "android");
                    contentPanelId = res.getIdentifier("contentPanel", "id", "android");
                    customPanelId = res.getIdentifier("customPanel", "id", "android");
                    topPanelId = res.getIdentifier("topPanel", "id", "android");
                    buttonPanelId = res.getIdentifier("buttonPanel", "id", "android");
                    topPanel = mDialog.findViewById(topPanelId);
                    titleDivider = mDialog.findViewById(titleDividerId);
                    parentPanel = mDialog.findViewById(parentPanelId);
                    contentPanel = mDialog.findViewById(contentPanelId);
                    customPanel = mDialog.findViewById(customPanelId);
                    buttonPanel = mDialog.findViewById(buttonPanelId);

                    if (titleDivider != null) {
                        titleDivider.setVisibility(View.GONE);
                    }
                    // The outer panel gets the app's dialog_bg drawable with its padding removed.
                    // The inner panels are made transparent so that background shows through.
                    if (parentPanel != null) {
                        parentPanel.setPadding(0, 0, 0, 0);
                        parentPanel.setBackgroundResource(R.drawable.dialog_bg);
                    }

                    if (topPanel != null) {
                        topPanel.setPadding(0, 0, 0, 0);
                        topPanel.setBackgroundColor(res.getColor(android.R.color.transparent));
                    }
                    if (contentPanel != null) {
                        contentPanel.setPadding(0, 0, 0, 0);
                        contentPanel.setBackgroundColor(res.getColor(android.R.color.transparent));
                    }
                    if (customPanel != null) {
                        customPanel.setPadding(0, 0, 0, 0);
                        customPanel.setBackgroundColor(res.getColor(android.R.color.transparent));
                    }

                    if (buttonPanel != null) {
                        // getDimension returns pixels as a float, and the cast truncates it. For
                        // example, a 12.7px margin gives 12 on the left and right, 0 on top and 24
                        // on the bottom.
                        final int padding = (int) res.getDimension(R.dimen.dialog_button_margin);
                        buttonPanel.setPadding(padding, 0, padding, padding * 2);
                        buttonPanel.setBackgroundColor(res.getColor(android.R.color.transparent));
                    }
                }
            });
        }
        dialog.setMessage(activity.getString(messageId));
        // Indeterminate spinner, so there is no progress value to update.
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);

        return dialog;
    }

    public static Dialog createProgressDialog(Activity activity, boolean cancelable) {
        return createProgressDialog(activity, R.string.progress_dialog_loading_message, cancelable);
    }

    /**
     * Parameter order is neutral, positive, negative. Null labels are left out, so
     * createAlertDialogBuilder skips those buttons, and all three null gives an empty array and a
     * dialog with no buttons.
     */
    public static SparseArray<CharSequence> createDialogsButtonsLabelsArray(CharSequence neutral, CharSequence positive, CharSequence negative) {
        SparseArray<CharSequence> buttonLabels = new SparseArray<CharSequence>();
        if (neutral != null) {
            buttonLabels.put(DialogInterface.BUTTON_NEUTRAL, neutral);
        }
        if (positive != null) {
            buttonLabels.put(DialogInterface.BUTTON_POSITIVE, positive);
        }
        if (negative != null) {
            buttonLabels.put(DialogInterface.BUTTON_NEGATIVE, negative);
        }
        return buttonLabels;
    }

    public static EngageDialog.Builder getDialogBuilder(Context context) {
        // Up to Gingerbread MR1 the builder uses the default theme; newer versions get
        // FMAAlertDialogTheme.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ? new EngageDialog.Builder(context) : new EngageDialog.Builder(
                context, R.style.FMAAlertDialogTheme);
    }
}
