/*
 * Builds alert dialogs with a custom header: a title plus an icon-font glyph on a colored band
 * with rounded top corners, and an optional share button. The Builder gathers title, type, icon,
 * band color and share listener through chained setters. create() fills the inflated header, hands
 * it to the platform builder, then registers a show listener that restyles the platform's own
 * panels and buttons once they exist. Setters must run before create(), because the type is read
 * there to pick the band color and the fallback icon.
 */
package android.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.IconButton;
import android.widget.IconTextView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.joanzapata.android.iconify.Iconify;

@SuppressWarnings("unused")
public class EngageDialog extends AlertDialog {

	public EngageDialog(Context context) {
		super(context, R.style.FMAAlertDialogTheme);
	}

    /**
     * Read only in create(): the first three types overwrite the band color and supply an icon if
     * none is set, CUSTOM keeps the caller's color and icon, and DEFAULT clears the icon so the
     * band is hidden.
     */
    public enum EngageDialogType
    {
        SUCCESS_DIALOG,
        WARNING_DIALOG,
        ERROR_DIALOG,
        CUSTOM_DIALOG,
        DEFAULT
    }

    /**
     * Receives the dialog built by create(), not the button view.
     */
    public interface OnShareButtonClickListener {
        public void onShareButtonClick(DialogInterface dialog);
    }

	public static class Builder extends AlertDialog.Builder {
		/**
		 * Mirrors the title so create() can write it into the custom header, which takes the place
		 * of the platform title.
		 */
		private CharSequence mTitle;
		private Context mContext;
        private EngageDialogType type = EngageDialogType.DEFAULT;
        private Iconify.IconValue titleIcon;
        /**
         * Stays 0, a fully transparent color, unless a setter or the type switch assigns it.
         */
        private int titleBackgroundColor;
        private OnShareButtonClickListener shareButtonListener;

		/**
		 * Both the parent builder and mContext get the same themed wrapper, so the inflated header
		 * and resource lookups use the dialog theme.
		 */
		public Builder(Context context) {
			super(new ContextThemeWrapper(context, R.style.FMAAlertDialogTheme));
			mContext = new ContextThemeWrapper(context, R.style.FMAAlertDialogTheme);
		}

		/**
		 * The two-argument AlertDialog.Builder constructor exists from API 11, and here the
		 * caller's context is kept unwrapped.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public Builder(Context context, int th) {
			super(context, th);
			mContext = context;
		}

		@Override
		public EngageDialog.Builder setTitle(CharSequence title) {
			super.setTitle(title);
			mTitle = title;
			return this;
		}

		@Override
		public EngageDialog.Builder setTitle(int titleId) {
			super.setTitle(titleId);
			// Resolves the string now so mTitle holds text, not an id.
			mTitle = mContext.getString(titleId);
			return this;
		}

		/**
		 * modify graphics
		 * 1. reset the message text color
		 * 2. reset the parents backgrounds
		 * 3. reset the parents paddings
		 * 4. center the message text
		 */
		@SuppressLint("InflateParams")
        @Override
		public AlertDialog create() {
            final Resources res = mContext.getResources();
            // Inflated with no parent; it is attached later through setCustomTitle.
            View customTitleView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_layout, null, false);
            View iconographyLayout = customTitleView.findViewById(R.id.iconographyLayout);
            TextView titleView = (TextView) customTitleView.findViewById(android.R.id.title);
            IconTextView titleIconView = (IconTextView) customTitleView.findViewById(R.id.dialog_icon);
            IconButton shareButton = (IconButton) customTitleView.findViewById(R.id.share_button);

            // This switch writes back into the builder's fields. For example, ERROR_DIALOG with no
            // icon set gets cancelAction and fa_ban, while a caller-set icon survives but a
            // caller-set color is still replaced.
            switch (type) {
                case SUCCESS_DIALOG:
                    setTitleBackgroundColor(res.getColor(R.color.successAction));
                    if (titleIcon == null) {
                        setTitleIcon(Iconify.IconValue.fa_check_circle);
                    }
                    break;
                case WARNING_DIALOG:
                    setTitleBackgroundColor(res.getColor(R.color.neutralAction));
                    if (titleIcon == null) {
                        setTitleIcon(Iconify.IconValue.fa_warning);
                    }
                    break;
                case ERROR_DIALOG:
                    setTitleBackgroundColor(res.getColor(R.color.cancelAction));
                    if (titleIcon == null) {
                        setTitleIcon(Iconify.IconValue.fa_ban);
                    }
                    break;
                case CUSTOM_DIALOG:
                    break;
                // Reached for DEFAULT: any icon the caller set is dropped, so the band below is
                // hidden.
                default:
                    setTitleIcon(null);
            }



            // Used for the icon and, when the band shows, the share button, so both contrast with
            // the band color.
            int textColor = ColorHelper.textColorForBackground(titleBackgroundColor);

            titleView.setText(mTitle);
            titleIconView.setTextColor(textColor);

            // Three equal stops make the gradient a solid color; the drawable is used only to get
            // rounded corners.
            GradientDrawable titleBackgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{titleBackgroundColor, titleBackgroundColor, titleBackgroundColor});
            iconographyLayout.setBackgroundDrawable(titleBackgroundDrawable);
            float cornerRadius = res.getDimension(R.dimen.froasted_box_radio);
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top two corners are rounded.
            titleBackgroundDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});

			// The icon alone decides whether the band shows. Without it, the share button switches
			// to the menu text color because it no longer sits on the band.
			if (titleIcon != null) {
                iconographyLayout.setVisibility(View.VISIBLE);
                shareButton.setTextColor(textColor);
				titleIconView.setText(titleIcon.formattedName());
			} else {
                iconographyLayout.setVisibility(View.GONE);
                shareButton.setTextColor(res.getColor(R.color.menuPrimaryText));
            }
			// Must come before super.create(), which copies the builder's settings into the
			// dialog.
			setCustomTitle(customTitleView);
			final AlertDialog d = super.create();

            // Visibility depends on the listener present at create() time. The click handler
            // re-reads the builder field, so a listener replaced later is the one called.
            if (shareButtonListener != null) {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shareButtonListener != null) {
                            shareButtonListener.onShareButtonClick(d);
                        }
                    }
                });
            } else {
                shareButton.setVisibility(View.GONE);
            }
			// The platform's internal panels exist only once the dialog is shown, so restyling
			// waits for onShow. Their ids are looked up by name in the android package, and each
			// view is null-checked.
			d.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					AlertDialog mDialog = (AlertDialog) dialog;
					int titleDividerId = res.getIdentifier("titleDivider",
							"id", "android");
					int parentPanelId = res.getIdentifier("parentPanel", "id",
							"android");
					int messageViewId = res.getIdentifier("message", "id",
							"android");
					int contentPanelId = res.getIdentifier("contentPanel", "id",
							"android");
					int customPanelId = res.getIdentifier("customPanel", "id",
							"android");
					int topPanelId = res.getIdentifier("topPanel", "id",
							"android");
					int buttonPanelId = res.getIdentifier("buttonPanel", "id",
							"android");
					TextView messageView = (TextView) mDialog
							.findViewById(messageViewId);
					View topPanel = mDialog.findViewById(topPanelId);
					View titleDivider = mDialog.findViewById(titleDividerId);
					View parentPanel = mDialog.findViewById(parentPanelId);
					View contentPanel = mDialog.findViewById(contentPanelId);
					View customPanel = mDialog.findViewById(customPanelId);
					View buttonPanel = mDialog.findViewById(buttonPanelId);
					if (titleDivider != null) {
						titleDivider.setVisibility(View.GONE);
					}
					// Only on KitKat and older are panel paddings cleared, inner backgrounds made
					// transparent, and dialog_bg set on the parent panel.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						if (parentPanel != null) {
							parentPanel.setPadding(0, 0, 0, 0);
							parentPanel.setBackgroundResource(R.drawable.dialog_bg);
						}
						if (topPanel != null) {
							topPanel.setPadding(0, 0, 0, 0);
							topPanel.setBackgroundColor(res
									.getColor(android.R.color.transparent));
						}
						if (contentPanel != null) {
							contentPanel.setPadding(0, 0, 0, 0);
							contentPanel.setBackgroundColor(res
									.getColor(android.R.color.transparent));
						}
						if (customPanel != null) {
							customPanel.setPadding(0, 0, 0, 0);
							customPanel.setBackgroundColor(res
									.getColor(android.R.color.transparent));
						}
						if (buttonPanel != null) {
							int padding = (int) res.getDimension(R.dimen.dialog_button_margin);
							// With a margin of 8px, the padding becomes left 8, top 0, right 8,
							// bottom 16.
							buttonPanel.setPadding(padding, 0, padding, padding
									* 2);
							buttonPanel.setBackgroundColor(res
									.getColor(android.R.color.transparent));
						}
					}
					// Applied on every API level, unlike the panel changes above.
					if (messageView != null) {
						messageView.setTextColor(res
								.getColor(R.color.menuPrimaryText));
						messageView.setGravity(Gravity.CENTER);
					}

                    // Each button gets the button_height height and the color matching its role:
                    // negative uses cancelAction, positive successAction and neutral
                    // neutralAction, the same colors as the error, success and warning bands. The
                    // cast expects the platform's button layout params to be MarginLayoutParams.
                    Button b = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

					if (b != null) {
						ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) b
								.getLayoutParams();
						mParams.height = (int) res
								.getDimension(R.dimen.button_height);
						b.setLayoutParams(mParams);
						FMAButtonHelper.setButtonBackgroundColor(b, res.getColor(R.color.cancelAction));
					}
					b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					if (b != null) {
						ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) b
								.getLayoutParams();
						mParams.height = (int) res
								.getDimension(R.dimen.button_height);
						b.setLayoutParams(mParams);
                        FMAButtonHelper.setButtonBackgroundColor(b, res.getColor(R.color.successAction));
					}
					b = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
					if (b != null) {
						ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) b
								.getLayoutParams();
						mParams.height = (int) res
								.getDimension(R.dimen.button_height);
						b.setLayoutParams(mParams);
						FMAButtonHelper.setButtonBackgroundColor(b, res.getColor(R.color.neutralAction));
					}
				}
			});
			return d;
		}

        public OnShareButtonClickListener getShareButtonListener() {
            return shareButtonListener;
        }

        /**
         * Setting null before create() hides the share button.
         */
        public EngageDialog.Builder setShareButtonListener(OnShareButtonClickListener shareButtonListener) {
            this.shareButtonListener = shareButtonListener;
            return this;
        }

        public Iconify.IconValue getTitleIcon() {
            return titleIcon;
        }

        /**
         * Has no effect for DEFAULT, whose create() clears it, and is only a preference for the
         * three fixed types.
         */
        public EngageDialog.Builder setTitleIcon(Iconify.IconValue titleIcon) {
            this.titleIcon = titleIcon;
            return this;
        }

        public int getTitleBackgroundColor() {
            return titleBackgroundColor;
        }

        /**
         * Visible only with CUSTOM and an icon, because the fixed types overwrite it and DEFAULT
         * hides the band.
         */
        public EngageDialog.Builder setTitleBackgroundColor(int titleBackgroundColor) {
            this.titleBackgroundColor = titleBackgroundColor;
            return this;
        }

        public EngageDialog.Builder setTitleBackgroundColorResource(int backgroundColorResource) {
            // Resolved through mContext, so a themed lookup matches create().
            return setTitleBackgroundColor(mContext.getResources().getColor(backgroundColorResource));
        }

        public EngageDialogType getType() {
            return type;
        }

        public EngageDialog.Builder setType(EngageDialogType type) {
            this.type = type;
            return this;
        }
    }
}
