package com.fenverex.lockscreen.util;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.fenverex.lockscreen.ColorPickerDialog;
import com.fenverex.lockscreen.DynamicWidgetPlacer;
import com.fenverex.lockscreen.LockScreenService;
import com.fenverex.lockscreen.LockscreenWidget;
import com.fenverex.lockscreen.R;
import com.fenverex.lockscreen.SetPatternActivity;
import com.fenverex.lockscreen.TinyDB;
import com.fenverex.lockscreen.Util;
import com.fenverex.lockscreen.WeatherWidget;
import com.fenverex.lockscreen.WidgetDecorator;
import com.fenverex.lockscreen.WidgetFactory;
import com.fenverex.lockscreen.WidgetPlacer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen. Most choices go to the "SettingsPreferences" file, while the password, the
 * all-messages flag and the widget lists go to TinyDB. Changes that affect a running lock screen
 * are pushed to LockScreenService (LockScreenService.mContext) when it runs.
 */
public class SettingsDialog extends Fragment
{

    MaterialDialog mDialog;
    SeekBar mWidgetCountSeekBar;
    ImageView mColorIndicator;
    private TextView mappUsageField, mSoundsField, mDImageField;
    private SwitchCompat mAppUsageToggleBtn, mSoundsToggleBtn;
    SwitchCompat mDAnimationToggleBtn, mAllMessagesToggleBtn, mPeekModeToggleBtn, mLockScreenToggleBtn, mNavBarToggleBtn, mTemperatureToggleBtn, mSecurityToggleBtn;
    private RatingBar mRatingBar;
    private RadioGroup mIconGroup, mRadioThemeGroup, mColorThemeGroup, mBGThemeGroup, mPasswordRadioGroup;
    private RadioButton mColorIcons, mWhiteIcons, mTransparentChooser, mFlatThemeChooser, mDefaultColorChooser, mAdaptiveColorChooser, mMultiColorChooser, mCustomColorChooser, mNatureStreamBGChooser, mDefumblrBGChooser, mGalleryBGChooser;
    private View mIconChooser, mColorChooser, mAppThemeChooser, mBgChooser, mWidgetCountSettings, mLayoutManager, mWidgetEnabler, mRootView, mNotificationSettings, mResetSilenced, mRestoreDefaults, mSecurityLayout, mPasswordLayout;

    RadioButton mPinPassword;
    RadioButton mNoPassword;
    RadioButton mPatternPassword;

    boolean mSecurityVisible = false;
    TinyDB tinyDB;
    EditText mPasswordEdit;
    private Button mConfigureLocation;

    ArrayAdapter autoCompleteAdapter;
    List autoCompleteSuggestionAddresses;
    ColorPickerDialog colorPickerDialog;
    private Button mPasswordSubmit;

    // Layout Manager Variables
    public WidgetFactory.WidgetType[] widget_positions = {
            WidgetFactory.WidgetType.ON_DEMAND,
            WidgetFactory.WidgetType.ON_DEMAND,
            WidgetFactory.WidgetType.APP_WIDGET,
            WidgetFactory.WidgetType.APP_WIDGET,
            WidgetFactory.WidgetType.APP_WIDGET,
            WidgetFactory.WidgetType.APP_WIDGET,
            WidgetFactory.WidgetType.ON_DEMAND,
            WidgetFactory.WidgetType.ON_DEMAND,
            WidgetFactory.WidgetType.ON_DEMAND,
            WidgetFactory.WidgetType.ON_DEMAND,
            WidgetFactory.WidgetType.ON_DEMAND,
            WidgetFactory.WidgetType.ON_DEMAND,
    };

    /**
     * Static so the static helpers below can use them without an instance. Both are set in
     * onCreateView, and mPrefs again in applyLockScreenSettings. The static helpers depend on that
     * having happened.
     */
    static Context mContext;
    static SharedPreferences mPrefs;
    public static final String PREFS_NAME = "SettingsPreferences";
    public static final String SOUNDS_KEY = "sounds";
    public static final String ICON_KEY = "icon_style";
    public static final String APP_USAGE_KEY = "appUsage";
    public static final String D_ANIM_KEY = "dAnim";
    public static final String COLOR_KEY = "color_theme";
    public static final String WIDGET_COUNT = "widget_count";
    public static final String USE_CELSIUS = "useCelsius";
    public static final String SECURITY_KEY = "seckey";
    public static final String NAVBAR_KEY = "navKey";
    public static final String THEME_KEY = "theme";
    public static final String BG_KEY = "background";
    public static final String LS_ENABLED_KEY = "lsEnabled";
    public static final String NOTIFICATIONS_KEY = "notification_access";
    public static final String LAYOUT_MODE = "layoutMode";
    public static final String BG_TYPE = "bg_type";
    public static final String PEEK_MODE_ENABLED = "peekMode";

    /**
     * The first two keys are read and written through TinyDB, not the SettingsPreferences file.
     */
    public static final String PASSWORD_KEY = "KEY_LOCK_PATTERN";
    public static final String EMAIL_KEY = "EMAIL_PINLOCK";
    public static final String FULL_PASSWORD = "FULL_PATTERN";

    int ACTION_REQUEST_GALLERY = 1;

    boolean locationDisabled = false;
    String city_textEntered = null;

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup container, Bundle b)
    {

        final LayoutInflater inflater = _inflater;
        final View v = inflater.inflate(R.layout.settings_layout, container, false);
        mAppUsageToggleBtn = (SwitchCompat) v.findViewById(R.id.appUsageToggleBtn);
        mSoundsToggleBtn = (SwitchCompat) v.findViewById(R.id.soundsToggleBtn);
        mDAnimationToggleBtn = (SwitchCompat) v.findViewById(R.id.dAnimationToggleBtn);
        mNavBarToggleBtn = (SwitchCompat) v.findViewById(R.id.navBarToggle);
        mLockScreenToggleBtn = (SwitchCompat) v.findViewById(R.id.lockscreenToggleBtn);
        mTemperatureToggleBtn = (SwitchCompat) v.findViewById(R.id.temperatureToggle);
        mSecurityToggleBtn = (SwitchCompat) v.findViewById(R.id.securityChooser);
        mConfigureLocation = (Button) v.findViewById(R.id.btnConfigureLocation);
        mPeekModeToggleBtn = (SwitchCompat) v.findViewById(R.id.peekMode);
        mAllMessagesToggleBtn = (SwitchCompat) v.findViewById(R.id.allMessagesUIToggle);
        mNotificationSettings = v.findViewById(R.id.notificationAccessSettings);
        mRestoreDefaults = v.findViewById(R.id.restoreDefaultsChooser);
        mAppThemeChooser = v.findViewById(R.id.appThemeChooser);
        mResetSilenced = v.findViewById(R.id.restoreSilencedPackagesChooser);

        mPasswordLayout = v.findViewById(R.id.PinSecurityChooser);
        mNoPassword = (RadioButton) v.findViewById(R.id.SecurityRadioChooserNone);
        mPinPassword = (RadioButton) v.findViewById(R.id.SecurityRadioChooserPin);
        mPatternPassword = (RadioButton) v.findViewById(R.id.SecurityRadioChooserPattern);
        mPasswordEdit = (EditText) v.findViewById(R.id.password);
        mSecurityLayout = v.findViewById(R.id.securityPasswordListContainer);
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPasswordSubmit = (Button) v.findViewById(R.id.passwordSubmit);
        // Built once and reused for every PIN entry. With autoDismiss(false) neither button closes
        // the dialog by itself. That is why both callbacks dismiss explicitly, and why a PIN that
        // the lock screen's 4-digit keypad can't enter keeps it open with the error shown.
        mDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.password)
                .positiveText(R.string.submit)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                .inputMaxLength(4)
                .autoDismiss(false)
                .customView(R.layout.density_settings, true)
                .negativeText("Cancel")
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction)
                    {

                        String pin = mPasswordEdit.getText().toString();
                        if (pin.matches("[0-9]{4}"))
                        {
                            // The second argument is non-empty, so setPasswordPin also hands the
                            // pair to storeEmailInServer.
                            setPasswordPin(pin, "NONE");
                            showOtherSecuritySettings();
                            materialDialog.dismiss();
                        }
                        else
                        {
                            String toastMessage = "A pin is 4 digits";
                            mPasswordEdit.setError(toastMessage);
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction)
                    {
                        materialDialog.dismiss();
                        showOtherSecuritySettings();
                    }
                })
                .build();
        // TinyDB on the next line needs this context. The dialog above uses getActivity()
        // directly, so it does not depend on the order.
        mContext = getActivity();
        tinyDB = new TinyDB(mContext);


        // The password mode is inferred from the stored value alone. Null, empty or "NONE" (a
        // pattern chosen but not drawn) selects "none", exactly four characters selects PIN, and
        // any other length (a pattern's SHA-1) selects pattern.
        if (tinyDB.getString(PASSWORD_KEY) == null || tinyDB.getString(PASSWORD_KEY).isEmpty()
                || tinyDB.getString(PASSWORD_KEY).equals("NONE"))
        {
            mNoPassword.setChecked(true);
            mPinPassword.setChecked(false);
            mPatternPassword.setChecked(false);

        }
        else
        {
            if (tinyDB.getString(PASSWORD_KEY).length() == 4)
            {
                mPinPassword.setChecked(true);
                mNoPassword.setChecked(false);
                mPatternPassword.setChecked(false);

            }
            else
            {
                mPatternPassword.setChecked(true);
                mNoPassword.setChecked(false);
                mPinPassword.setChecked(false);
            }
        }


        final TextView mConfigViews = (TextView) v.findViewById(R.id.configViews);
        final RelativeLayout mSoundsLayout = (RelativeLayout) v.findViewById(R.id.soundsLayout);
        final RelativeLayout mAppUsageLayout = (RelativeLayout) v.findViewById(R.id.appUsageLayout);
        mAppUsageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean appUsageState = mAppUsageToggleBtn.isChecked();
                mAppUsageToggleBtn.setChecked(!appUsageState);

            }
        });
        RelativeLayout securityToggleLayout = (RelativeLayout) v.findViewById(R.id.securityToggleLayout);
        securityToggleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean securityState = mSecurityToggleBtn.isChecked();
                mSecurityToggleBtn.setChecked(!securityState);
            }
        });
        RelativeLayout peekModeLayout = (RelativeLayout) v.findViewById(R.id.peekModeLayout);
        peekModeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean peekState = mPeekModeToggleBtn.isChecked();
                mPeekModeToggleBtn.setChecked(!peekState);
            }
        });
        RelativeLayout allMessagesLayout = (RelativeLayout) v.findViewById(R.id.allMessagesLayout);
        allMessagesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean allMessagesState = mAllMessagesToggleBtn.isChecked();
                mAllMessagesToggleBtn.setChecked(!allMessagesState);
            }
        });
        RelativeLayout navLayout = (RelativeLayout) v.findViewById(R.id.navigationBarLayout);
        navLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean navBarAnimationState = mNavBarToggleBtn.isChecked();
                mNavBarToggleBtn.setChecked(!navBarAnimationState);
            }
        });
        RelativeLayout dAnimationLayout = (RelativeLayout) v.findViewById(R.id.dAnimationLayout);
        dAnimationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean dAnimState = mDAnimationToggleBtn.isChecked();
                mDAnimationToggleBtn.setChecked(!dAnimState);
            }
        });
        RelativeLayout lsToggleView = (RelativeLayout) v.findViewById(R.id.lockscreenLayout);
        lsToggleView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean lockscreenToggleState = mLockScreenToggleBtn.isChecked();
                mLockScreenToggleBtn.setChecked(!lockscreenToggleState);

            }

        });
        RelativeLayout temperatureLayout = (RelativeLayout) v.findViewById(R.id.temperatureLayout);
        temperatureLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                boolean tempState = mTemperatureToggleBtn.isChecked();
                mTemperatureToggleBtn.setChecked(!tempState);

            }
        });

        Spanned text = Html.fromHtml(this.getString(R.string.app_theme_title)
                + "<br/><small>" + this.getString(R.string.transparent_description) + "</small>");
        TextView appThemeTextView = (TextView) v.findViewById(R.id.appThemeTextView);
        appThemeTextView.setText(text);

        Spanned text1 = Html.fromHtml(this.getString(R.string.color_info_text)
                + "<br/><small>" + this.getString(R.string.li_appearance_descr) + "</small>");
        TextView text1View = (TextView) v.findViewById(R.id.appThemeTextView);
        text1View.setText(text1);

        mWidgetEnabler = v.findViewById(R.id.enable_widgets_container);
        mLayoutManager = v.findViewById(R.id.widgetLayoutTile);

        mConfigureLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showCustomView();
            }
        });

        Button configureMapButton = (Button) mLayoutManager.findViewById(R.id.btnConfigure);
        configureMapButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The lock screen shows itself in widget configuration mode: it snapshots the
                // layout, shows the title and sets the mode.
                Intent i = new Intent(getActivity(), LockScreenService.class);
                i.putExtra("request", "configure");
                getActivity().startService(i);

            }
        });

        mColorChooser = v.findViewById(R.id.colorChooserLayout);
        mBgChooser = v.findViewById(R.id.BgchooserContainer);
        mIconChooser = v.findViewById(R.id.IconchooserContainer);
        mWidgetCountSettings = v.findViewById(R.id.widgetCountChooserContainer);
        mWidgetCountSeekBar = (SeekBar) v.findViewById(R.id.widgetCounterSliderSeekBar);

        // Returning false leaves every touch to the SeekBar's own handling.
        mWidgetCountSeekBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });

        mRatingBar = (RatingBar) v.findViewById(R.id.ratingBar);
        ImageView bgImageView = (ImageView) getActivity().findViewById(R.id.lockscreenBackgroundImageView);
        if (bgImageView != null)
        {
            Drawable bgDrawable = bgImageView.getBackground();
            ImageView bgView = (ImageView) v.findViewById(R.id.backgroundImage);
            bgView.setImageDrawable(bgDrawable);
        }

        // Must be set before getWidgetCount and loadUseCelsius below, which both read mPrefs.
        mPrefs = getActivity().getSharedPreferences(PREFS_NAME, 0);
        int widgetCount = getWidgetCount();
        Spanned text2 = Html.fromHtml(this.getString(R.string.wc_title_text)
                + "<br/><small>" + widgetCount + "</small>");
        TextView widgetCountText = (TextView) v.findViewById(R.id.widgetCountTextView);
        widgetCountText.setText(text2);
        // Applies from API 20 up.
        if (Build.VERSION.SDK_INT > 19)
        {
            navLayout.setBackgroundResource(R.drawable.card_crop_background);
            mWidgetEnabler.setBackgroundResource(R.drawable.card_crop_background);
            mLayoutManager.setBackgroundResource(R.drawable.card_crop_background);
            mColorChooser.setBackgroundResource(R.drawable.card_crop_background);
            mAppThemeChooser.setBackgroundResource(R.drawable.card_crop_background);
            mRestoreDefaults.setBackgroundResource(R.drawable.card_crop_background);
            mSoundsLayout.setBackgroundResource(R.drawable.card_crop_background);
            mAppUsageLayout.setBackgroundResource(R.drawable.card_crop_background);
            mBgChooser.setBackgroundResource(R.drawable.card_crop_background);
            mRestoreDefaults.setBackgroundResource(R.drawable.card_crop_background);
            mIconChooser.setBackgroundResource(R.drawable.card_crop_background);
            mWidgetCountSettings.setBackgroundResource(R.drawable.card_crop_background);
        }

        mColorIndicator = (ImageView) v.findViewById(R.id.colorIndicator);
        mColorIndicator.setBackgroundResource(R.drawable.shape_oval);
        int bgColor = mPrefs.getInt(THEME_KEY, 0xFFFFFF);
        mColorIndicator.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);


        boolean appUsageBoolean = mPrefs.getBoolean(APP_USAGE_KEY, true); // true = visible
        boolean soundsBoolean = mPrefs.getBoolean(SOUNDS_KEY, true); // true = audible
        boolean dAnimationBoolean = mPrefs.getBoolean(D_ANIM_KEY, false); // true animation enabled
        boolean navBarBoolean = mPrefs.getBoolean(NAVBAR_KEY, true); // true nav bar enabled
        boolean securityBoolean = mPrefs.getBoolean(SECURITY_KEY, true);
        boolean lockscreenBoolean = mPrefs.getBoolean(LS_ENABLED_KEY, true); // true service enabled
        boolean peekBoolean = mPrefs.getBoolean(PEEK_MODE_ENABLED, true); // true peek mode enabled
        boolean mTempUnitBoolean = loadUseCelsius();
        boolean allMessagesBoolean = tinyDB.getBoolean("allMessagesPriority", true);


        // These initial setChecked calls run before the change listeners further down are
        // attached. Loading the screen therefore neither re-commits the values nor calls
        // applyLockScreenSettings, applyNavBarSettings and the rest. If the listeners were
        // attached first, every opening of the screen could start LockScreenService or finish the
        // activity.
        mAppUsageToggleBtn.setChecked(appUsageBoolean);
        mSoundsToggleBtn.setChecked(soundsBoolean);
        mDAnimationToggleBtn.setChecked(dAnimationBoolean);
        mNavBarToggleBtn.setChecked(navBarBoolean);
        mLockScreenToggleBtn.setChecked(lockscreenBoolean);
        mTemperatureToggleBtn.setChecked(mTempUnitBoolean);
        mSecurityToggleBtn.setChecked(securityBoolean);
        mPeekModeToggleBtn.setChecked(peekBoolean);
        mAllMessagesToggleBtn.setChecked(allMessagesBoolean);


        mNoPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                setPasswordPin("", "");
                showOtherSecuritySettings();
            }
        });

        mPasswordSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String editTextPassword = ((EditText) v.findViewById(R.id.password)).getText().toString();
                if (editTextPassword.matches("[0-9]{4}"))
                {

                    setPasswordPin(editTextPassword, "NONE");
                    showOtherSecuritySettings();


                }
            }
        });

        mPinPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The positive callback reads mPasswordEdit, so it is pointed at the field inside
                // the dialog's custom view before the dialog is shown.
                mPasswordEdit = (EditText) mDialog.getCustomView().findViewById(R.id.password);
                mPasswordEdit.requestFocus();
                mDialog.show();
                showOtherSecuritySettings();
            }
        });


        mPatternPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setPasswordPin("NONE", "NONE");
                showOtherSecuritySettings();
                // The pattern itself is drawn there, which stores its SHA-1 over the "NONE".
                startActivity(new Intent(getActivity(), SetPatternActivity.class));
            }
        });


        mNotificationSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(i);
            }
        });

        mBgChooser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                View bgChoices = v.findViewById(R.id.BgChoicesContainer);
                bgChoices.setVisibility(bgChoices.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });


        if (mResetSilenced != null)
        {
            mResetSilenced.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The silenced senders are DataManager's TinyDB list "silenced"; a running
                    // lock screen also holds them in memory.
                    if (LockScreenService.mContext instanceof LockScreenService
                            && ((LockScreenService) LockScreenService.mContext).dataManager != null)
                    {
                        ((LockScreenService) LockScreenService.mContext).dataManager.resetSilencedList();
                    }
                    else
                    {
                        tinyDB.putListString("silenced", new ArrayList<String>());
                    }
                }

            });
        }

        // Resets colour and theme to their defaults and rewrites the background code of whichever
        // background radio is checked.
        mRestoreDefaults.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setDefaultColor();
                setDefaultTheme();
                storeBGInPrefs();
            }
        });


        mColorIcons = (RadioButton) v.findViewById(R.id.colorIcons);
        mWhiteIcons = (RadioButton) v.findViewById(R.id.whiteIcons);
        mIconGroup = (RadioGroup) v.findViewById(R.id.IconchoicesContainer);
        String iconText = getActivity().getSharedPreferences(PREFS_NAME, 0).getString(ICON_KEY, null);
        // A missing icon style counts as colour.
        if (iconText == null || iconText.equalsIgnoreCase("color"))
        {

            mColorIcons.setChecked(true);
            mWhiteIcons.setChecked(false);

            Spanned text12 = Html.fromHtml(this.getString(R.string.icon_title_text)
                    + "<br/><small>" + this.getString(R.string.icon_title_text_small_color) + "</small>");
            TextView nativeTextView1 = (TextView) v.findViewById(R.id.iconInfoView);
            nativeTextView1.setText(text12);
            ImageView iv = (ImageView) v.findViewById(R.id.iconImage);
            iv.setImageResource(R.drawable.iconcolor);

        }
        else
        {
            mColorIcons.setChecked(false);
            mWhiteIcons.setChecked(true);

            Spanned text13 = Html.fromHtml(this.getString(R.string.icon_title_text)
                    + "<br/><small>" + this.getString(R.string.icon_title_text_small_white) + "</small>");
            TextView nativeTextView2 = (TextView) v.findViewById(R.id.iconInfoView);
            nativeTextView2.setText(text13);
            ImageView iv = (ImageView) v.findViewById(R.id.iconImage);
            iv.setImageResource(R.drawable.iconwhite);


        }

        mIconChooser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mColorIcons.isChecked())
                {

                    // check() fires the group listener below, which persists the choice and sets
                    // the same text and image again.
                    mIconGroup.check(R.id.whiteIcons);
                    Spanned text12 = Html.fromHtml(SettingsDialog.this.getString(R.string.icon_title_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.icon_title_text_small_white) + "</small>");
                    TextView nativeTextView1 = (TextView) v.findViewById(R.id.iconInfoView);
                    nativeTextView1.setText(text12);
                    ImageView iv = (ImageView) v.findViewById(R.id.iconImage);
                    iv.setImageResource(R.drawable.iconwhite);
                }
                else
                {
                    mIconGroup.check(R.id.colorIcons);
                    Spanned text13 = Html.fromHtml(SettingsDialog.this.getString(R.string.icon_title_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.icon_title_text_small_color) + "</small>");
                    TextView nativeTextView2 = (TextView) v.findViewById(R.id.iconInfoView);
                    nativeTextView2.setText(text13);
                    ImageView iv = (ImageView) v.findViewById(R.id.iconImage);
                    iv.setImageResource(R.drawable.iconcolor);

                }
            }
        });

        mWidgetCountSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {


                Spanned text2 = Html.fromHtml(SettingsDialog.this.getString(R.string.wc_title_text)
                        + "<br/><small>" + mWidgetCountSeekBar.getProgress() + "</small>");
                TextView widgetCountText = (TextView) v.findViewById(R.id.widgetCountTextView);
                widgetCountText.setText(text2);

            }

        });
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {

                // The rating is a float. A rating of 3 or more opens the store page, and anything
                // lower, such as 2.5, opens a feedback email. fromUser is not checked, so a
                // programmatic rating change also lands here.
                if (rating >= 3)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName()));
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName())));
                    }
                }
                else
                {
                    String mailUri = "mailto:feedback@company.example";
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(mailUri)); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
                    intent.putExtra(Intent.EXTRA_TEXT, "Your input is very important to us." +
                            " Please use this format to create your email:\n\r\n\rRating" +
                            ": " + rating + "\n\rThings that work well: \n\rThings that " +
                            "don't work well: \n\rNew features you would like: \n\rAdditional " +
                            "comments: ");
                    try
                    {
                        // Without an app that handles mailto, the toast is shown instead.
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getActivity(), "No email client found on your device",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


        mWidgetCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {


            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
            {
                // The seek bar starts at a count of four widgets
                int widget_count = progress + 4;
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREFS_NAME, 0).edit();
                editor.putInt(WIDGET_COUNT, widget_count);
                editor.commit();
                renderLayoutManager((ViewGroup) v.findViewById(R.id.widgetLayoutTile), inflater);
                // Opening the settings sets the stored count too: only a new count marks the lock screen.
                if (LockScreenService.mContext instanceof LockScreenService
                        && ((LockScreenService) LockScreenService.mContext).wp.MAX_NUM_WIDGETS != widget_count)
                {
                    ((LockScreenService) LockScreenService.mContext).layoutEngine.needs_rerender = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar)
            {
                // Reads the stored count (default 12), which is the progress plus 4.
                Spanned text2 = Html.fromHtml(SettingsDialog.this.getString(R.string.wc_title_text)
                        + "<br/><small>" + mPrefs.getInt("widget_count", 12) + "</small>");
                TextView widgetCountText = (TextView) v.findViewById(R.id.widgetCountTextView);
                widgetCountText.setText(text2);
            }

        });

        mIconGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                if (checkedId == R.id.colorIcons)
                {

                    // RadioGroup.check on the id that is already checked returns without
                    // notifying, so this does not re-enter the listener.
                    mIconGroup.check(R.id.colorIcons);

                    Spanned text13 = Html.fromHtml(SettingsDialog.this.getString(R.string.icon_title_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.icon_title_text_small_color) + "</small>");
                    TextView nativeTextView2 = (TextView) v.findViewById(R.id.iconInfoView);
                    nativeTextView2.setText(text13);
                    ImageView iv = (ImageView) v.findViewById(R.id.iconImage);
                    iv.setImageResource(R.drawable.iconcolor);
                    storeIconsInPrefs("color");
                }
                else if (checkedId == R.id.whiteIcons)
                {
                    mIconGroup.check(R.id.whiteIcons);
                    Spanned text12 = Html.fromHtml(SettingsDialog.this.getString(R.string.icon_title_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.icon_title_text_small_white) + "</small>");
                    TextView nativeTextView1 = (TextView) v.findViewById(R.id.iconInfoView);
                    nativeTextView1.setText(text12);
                    ImageView iv = (ImageView) v.findViewById(R.id.iconImage);
                    iv.setImageResource(R.drawable.iconwhite);
                    storeIconsInPrefs("white");
                }
            }
        });
        mDefaultColorChooser = (RadioButton) v.findViewById(R.id.DefaultColorChooser);
        mAdaptiveColorChooser = (RadioButton) v.findViewById(R.id.AdaptiveColorChooser);
        mMultiColorChooser = (RadioButton) v.findViewById(R.id.MultiColorchooser);
        mCustomColorChooser = (RadioButton) v.findViewById(R.id.CustomColorChooser);
        mColorThemeGroup = (RadioGroup) v.findViewById(R.id.colorchoicesContainer);


        mNatureStreamBGChooser = (RadioButton) v.findViewById(R.id.NatureStreamThemeChooser);
        mDefumblrBGChooser = (RadioButton) v.findViewById(R.id.DefumblrThemeChooser);
        mGalleryBGChooser = (RadioButton) v.findViewById(R.id.GalleryThemeChooser);
        mBGThemeGroup = (RadioGroup) v.findViewById(R.id.BgChoicesContainer);

        mRootView = v;
        mWidgetEnabler.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ViewGroup enabler = (ViewGroup) v.findViewById(R.id.enable_widgets_container);
                // A second tap folds the rows away instead of adding them once more; child 0 is
                // the card's title.
                if (enabler.getChildCount() > 1)
                {
                    enabler.removeViews(1, enabler.getChildCount() - 1);
                }
                else
                {
                    renderWidgetEnabler(enabler, inflater);
                }
            }
        });

        mLayoutManager.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveWidgetLayout();
            }
        });

        // Each tap flips mSecurityVisible, and showOtherSecuritySettings then shows or hides the
        // matching row.
        mPasswordLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mSecurityVisible = !mSecurityVisible;
                showOtherSecuritySettings();
            }
        });


        mSecurityLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mSecurityToggleBtn.isChecked())
                {
                    mSecurityToggleBtn.setChecked(false);
                }
                else
                {
                    mSecurityToggleBtn.setChecked(true);
                }

            }
        });

        mColorChooser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                View colorChoices = v.findViewById(R.id.colorchoicesContainer);
                colorChoices.setVisibility(colorChoices.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        SharedPreferences settings2 = getActivity().getSharedPreferences(PREFS_NAME, 0);
        int colorTheme = settings2.getInt(THEME_KEY, -1);

        // The colour choice is loaded before the group listener is attached, so nothing is stored
        // here. -1 is what getInt returns when no value is stored, and it shows as adaptive.
        if (colorTheme == 3)
        {

            mDefaultColorChooser.setChecked(true);
            mAdaptiveColorChooser.setChecked(false);
            mMultiColorChooser.setChecked(false);
            mCustomColorChooser.setChecked(false);
            Spanned text10 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                    + "<br/><small>" + SettingsDialog.this.getString(R.string.color_small_info_default) + "</small>");
            TextView nativeTextView = (TextView) v.findViewById(R.id.colorInfoView);
            nativeTextView.setText(text10);
            ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
            iv.setImageResource(R.drawable.color_default);

        }
        else if (colorTheme == 1 || colorTheme == -1)
        {
            mDefaultColorChooser.setChecked(false);
            mAdaptiveColorChooser.setChecked(true);
            mMultiColorChooser.setChecked(false);
            mCustomColorChooser.setChecked(false);
            Spanned text10 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                    + "<br/><small>" + SettingsDialog.this.getString(R.string.adaptive_color_title) + "</small>");
            TextView nativeTextView = (TextView) v.findViewById(R.id.colorInfoView);
            nativeTextView.setText(text10);
            ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
            iv.setImageResource(R.drawable.color_default);


        }
        else if (colorTheme == 2)
        {
            mDefaultColorChooser.setChecked(false);
            mAdaptiveColorChooser.setChecked(false);
            mMultiColorChooser.setChecked(true);
            mCustomColorChooser.setChecked(false);
            Spanned text10 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                    + "<br/><small>" + SettingsDialog.this.getString(R.string.color_small_info_server) + "</small>");
            TextView nativeTextView = (TextView) v.findViewById(R.id.colorInfoView);
            nativeTextView.setText(text10);
            ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
            iv.setImageResource(R.drawable.iconcolor);
        }
        else
        {
            mDefaultColorChooser.setChecked(false);
            mAdaptiveColorChooser.setChecked(false);
            mMultiColorChooser.setChecked(false);
            mCustomColorChooser.setChecked(true);
            Spanned text10 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                    + "<br/><small>" + SettingsDialog.this.getString(R.string.color_small_info_custom) + "</small>");
            TextView nativeTextView = (TextView) v.findViewById(R.id.colorInfoView);
            nativeTextView.setText(text10);
            ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
            iv.setImageResource(R.drawable.color_custom);

        }
        mColorThemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                if (checkedId == R.id.DefaultColorChooser)
                {

                    mColorThemeGroup.check(R.id.DefaultColorChooser);
                    Spanned text9 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.color_small_info_default) + "</small>");
                    TextView nativeTextView1 = (TextView) v.findViewById(R.id.colorInfoView);
                    nativeTextView1.setText(text9);
                    ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
                    iv.setImageResource(R.drawable.color_default);
                    storeColorsInPrefs(3);
                    setDefaultColor();
                }
                else if (checkedId == R.id.MultiColorchooser)
                {
                    mColorThemeGroup.check(R.id.MultiColorchooser);
                    Spanned text9 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.color_small_info_server) + "</small>");
                    TextView nativeTextView1 = (TextView) v.findViewById(R.id.colorInfoView);
                    nativeTextView1.setText(text9);
                    ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
                    iv.setImageResource(R.drawable.iconcolor);
                    storeColorsInPrefs(2);
                }
                else if (checkedId == R.id.AdaptiveColorChooser)
                {
                    mColorThemeGroup.check(R.id.AdaptiveColorChooser);
                    Spanned text9 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.adaptive_color_title) + "</small>");
                    TextView nativeTextView1 = (TextView) v.findViewById(R.id.colorInfoView);
                    nativeTextView1.setText(text9);
                    ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
                    iv.setImageResource(R.drawable.color_default);
                    storeColorsInPrefs(1);
                }
                else
                {
                    Spanned text10 = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.color_small_info_custom) + "</small>");
                    TextView nativeTextView2 = (TextView) v.findViewById(R.id.colorInfoView);
                    nativeTextView2.setText(text10);
                    ImageView iv = (ImageView) v.findViewById(R.id.colorImage);
                    iv.setImageResource(R.drawable.color_custom);
                    // 5 is the code stored for the custom colour choice.
                    storeColorsInPrefs(5);
                }
            }
        });


        // 0, nature stream, is used when no background type is stored.
        int bgTheme = settings2.getInt(BG_TYPE, 0);
        if (bgTheme == 0)
        {
            mNatureStreamBGChooser.setChecked(true);
            mDefumblrBGChooser.setChecked(false);
            mGalleryBGChooser.setChecked(false);
        }
        else if (bgTheme == 1)
        {
            mNatureStreamBGChooser.setChecked(false);
            mDefumblrBGChooser.setChecked(true);
            mGalleryBGChooser.setChecked(false);
        }
        else
        {
            mNatureStreamBGChooser.setChecked(false);
            mDefumblrBGChooser.setChecked(false);
            mGalleryBGChooser.setChecked(true);
        }
        mBGThemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                if (checkedId == R.id.NatureStreamThemeChooser)
                {
                    mNatureStreamBGChooser.setChecked(true);
                    mDefumblrBGChooser.setChecked(false);
                    mGalleryBGChooser.setChecked(false);
                    storeBGInPrefs();
                    // The reset flag is set in every case; an immediate reset happens only when
                    // the lock-screen service runs.
                    LockScreenService.needs_wp_reset = true;
                    if (LockScreenService.mContext instanceof LockScreenService)
                    {
                        LockScreenService.bgset = true;
                        ((LockScreenService) LockScreenService.mContext).resetWallpaper(true);
                    }
                }
                else if (checkedId == R.id.DefumblrThemeChooser)
                {
                    mNatureStreamBGChooser.setChecked(false);
                    mDefumblrBGChooser.setChecked(true);
                    mGalleryBGChooser.setChecked(false);
                    storeBGInPrefs();
                    LockScreenService.needs_wp_reset = true;
                    if (LockScreenService.mContext instanceof LockScreenService)
                    {
                        LockScreenService.bgset = true;
                        ((LockScreenService) LockScreenService.mContext).resetWallpaper(true);
                    }

                }
                else
                {

                    mNatureStreamBGChooser.setChecked(false);
                    mDefumblrBGChooser.setChecked(false);
                    mGalleryBGChooser.setChecked(true);
                    storeBGInPrefs();

                }
            }
        });
        // The gallery choice is stored before the picker opens, so it stays saved even if the pick
        // is cancelled.
        mGalleryBGChooser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mGalleryBGChooser.setChecked(true);
                mDefumblrBGChooser.setChecked(false);
                mNatureStreamBGChooser.setChecked(false);
                storeBGInPrefs();
                pickFromGallery();
            }
        });

        // Opens the colour picker at once, starting from the theme's dialogueBGColor, and from
        // then on lets btnPickColor reopen the same picker. btnPickColor gets no listener from
        // this code until custom has been clicked once. The picked colour is stored as the theme
        // in place of the custom code.
        mCustomColorChooser.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Button tv = (Button) v.findViewById(R.id.btnPickColor);
                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = getActivity().getTheme();
                theme.resolveAttribute(R.attr.dialogueBGColor, typedValue, true);
                int color = typedValue.data;
                // A dialog cannot be shown on a finishing or destroyed activity, so the tap is
                // dropped.
                if (getActivity().isFinishing() || getActivity().isDestroyed())
                {
                    return;
                }
                colorPickerDialog = new ColorPickerDialog(getActivity(), color, new ColorPickerDialog.OnColorSelectedListener()
                {
                    public void onColorSelected(int color)
                    {
                        Spanned spnact = Html.fromHtml(SettingsDialog.this.getString(R.string.color_info_text)
                                + "<br/><small>" + SettingsDialog.this.getString(R.string.color_small_info_custom) + "</small>");
                        ((TextView) v.findViewById(R.id.colorInfoView)).setText(spnact);
                        ((ImageView) v.findViewById(R.id.colorImage)).setImageResource(R.drawable.color_custom);
                        storeColorsInPrefs(color);
                        // Refresh only after storing so the views show the new color.
                        SettingsDialog.refreshViews();
                    }
                });
                colorPickerDialog.show();

                tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (colorPickerDialog != null)
                        {
                            colorPickerDialog.show();
                        }
                    }
                });
            }
        });


        // This setting lives in TinyDB under "allMessagesPriority", matching the read in
        // onCreateView, not in the SettingsPreferences file that the other toggles use.
        mAllMessagesToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tinyDB.putBoolean("allMessagesPriority", true);
                    Toast.makeText(getActivity(),
                            "All messages will be shown", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    tinyDB.putBoolean("allMessagesPriority", false);
                    Toast.makeText(getActivity(),
                            "Only messages with passwords be shown", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mPeekModeToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(PEEK_MODE_ENABLED, true);
                    e.commit();
                    Toast.makeText(getActivity(),
                            "Now accurately detecting a user outside the app", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(PEEK_MODE_ENABLED, false);
                    e.commit();
                    Toast.makeText(getActivity(),
                            "SmartScreen will be less aggressive in detecting a " +
                                    "user outside the app", Toast.LENGTH_SHORT).show();
                }
                // Only a running lock-screen service gets the live flag; otherwise only the
                // preference changes.
                if (LockScreenService.mContext instanceof LockScreenService)
                {
                    ((LockScreenService) LockScreenService.mContext).peek_mode = isChecked;
                }
            }
        });

        mAppUsageToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(APP_USAGE_KEY, true);
                    e.commit();

                }
                else
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(APP_USAGE_KEY, false);
                    e.commit();
                }
            }
        });

        mSoundsToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String isEnabled = "";

                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(SOUNDS_KEY, true);
                    e.commit();
                    isEnabled = "enabled";
                }
                else
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(SOUNDS_KEY, false);
                    e.commit();
                    isEnabled = "disabled";
                }
                String logFormat = "Sounds %s";
                String logMessage = String.format(logFormat, isEnabled);
                Log.e("SettingsDialog", logMessage);
            }
        });

        mDAnimationToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String isEnabled = "";
                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(D_ANIM_KEY, true);
                    e.commit();
                    isEnabled = "enabled";
                }
                else
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(D_ANIM_KEY, false);
                    e.commit();
                    isEnabled = "disabled";
                }
                String logFormat = "D Animation %s";
                String logMessage = String.format(logFormat, isEnabled);
                Log.e("SettingsDialog", logMessage);
            }
        });

        mNavBarToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String isEnabled = "";
                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(NAVBAR_KEY, true);
                    e.commit();
                    applyNavBarSettings(true);
                    isEnabled = "enabled";
                }
                else
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(NAVBAR_KEY, false);
                    e.commit();
                    applyNavBarSettings(false);
                    isEnabled = "disabled";
                }
                String logFormat = "Navigation bar %s";
                String logMessage = String.format(logFormat, isEnabled);
                Log.e("SettingsDialog", logMessage);
            }
        });

        mLockScreenToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String isEnabled = "";
                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(LS_ENABLED_KEY, true);
                    e.commit();
                    applyLockScreenSettings(true);
                    isEnabled = "enabled";
                }
                else
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(LS_ENABLED_KEY, false);
                    e.commit();
                    applyLockScreenSettings(false);
                    isEnabled = "disabled";
                }
                String logFormat = "Smartscreen Service %s";
                String logMessage = String.format(logFormat, isEnabled);
                Log.e("SettingsDialog", logMessage);
            }
        });

        mTemperatureToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String isCelsius = "";
                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(USE_CELSIUS, true);
                    e.commit();
                    applyTemperatureSettings(true);
                    isCelsius = "Celsius";
                }
                else
                {
                    // The Fahrenheit choice is persisted inside applyTemperatureSettings, so this
                    // branch writes nothing itself.
                    applyTemperatureSettings(false);
                    isCelsius = "Fahrenheit";
                }
                String logFormat = "Temperature Units set to %s";
                String logMessage = String.format(logFormat, isCelsius);
                Log.e("SettingsDialog", logMessage);
            }
        });

        mSecurityToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                String securityState = "";
                if (isChecked)
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(SECURITY_KEY, true);
                    e.commit();
                    applySecuritySettings(true);
                    securityState = "enabled";
                }
                else
                {
                    SharedPreferences.Editor e;
                    e = mPrefs.edit();
                    e.putBoolean(SECURITY_KEY, false);
                    e.commit();
                    applySecuritySettings(false);
                    securityState = "disabled";
                }
                String logFormat = "Security is %s";
                String logMessage = String.format(logFormat, securityState);
                Log.e("SettingsDialog", logMessage);
            }
        });

        mAppThemeChooser.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                View themeChoices = v.findViewById(R.id.themeChoicesContainer);
                themeChoices.setVisibility(themeChoices.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        mTransparentChooser = (RadioButton) v.findViewById(R.id.TransparentThemeChooser);
        mFlatThemeChooser = (RadioButton) v.findViewById(R.id.FlatThemeChooser);
        mRadioThemeGroup = (RadioGroup) v.findViewById(R.id.themeChoicesContainer);

        SharedPreferences settings4 = getActivity().getSharedPreferences(PREFS_NAME, 0);
        String appTheme = settings4.getString(COLOR_KEY, null);
        // A missing app theme counts as flat.
        if (appTheme == null || appTheme.equalsIgnoreCase("flat"))
        {
            mFlatThemeChooser.setChecked(true);
            mTransparentChooser.setChecked(false);

            Spanned text6 = Html.fromHtml(SettingsDialog.this.getString(R.string.app_theme_title)
                    + "<br/><small>" + SettingsDialog.this.getString(R.string.flat_description) + "</small>");
            TextView nativeTextView = (TextView) v.findViewById(R.id.appThemeTextView);
            nativeTextView.setText(text6);

            ImageView iv = (ImageView) v.findViewById(R.id.flatImage);
            iv.setImageResource(R.drawable.flattheme);


        }
        else
        {
            mTransparentChooser.setChecked(true);
            mFlatThemeChooser.setChecked(false);

            Spanned text7 = Html.fromHtml(this.getString(R.string.app_theme_title)
                    + "<br/><small>" + this.getString(R.string.transparent_description) + "</small>");
            TextView themeTextView = (TextView) v.findViewById(R.id.appThemeTextView);
            themeTextView.setText(text7);

            ImageView iv = (ImageView) v.findViewById(R.id.flatImage);
            iv.setImageResource(R.drawable.transparenttheme);

        }
        // This runs after the theme radios were set from prefs and before the group listener is
        // attached, so it only writes the choice back in normalised form. A missing value is
        // stored as "flat" and any other value as "transparent".
        storeDataInPrefs();
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        int widget_count = settings.getInt(WIDGET_COUNT, 12);
        // Progress is the count minus 4, so the default of 12 gives progress 8. The seek bar
        // listener is already attached, so if this changes the progress it writes WIDGET_COUNT
        // back and rebuilds the layout preview.
        mWidgetCountSeekBar.setProgress(widget_count - 4);

        mRadioThemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                if (checkedId == R.id.FlatThemeChooser)
                {
                    Spanned text6 = Html.fromHtml(SettingsDialog.this.getString(R.string.app_theme_title)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.flat_description) + "</small>");
                    TextView nativeTextView1 = (TextView) v.findViewById(R.id.appThemeTextView);
                    nativeTextView1.setText(text6);
                    ImageView iv = (ImageView) v.findViewById(R.id.flatImage);
                    iv.setImageResource(R.drawable.flattheme);
                    mFlatThemeChooser.setChecked(true);
                    mTransparentChooser.setChecked(false);

                    // This must come before setAppTheme, which reads COLOR_KEY back from mPrefs
                    // instead of taking the choice as an argument.
                    storeDataInPrefs();
                    setAppTheme();

                }
                else
                {
                    Spanned text6 = Html.fromHtml(SettingsDialog.this.getString(R.string.app_theme_title)
                            + "<br/><small>" + SettingsDialog.this.getString(R.string.transparent_description) + "</small>");
                    TextView nativeTextView1 = (TextView) v.findViewById(R.id.appThemeTextView);
                    nativeTextView1.setText(text6);
                    ImageView iv = (ImageView) v.findViewById(R.id.flatImage);
                    iv.setImageResource(R.drawable.transparenttheme);

                    storeDataInPrefs();
                    setAppTheme();
                }
            }
        });
        return v;
    }

    /**
     * Called on a worker thread from the text watcher in showCustomView, once per edit. It asks
     * Geocoder for up to 10 matches and adds one line for each. A line is the feature name plus
     * the admin area when that is known, otherwise the feature name plus the country. An
     * IOException from the lookup, or any failure while filling the adapter, is swallowed without
     * a message.
     */
    final void notifyResult(String constraint)
    {
        try
        {
            Geocoder gc = new Geocoder(mContext);
            autoCompleteSuggestionAddresses = gc.getFromLocationName(constraint, 10);
            try
            {
                final List<String> results = new ArrayList<String>();
                for (Object anAutoCompleteSuggestionAddresses : autoCompleteSuggestionAddresses)
                {
                    Address a = (Address) anAutoCompleteSuggestionAddresses;
                    String featureAndCountryName = a.getFeatureName() + " " + a.getCountryName();
                    String featureAndState = a.getFeatureName() + " " + a.getAdminArea();
                    String displayString = null;
                    if (a.getAdminArea() != null)
                    {
                        displayString = featureAndState;
                    }
                    else
                    {
                        displayString = featureAndCountryName;
                    }
                    results.add(displayString);
                }
                // The adapter was created with setNotifyOnChange(false), so the changes below stay
                // silent and the list refreshes once, on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void run()
                    {
                        autoCompleteAdapter.clear();
                        autoCompleteAdapter.addAll(results);
                        autoCompleteAdapter.notifyDataSetChanged();
                    }
                });
            }
            catch (Exception nexp)
            {

            }


        }
        catch (IOException exp)
        {

        }
    }

    final void pickFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Started from the activity, so the picked image comes back to the activity's
        // onActivityResult with request code ACTION_REQUEST_GALLERY, not to this fragment.
        getActivity().startActivityForResult(intent, ACTION_REQUEST_GALLERY);
    }

    /**
     * The argument is used only when the custom radio is checked; the other radios store fixed
     * codes: 3 for default, 2 for multi-colour and 1 for adaptive. With no radio checked, nothing
     * is written. At load, 3 and 2 map back to their radios, 1 or -1 select adaptive, and any
     * other code selects custom.
     */
    final void storeColorsInPrefs(int Theme)
    {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        if (mCustomColorChooser.isChecked())
        {
            editor.putInt(THEME_KEY, Theme);
            editor.commit();
        }
        else if (mDefaultColorChooser.isChecked())
        {
            editor.putInt(THEME_KEY, 3);
            editor.commit();
        }
        else if (mMultiColorChooser.isChecked())
        {
            editor.putInt(THEME_KEY, 2);
            editor.commit();
        }
        else if (mAdaptiveColorChooser.isChecked())
        {
            editor.putInt(THEME_KEY, 1);
            editor.commit();
        }


    }


    /**
     * Codes are 0 for nature stream, 1 for Defumblr and 2 for gallery. At load, 0 and 1 select
     * their radios and any other value selects gallery. Nothing is written when no radio is
     * checked.
     */
    final void storeBGInPrefs()
    {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        if (mGalleryBGChooser.isChecked())
        {
            editor.putInt(BG_TYPE, 2);
            editor.commit();
            Log.e("SetWallpaper", "setting BG_TYPE to 2");

        }
        else if (mDefumblrBGChooser.isChecked())
        {
            editor.putInt(BG_TYPE, 1);
            editor.commit();
            Log.e("SetWallpaper", "setting BG_TYPE to 1");

        }
        else if (mNatureStreamBGChooser.isChecked())
        {
            editor.putInt(BG_TYPE, 0);
            editor.commit();
            Log.e("SetWallpaper", "setting BG_TYPE to 0");
        }
    }

    final void storeDataInPrefs()
    {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        if (mTransparentChooser.isChecked())
        {

            editor.putString(COLOR_KEY, "transparent");
            editor.commit();

        }
        else
        {

            editor.putString(COLOR_KEY, "flat");
            editor.commit();

        }
    }

    /**
     * Each call runs createJsonObject on its own new thread. The arguments are swapped into
     * createJsonObject's (email, pin) order.
     */
    private void storeEmailInServer(final String password, final String email)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                createJsonObject(email, password);
            }
        }).start();

    }

    /**
     * When the stored context is a LockScreenService, its layout engine is marked for a re-render;
     * otherwise only the preference changes.
     */
    final void storeIconsInPrefs(String choicetyle)
    {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ICON_KEY, choicetyle);
        editor.commit();
        if (LockScreenService.mContext instanceof LockScreenService)
        {
            ((LockScreenService) LockScreenService.mContext).layoutEngine.needs_rerender = true;
        }

    }

    /**
     * Acts only when the stored context is a LockScreenService. On API 21 and up it adds the flag
     * set and makes the status bar transparent. On API 19 and 20 it switches
     * the application context to the translucent theme and adds a different flag set.
     */
    public void applyNavBarSettings(boolean navbar_enabled)
    {
        if (mContext instanceof LockScreenService)
        {
            if (Build.VERSION.SDK_INT >= 19 && navbar_enabled)
            {
                if (Build.VERSION.SDK_INT >= 21)
                {
                    // System bar backgrounds, keyguard dismissal and show-when-locked flags
                    getActivity().getWindow().addFlags(0x80480800);
                    getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
                }
                else
                {
                    getActivity().getApplicationContext().setTheme(R.style.TranslucentTheme);
                    getActivity().getWindow().addFlags(0x04480800);
                }
            }
            else
            {
                // Reached when disabling, and also when enabling below API 19. It clears the API
                // 21 flag set, adds a third set and restores the AppCompat light theme.
                getActivity().getWindow().clearFlags(0x80480800);
                getActivity().getWindow().addFlags(0x00480400);
                getActivity().getApplicationContext().setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
            }
        }
    }

    public void applySecuritySettings(boolean security_enabled)
    {
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        if (security_enabled)
        {
            editor.putBoolean(SECURITY_KEY, true);
            editor.commit();
            if (mContext instanceof LockScreenService)
            {
            }
        }
        else
        {
            editor.putBoolean(SECURITY_KEY, false);
            editor.commit();
            if (mContext instanceof LockScreenService)
            {
            }
        }
    }

    /**
     * Writes LS_ENABLED_KEY itself, then in both cases sends LockScreenService an "isEnabled"
     * extra of 1 or 0 through startService. When disabling, the hosting activity is also finished
     * 200 ms later.
     */
    public void applyLockScreenSettings(boolean lockscreen_boolean)
    {

        mPrefs = getActivity().getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(LS_ENABLED_KEY, lockscreen_boolean);
        editor.commit();
        if (lockscreen_boolean)
        {
            Intent intent = new Intent(getActivity(), LockScreenService.class);
            intent.putExtra("isEnabled", 1);
            getActivity().startService(intent);
        }
        else
        {
            Intent intent = new Intent(getActivity(), LockScreenService.class);
            intent.putExtra("isEnabled", 0);
            getActivity().startService(intent);
            // Created on the UI thread, so the finish runs on the main looper.
            Handler finisher = new Handler();
            finisher.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    getActivity().finish();
                }
            }, 200);
        }
    }

    /**
     * Persists USE_CELSIUS for both values. Any WeatherWidget of the running LockScreenService is
     * then switched over, marked for reload and reloaded at once.
     */
    public void applyTemperatureSettings(boolean tempBool)
    {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(PREFS_NAME, 0).edit();
        if (tempBool)
        {
            Log.e("SettingsDialog", "Setting USE_CELSIUS to true");
            editor.putBoolean(USE_CELSIUS, true);
            editor.commit();

        }
        else
        {
            Log.e("SettingsDialog", "Setting USE_CELSIUS to false");
            editor.putBoolean(USE_CELSIUS, false);
            editor.commit();

        }

        if (LockScreenService.mContext instanceof LockScreenService)
        {
            ArrayList<LockscreenWidget> widgets = ((LockScreenService) LockScreenService.mContext).widgets;
            for (LockscreenWidget current_widget : widgets)
            {
                if (current_widget instanceof WeatherWidget)
                {
                    ((WeatherWidget) current_widget).useCelsius = tempBool;
                    ((WeatherWidget) current_widget).needs_reload = true;
                    current_widget.loadWidgetInfo();
                }
            }
        }
    }

    /**
     * Builds an object with "email", "uid" and "pin", where uid is Settings.Secure.ANDROID_ID. A
     * JSONException is only logged; the object is still returned with whatever fields were added
     * before it.
     */
    public JSONObject createJsonObject(String email, String pin)
    {
        JSONObject jsonObject = new JSONObject();
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        new LinkedList<String>();
        try
        {
            jsonObject.put("email", email);
            jsonObject.put("uid", deviceId);
            jsonObject.put("pin", pin);
        }
        catch (JSONException e)
        {
            Log.e("SettingsDialog", "Exception is " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Static. It asks every widget of a LockScreenService context to reformat its info, and does
     * nothing for any other context.
     */
    public static void refreshViews()
    {

        if (LockScreenService.mContext instanceof LockScreenService)
        {
            ArrayList<LockscreenWidget> widgets = ((LockScreenService) LockScreenService.mContext).widgets;
            for (LockscreenWidget current_widget : widgets)
            {
                current_widget.formatWidgetInfo();
            }
        }
    }

    /**
     * Static, and it reads the static mPrefs, so onCreateView must have run at least once. A
     * missing value counts as flat and any value other than "flat" as transparent. Decorators get
     * Color.TRANSPARENT for transparent and Color.BLUE for flat.
     */
    public static void setAppTheme()
    {

        String choice = mPrefs.getString(COLOR_KEY, null);

        if (choice != null && !choice.equalsIgnoreCase("flat"))
        {
            choice = "transparent";
        }
        else
        {
            choice = "flat";
        }

        if (LockScreenService.mContext instanceof LockScreenService)
        {
            ArrayList<LockscreenWidget> widgets = ((LockScreenService) LockScreenService.mContext).widgets;
            for (int i = 0; i < widgets.size(); i++)
            {
                if (widgets.get(i) instanceof WidgetDecorator)
                {
                    if (choice.equalsIgnoreCase("transparent"))
                    {
                        ((WidgetDecorator) widgets.get(i)).changeAppTheme(Color.TRANSPARENT);
                    }
                    else
                    {
                        ((WidgetDecorator) widgets.get(i)).changeAppTheme(Color.BLUE);
                    }
                }
            }
        }
    }

    /**
     * Stores -1 in THEME_KEY, which loads as the adaptive radio, then asks each WidgetDecorator to
     * reset its background colour.
     */
    public static void setDefaultColor()
    {

        SharedPreferences settings = mPrefs;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(THEME_KEY, -1);
        editor.commit();
        if (LockScreenService.mContext instanceof LockScreenService)
        {

            ArrayList<LockscreenWidget> widgets = ((LockScreenService) LockScreenService.mContext).widgets;
            for (int i = 0; i < widgets.size(); i++)
            {
                if (widgets.get(i) instanceof WidgetDecorator)
                {
                    ((WidgetDecorator) widgets.get(i)).setDefaultBackgroundColor();
                }
            }
        }
    }

    /**
     * Stores "flat", the same value a missing theme is read as, then asks each WidgetDecorator to
     * reset its theme.
     */
    public static void setDefaultTheme()
    {

        SharedPreferences settings = mPrefs;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(COLOR_KEY, "flat");
        editor.commit();
        if (LockScreenService.mContext instanceof LockScreenService)
        {

            ArrayList<LockscreenWidget> widgets = ((LockScreenService) LockScreenService.mContext).widgets;
            for (int i = 0; i < widgets.size(); i++)
            {
                if (widgets.get(i) instanceof WidgetDecorator)
                {
                    ((WidgetDecorator) widgets.get(i)).setDefaultAppTheme();
                }
            }
        }
    }

    /**
     * Both values are always written to TinyDB, empty ones included. The server path runs only
     * when both are non-null and the second is non-empty. For example, ("", "") stays local, while
     * (pin, "NONE") and ("NONE", "NONE") both start it. storeEmailInServer takes (password,
     * email), so topPifn travels as the pin and bottomPin as the email.
     */
    public void setPasswordPin(String topPifn, String bottomPin)
    {

        tinyDB.putString(PASSWORD_KEY, topPifn);
        tinyDB.putString(EMAIL_KEY, bottomPin);
        if (topPifn != null && bottomPin != null && !bottomPin.isEmpty())
        {
            Log.e("SettingsDialog", "Storing data in server ");
            storeEmailInServer(topPifn, bottomPin);

        }
        else
        {
            Log.e("SettingsDialog", "Not Storing in server");
        }

    }

    public int getWidgetCount()
    {
        return mPrefs.getInt(WIDGET_COUNT, 12);
    }

    /**
     * The stored value always wins; the locale only picks the default. Country "US" defaults to
     * Fahrenheit, other countries default to Celsius, and an exception falls back to Fahrenheit.
     */
    boolean loadUseCelsius()
    {

        boolean defaultValue = false;
        try
        {
            String country = Locale.getDefault().getCountry();
            if (country.equals("US"))
            {
                defaultValue = false;
                return mPrefs.getBoolean(USE_CELSIUS, defaultValue);
            }
            else
            {
                defaultValue = true;
                return mPrefs.getBoolean(USE_CELSIUS, defaultValue);
            }
        }
        catch (Exception e)
        {
            defaultValue = false;
            return mPrefs.getBoolean(USE_CELSIUS, defaultValue);
        }
    }


    /**
     * Both rows are hidden first, then at most one is shown, and only while mSecurityVisible is
     * true. With no stored password that is the security toggle row; with any stored password it
     * is the peek-mode row.
     */
    public void showOtherSecuritySettings()
    {

        final ViewGroup passwordGroup = (ViewGroup) mRootView.findViewById(R.id.securityToggleLayout);
        final ViewGroup securityGroup = (ViewGroup) mRootView.findViewById(R.id.peekModeLayout);
        passwordGroup.setVisibility(View.GONE);
        securityGroup.setVisibility(View.GONE);
        String topPin = tinyDB.getString(PASSWORD_KEY);

        if (topPin == null || topPin.isEmpty())
        {

            if (mSecurityVisible)
            {
                passwordGroup.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (mSecurityVisible)
            {
                securityGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces widget_positions with the "widget_poses" list written by saveWidgetLayout. A list
     * of 3 or fewer entries is ignored and the defaults stay. A longer list is read at every one
     * of the 12 slot indices, so it needs an entry for each slot.
     */
    public void loadWidgetLayout()
    {

        List<String> custom_orders = tinyDB.getListString("widget_poses");
        if (custom_orders.size() > 3)
        {
            int i = 0;
            for (WidgetFactory.WidgetType type : widget_positions)
            {
                String display_name = custom_orders.get(i);
                // This is the same label offered as item 0 in the layout manager's picker.
                if (display_name.equals("Auto Assigned"))
                {
                    widget_positions[i] = WidgetFactory.WidgetType.ON_DEMAND;
                }
                else
                {
                    int index = DynamicWidgetPlacer.widget_display_names.indexOf(display_name);
                    WidgetFactory.WidgetType type_picked = DynamicWidgetPlacer.widget_priorities_by_type.get(index);
                    widget_positions[i] = type_picked;
                }
                i++;
            }
        }
    }

    public void renderLayoutManager(final ViewGroup container, final LayoutInflater inflater)
    {

        loadWidgetLayout();
        getActivity();
        final ViewGroup layout_container = (ViewGroup) container.findViewById(R.id.widget_layout_container);
        // Keeps child 0 and removes every child after it, which drops the buttons added by the
        // previous render before the new ones are placed.
        layout_container.removeViews(1, layout_container.getChildCount() - 1);
        CircleImageView circle1 = (CircleImageView) container.findViewById(R.id.light_layer);
        CircleImageView circle2 = (CircleImageView) container.findViewById(R.id.dark_layer);

        circle1.setImageDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        circle2.setImageDrawable(new ColorDrawable(Color.parseColor("#66666666")));

        // Button centres in dp on the layout preview
        int x_positions[] = {59, 29, 95, 144, 144, 95, 181, 29, 50, 197, 156, 102};
        // Index-aligned with x_positions and with the slots of widget_positions, 12 entries each.
        int y_positions[] = {251, 172, 167, 216, 285, 334, 132, 329, 120, 250, 348, 103};
        layout_container.findViewById(R.id.thumb_layout_holder);
        int widget_buttons_placed = 0;
        for (WidgetFactory.WidgetType type : widget_positions)
        {
            int widget_count = getActivity().getSharedPreferences(PREFS_NAME, 0).getInt(WIDGET_COUNT, 12);
            // Stops once as many buttons as the stored WIDGET_COUNT are placed; the 12 slots of
            // widget_positions bound the loop as well.
            if (widget_buttons_placed > x_positions.length ||
                    widget_buttons_placed >= widget_count)
            {
                break;
            }
            // Slot size by index: 0 and 6 keep 54 dp, 2 to 5 use 34 dp, and 1 and 7 to 11 use 26
            // dp.
            int size_dp = 54;
            int size_px = (int) Util.convertDpToPixel(size_dp, getActivity());
            ArrayList<Integer> large_indices = new ArrayList<Integer>(Arrays.asList(0, 6));
            ArrayList<Integer> medium_indices = new ArrayList<Integer>(Arrays.asList(5, 4, 3, 2));
            ArrayList<Integer> small_indices = new ArrayList<Integer>(Arrays.asList(1, 7, 8, 9, 10, 11));
            if (small_indices.contains(widget_buttons_placed))
            {
                size_px = (int) Util.convertDpToPixel(26, getActivity());
            }
            else if (medium_indices.contains(widget_buttons_placed))
            {
                size_px = (int) Util.convertDpToPixel(34, getActivity());
            }

            int outerRingColor = Color.parseColor("#00FFFFFF");
            // Slots pinned to a specific widget type get a translucent grey ring, while ON_DEMAND
            // slots get a fully transparent one. Labels are 1-based, so slot 0 shows "1".
            if (type != WidgetFactory.WidgetType.ON_DEMAND)
            {
                outerRingColor = Color.parseColor("#66666666");
            }
            int textColor = Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR);
            TextDrawable text_drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(textColor)
                    .width(size_px * 2)
                    .height(size_px * 2)
                    .withBorder(4)
                    .endConfig()
                    .buildRound("" + (widget_buttons_placed + 1), outerRingColor);
            CircleImageView widgetPositionButton = new CircleImageView(getActivity());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                widgetPositionButton.setBackgroundResource(R.drawable.item_ripple);
            }
            widgetPositionButton.setImageDrawable(text_drawable);
            widgetPositionButton.setClickable(true);
            ArrayList<String> widget_display_name_temp = new ArrayList<String>(WidgetPlacer.widget_display_names);
            // Item 0 is "Auto Assigned", so which is offset by one from
            // WidgetPlacer.widget_display_names. The selection handler maps 0 to ON_DEMAND and
            // looks up every other item by its text.
            widget_display_name_temp.add(0, "Auto Assigned");
            final String[] widget_display_name_array = new String[widget_display_name_temp.size()];
            widget_display_name_temp.toArray(widget_display_name_array);
            final int button_index = widget_buttons_placed;
            widgetPositionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new MaterialDialog.Builder(getActivity())
                            .items(widget_display_name_array)
                            .itemsCallback(new MaterialDialog.ListCallback()
                            {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                                {
                                    if (which == 0)
                                    {
                                        widget_positions[button_index] = WidgetFactory.WidgetType.ON_DEMAND;
                                    }
                                    else
                                    {
                                        // The chosen name must appear in
                                        // DynamicWidgetPlacer.widget_display_names; if indexOf
                                        // returned -1, get() would throw.
                                        int index = DynamicWidgetPlacer.widget_display_names.indexOf(text.toString());
                                        widget_positions[button_index] = DynamicWidgetPlacer.widget_priorities_by_type.get(index);
                                    }
                                    // Saves first, then re-renders so the tapped button shows its
                                    // new ring colour, and marks the lock screen for re-render.
                                    saveWidgetLayout();
                                    renderLayoutManager(container, inflater);
                                    if (LockScreenService.mContext instanceof LockScreenService)
                                    {
                                        ((LockScreenService) LockScreenService.mContext).layoutEngine.needs_rerender = true;
                                    }
                                }
                            })
                            .show();
                }
            });

            layout_container.addView(widgetPositionButton);
            // The params are supplied by addView, which is why they are read after it. The cast
            // requires the container to hand out MarginLayoutParams.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) widgetPositionButton.getLayoutParams();
            // The coordinates are button centres and the drawable is twice size_px wide, so
            // subtracting size_px puts the top-left corner in place. For example, slot 0 at (59,
            // 251) with its 54 dp size gets a leftMargin of convertDpToPixel(59) minus
            // convertDpToPixel(54), about 5 dp, and a topMargin of about 197 dp.
            params.leftMargin = (int) Util.convertDpToPixel(x_positions[widget_buttons_placed], getActivity()) - size_px;
            params.topMargin = (int) Util.convertDpToPixel(y_positions[widget_buttons_placed], getActivity()) - size_px;
            widget_buttons_placed++;
        }
    }

    /**
     * Stored "enabled_widgets" flags are matched by index against
     * WidgetPlacer.widget_priorities_by_type, so a stored list needs at least one flag per type.
     */
    public void renderWidgetEnabler(ViewGroup container, LayoutInflater inflater)
    {
        getActivity();
        ArrayList<Boolean> enabled_widgets_boolean = tinyDB.getListBoolean("enabled_widgets");
        ArrayList<WidgetFactory.WidgetType> enabled_widgets = new ArrayList<WidgetFactory.WidgetType>();
        // Nothing stored yet (the lock screen has not placed its widgets) counts as every type
        // enabled too, as DynamicWidgetPlacer.resetState then stores it.
        if (enabled_widgets_boolean.size() >= 0)
        {
            int i = 0;
            for (WidgetFactory.WidgetType type : WidgetPlacer.widget_priorities_by_type)
            {
                // A type with no stored flag counts as enabled, as DynamicWidgetPlacer stores it.
                if (i >= enabled_widgets_boolean.size() || enabled_widgets_boolean.get(i) == true)
                {
                    enabled_widgets.add(type);
                }
                i++;
            }
        }

        // Rebuilds the list with one flag per type in priority order, so a toggle writes exactly
        // that many.
        enabled_widgets_boolean = new ArrayList<Boolean>();
        for (WidgetFactory.WidgetType type : WidgetPlacer.widget_priorities_by_type)
        {
            if (!enabled_widgets.contains(type))
            {
                enabled_widgets_boolean.add(false);
            }
            else
            {
                enabled_widgets_boolean.add(true);
            }
        }

        int i = 0;
        for (WidgetFactory.WidgetType type : WidgetPlacer.widget_priorities_by_type)
        {
            View widgetView = inflater.inflate(R.layout.widget_enabler_row, container, false);
            TextView title_view = (TextView) widgetView.findViewById(R.id.widget_name);
            String widget_name = WidgetPlacer.widget_names_by_type.get(type);
            // Rows are numbered from 0 in priority order.
            title_view.setText(i + ") " + widget_name);
            final SwitchCompat widget_toggle = (SwitchCompat) widgetView.findViewById(R.id.widget_toggler);
            // Set before the listener is attached, so restoring the state does not write to
            // TinyDB.
            if (enabled_widgets.contains(type))
            {
                widget_toggle.setChecked(true);
            }
            else
            {
                widget_toggle.setChecked(false);
            }

            widget_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                ArrayList<WidgetFactory.WidgetType> target_enabled_widgets = null;
                WidgetFactory.WidgetType targeted_type = null;
                ArrayList<Boolean> mWidgetStates = null;
                int mTarget_index = 0;

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (target_enabled_widgets != null)
                    {
                        if (isChecked && !target_enabled_widgets.contains(targeted_type))
                        {
                            target_enabled_widgets.add(targeted_type);

                        }
                        else if (!isChecked && target_enabled_widgets.contains(targeted_type))
                        {
                            target_enabled_widgets.remove(targeted_type);

                        }
                    }

                    if (mWidgetStates != null)
                    {
                        mWidgetStates.set(mTarget_index, isChecked);
                    }

                    // The whole flag list is written on every toggle, not just this row's entry.
                    tinyDB.putListBoolean("enabled_widgets", mWidgetStates);
                    if (LockScreenService.mContext instanceof LockScreenService)
                    {
                        ((LockScreenService) LockScreenService.mContext).layoutEngine.needs_rerender = true;
                    }

                }

                // Anonymous classes cannot declare constructors, so the row's shared lists, type
                // and index come in through this method. It returns the listener itself for
                // setOnCheckedChangeListener.
                public CompoundButton.OnCheckedChangeListener setData(ArrayList<WidgetFactory.WidgetType> target_widgets, WidgetFactory.WidgetType type, ArrayList<Boolean> widgetStates, int target_index)
                {
                    this.target_enabled_widgets = target_widgets;
                    this.targeted_type = type;
                    this.mWidgetStates = widgetStates;
                    this.mTarget_index = target_index;
                    return this;
                }
            }.setData(enabled_widgets, type, enabled_widgets_boolean, i));

            if (Build.VERSION.SDK_INT > 19)
            {
                widgetView.setBackgroundResource(R.drawable.card_crop_background);
            }
            widgetView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggling the switch fires its listener, so a tap anywhere on the row
                    // persists the change.
                    widget_toggle.setChecked(!widget_toggle.isChecked());
                }
            });
            container.addView(widgetView);
            i++;
        }
    }

    public void clearWidgetPositions()
    {

        // 12 matches the number of slots in widget_positions and of button positions in the layout
        // preview.
        for (int buttonID = 0; buttonID < 12; buttonID++)
        {

            tinyDB.remove("widget_type_" + buttonID);
            tinyDB.remove("widget_pos_" + buttonID);
        }
        tinyDB.remove("num_widgets");

    }

    /**
     * Writes one name per slot in widget_positions order, so index i of "widget_poses" is slot i.
     * The per-slot entries cleared afterwards belong to the previous layout.
     */
    public void saveWidgetLayout()
    {

        ArrayList<String> new_layout = new ArrayList<String>();
        for (WidgetFactory.WidgetType type : widget_positions)
        {
            new_layout.add(DynamicWidgetPlacer.widget_names_by_type.get(type));
        }
        Log.e("SettingsDialog", "Writing widget_poses: " + new_layout);
        tinyDB.putListString("widget_poses", new_layout);
        clearWidgetPositions();
    }

    public void showCustomView()
    {

        autoCompleteAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        // This lets notifyResult add many entries and notify once, instead of the adapter
        // notifying after every add.
        autoCompleteAdapter.setNotifyOnChange(false);
        final MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.location)
                .positiveText("ok")
                .customView(R.layout.place_dropdown, false)
                .callback(new MaterialDialog.ButtonCallback()
                {
                    // city_textEntered and weather_cityname are set only when the user confirms
                    // with "ok"; cancelling leaves the previous value.
                    @Override
                    public void onPositive(MaterialDialog materialDialog)
                    {
                        TextView placeField = (TextView) materialDialog.getCustomView().findViewById(R.id.place_field);
                        city_textEntered = placeField.getText().toString();
                        String cityname = city_textEntered;
                        // When checked, the typed city is dropped and null is stored and passed,
                        // with location turned on.
                        if (((CheckBox) materialDialog.getCustomView().findViewById(R.id.use_async_for_cityname)).isChecked())
                        {
                            locationDisabled = false;
                            cityname = null;
                        }
                        else
                        {
                            // When unchecked, location is turned off and the typed name is used,
                            // even if it is empty.
                            locationDisabled = true;
                        }
                        tinyDB.putString("weather_cityname", cityname);
                        // The weather refresh runs only when the lock-screen service runs; the
                        // preference is saved either way.
                        if (LockScreenService.mContext instanceof LockScreenService)
                        {
                            ((LockScreenService) LockScreenService.mContext).reDownloadWeatherData(locationDisabled, cityname);
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface paramDialogInterface)
                    {
                    }
                })
                .negativeText("cancel")
                .build();
        AutoCompleteTextView newField = (AutoCompleteTextView) dialog.getCustomView().findViewById(R.id.place_field);
        // Suggestions are requested from the first typed character.
        newField.setThreshold(1);
        newField.setAdapter(autoCompleteAdapter);
        newField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(final Editable arg0)
            {
                // Geocoder lookups can block, so each text change starts its own thread. Nothing
                // cancels earlier lookups.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        notifyResult(arg0.toString());
                    }
                }).start();
            }
        });

        dialog.show();
    }


    @Override
    public void onDestroyView()
    {
        // Dismisses the dialogs this fragment opened so none stays on screen once the view is
        // gone. The PIN dialog is dropped only if it was showing; the colour picker is dismissed
        // whenever one was created.
        super.onDestroyView();
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
            mDialog = null;
        }

        if (colorPickerDialog != null)
        {
            colorPickerDialog.dismiss();
        }

    }


}
