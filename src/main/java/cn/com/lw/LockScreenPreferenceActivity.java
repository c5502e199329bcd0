/*
 * Runs the lock screen settings screen. It binds a named preference file to a preference layout,
 * wires change and click handling, and starts or stops LockScreenService to follow the lock
 * checkbox. initPreferences runs once from onCreate after helper is built. It also reads the value
 * under the "probation" key and sets the unlocked flag that canUseFeature and tryUnlock check
 * before gated features. Gating, point checks and ads go through the AdManager controller. Every
 * dialog builder here shares the single dialog field. Child activities report back through
 * onActivityResult: request code 0 from the image picker, 1 from BitmapActivity and 9 from
 * MazeActivity.
 */
package cn.com.lw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.lw.util.ColorPickerPreference1;
import cn.com.lw.util.SeekBarPreference;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.ActivateCancelListener;
import unnamed.AdManager;
import unnamed.AppHelper;
import unnamed.AppInfoBackListener;
import unnamed.BuiltInImageClickListener;
import unnamed.FeedbackClickListener;
import unnamed.GetPointsClickListener;
import unnamed.HideLockScreenNoticeListener;
import unnamed.InsufficientPointsBackListener;
import unnamed.LocalImageClickListener;
import unnamed.LockScreenNoticeOkListener;
import unnamed.OldPasswordCancelListener;
import unnamed.OldPasswordClickListener;
import unnamed.OtherAppsClickListener;
import unnamed.SavePreferenceListener;
import unnamed.ScoreHandler;
import unnamed.SetPasswordCancelListener;
import unnamed.SetPasswordClickListener;

/**
 * 设置界面，可以对手机的屏幕锁进行设置,并改变背景和其它界面
 */
public class LockScreenPreferenceActivity extends PreferenceActivity implements
        OnPreferenceChangeListener {
    /**
     * Intent for LockScreenService, built once in initPreferences with the NEW_TASK flag; the same
     * instance is reused for every start and stop call below.
     */
    private Intent serviceIntent;
    /**
     * Checkbox bound to the lockScreen key; its checked state also decides in onDestroy whether
     * the process is killed.
     */
    CheckBoxPreference lockScreenPreference;
    /**
     * Holds the resource id of the lockScreen string, not the key text; getString(lockScreenKey)
     * gives the key compared in onPreferenceChange.
     */
    private int lockScreenKey;
    /**
     * Set by initPreferences from the probation value. When false, canUseFeature allows every
     * gated feature; when true, gated features depend on the ym_lock flag and points are refreshed
     * at startup.
     */
    public boolean unlocked;
    /**
     * The one dialog slot shared by all dialog builders here; each one checks that it is null or
     * not showing before building a new dialog, then stores the new dialog in it.
     */
    Dialog dialog;
    /**
     * Public so code holding this activity can read the old-password entry; it is reassigned each
     * time a dialog with an old-password box is built.
     */
    public EditText oldPasswordInput;
    /**
     * Points are kept at ten times the shown value: messages print points / 10 and tryUnlock needs
     * points >= maxPoints * 10, so 500 shows as 50 and meets a maxPoints of 50.
     */
    public int points;
    public Handler handler;
    public AdManager controller;
    public AppHelper helper;
    public String message;
    public Preference integralPreference;

    /**
     * The handler is built with the activity itself at construction time, ahead of onCreate, so it
     * exists before helper and controller do.
     */
    public LockScreenPreferenceActivity() {
        this.handler = new ScoreHandler(this);
    }

    /**
     * Opens the system content picker limited to openable images; request code 0 sends the result
     * to the branch of onActivityResult that stores the chosen Uri and sets photo_type to 1.
     */
    public void pickImage() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        startActivityForResult(intent, 0);
    }

    // 初始化各个Preferences
    private void initPreferences() {
        // The file name must be set before addPreferencesFromResource so the inflated preferences
        // read and write that named file.
        getPreferenceManager().setSharedPreferencesName(
                getString(this.helper.getResourceId("string", "shared")));
        addPreferencesFromResource(this.helper.getResourceId("layout",
                "lockscreen_settings"));
        integralPreference = findPreference(getString(helper
                .getResourceId("string", "integral")));
        // The controller must exist before the probation check below, which reads its retryLimit
        // and marketName.
        createController();
        lockScreenKey = helper.getResourceId("string", "lockScreen");
        serviceIntent = new Intent(this, LockScreenService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The casts below assume the layout declares these keys with these preference types;
        // findPreference returns null for a missing key, and the next call on it throws.
        lockScreenPreference = (CheckBoxPreference) findPreference(getString(lockScreenKey));
        lockScreenPreference.setOnPreferenceChangeListener(this);
        ColorPickerPreference1 chain_color_picker = (ColorPickerPreference1) findPreference(getString(helper
                .getResourceId("string", "chain_color")));
        chain_color_picker.setActivity(this);
        // A stored 0, which is also the getInt result for an absent key, counts as unset and is
        // replaced by the default; diamond_color and smallheart_color follow the same pattern.
        if (helper.preferences.getInt(
                getString(helper
                        .getResourceId("string", "chain_color")), 0) == 0)
            helper.preferences.edit()
                    .putInt(
                            getString(helper
                                    .getResourceId("string", "chain_color")),
                            -8448).commit();
        ColorPickerPreference1 diamond_color_picker = (ColorPickerPreference1) findPreference(getString(helper
                .getResourceId("string", "diamond_color")));
        diamond_color_picker.setActivity(this);
        if (helper.preferences.getInt(
                getString(helper
                        .getResourceId("string", "diamond_color")), 0) == 0)
            helper.preferences
                    .edit()
                    .putInt(
                            getString(helper
                                    .getResourceId("string", "diamond_color")),
                            -14221568).commit();
        ColorPickerPreference1 smallheart_color_picker = (ColorPickerPreference1) findPreference(getString(helper
                .getResourceId("string", "smallheart_color")));
        smallheart_color_picker.setActivity(this);
        if (helper.preferences.getInt(
                getString(helper
                        .getResourceId("string", "smallheart_color")), 0) == 0)
            helper.preferences
                    .edit()
                    .putInt(
                            getString(helper
                                    .getResourceId("string", "smallheart_color")),
                            -65340).commit();
        SeekBarPreference smallheart_num_bar = (SeekBarPreference) findPreference(getString(helper
                .getResourceId("string", "smallheart_num")));
        smallheart_num_bar.setActivity(this);
        ColorPickerPreference1 paint_color_picker = (ColorPickerPreference1) findPreference(getString(helper
                .getResourceId("string", "paint_color")));
        paint_color_picker.setActivity(this);
        // Only these four preferences and the lock checkbox send changes to onPreferenceChange.
        ListPreference ttfPreference = (ListPreference) findPreference(getString(helper
                .getResourceId("string", "ttf")));
        ttfPreference.setOnPreferenceChangeListener(this);
        CheckBoxPreference useWakeLockPreference = (CheckBoxPreference) findPreference(getString(helper
                .getResourceId("string", "notification")));
        useWakeLockPreference.setOnPreferenceChangeListener(this);
        CheckBoxPreference startPreference = (CheckBoxPreference) findPreference(getString(helper
                .getResourceId("string", "start")));
        startPreference.setOnPreferenceChangeListener(this);
        ListPreference passwordTypePreference = (ListPreference) findPreference(getString(helper
                .getResourceId("string", "passwordType")));
        passwordTypePreference.setOnPreferenceChangeListener(this);
        // Starts the service again when the saved state says the lock is on but no service with
        // that class name is running.
        if (lockScreenPreference.isChecked()
                && !this.helper.isServiceRunning("cn.com.lw.LockScreenService"))
            startService(serviceIntent);
        // 判断用户是否在没有积分的情况下可以尝试新功能
        Long res = 1L;
        // The starting value 1 matters: if getLong throws, for example a ClassCastException when
        // the key holds a non-long, res stays 1 and the probation counts as already used.
        try {
            res = helper.preferences.getLong(
                    getString(helper
                            .getResourceId("string", "probation")),
                    0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取系统时间
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmm",
                Locale.SIMPLIFIED_CHINESE);
        // The minute-precision stamp is what probation stores on first run; otherwise probation
        // holds 0 (never started) or 1 (used up).
        String time = fmt.format(new Date());
        unlocked = false;
        // res == 0 compares unboxed values. The first run stores the current stamp, so the next
        // launch takes the elapsed-time branch.
        if (res == 0)
            // 第一次启动
            helper.preferences.edit().putLong(getString(helper.getResourceId(
                    "string", "probation")), Long.parseLong(time)).commit();
        else if (res == 1)
            // 已经试用过
            unlocked = true;
        else {
            // 判断试用时间是否已到
            long minute = 0;
            try {
                // Both stamps go through the same format, so the millisecond difference divided by
                // 60000 gives whole minutes; a stamp stored 90 minutes earlier gives 90. If either
                // parse fails, minute stays 0 and nothing expires on this launch.
                minute = (fmt.parse(time).getTime() - fmt.parse(res + "")
                        .getTime()) / (1000 * 60);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Once elapsed minutes reach controller.retryLimit, probation is set to 1. The gated
            // look settings are then put back to defaults, including the same colour values
            // written earlier in this method.
            if (minute >= controller.retryLimit) {
                helper.preferences.edit().putLong(getString(helper.getResourceId(
                        "string", "probation")), 1L).commit();
                this.helper.preferences
                        .edit()
                        .putInt(
                                getString(helper
                                        .getResourceId("string", "paint_color")),
                                -1).commit();
                this.helper.preferences
                        .edit()
                        .putInt(
                                getString(helper
                                        .getResourceId("string", "chain_color")),
                                -8448).commit();
                this.helper.preferences
                        .edit()
                        .putInt(
                                getString(helper
                                        .getResourceId("string", "diamond_color")),
                                -14221568).commit();
                this.helper.preferences
                        .edit()
                        .putInt(
                                getString(helper
                                        .getResourceId("string", "smallheart_color")),
                                -65340).commit();
                this.helper.preferences.edit().putInt(
                        getString(helper
                                .getResourceId("string", "heart_style")),
                        8).commit();
                this.helper.preferences.edit().putInt(
                        getString(helper.getResourceId("string", "photo_type")),
                        0).commit();
                this.helper.preferences.edit().putInt(
                        getString(helper
                                .getResourceId("string", "photo_style")),
                        0).commit();
                // setChecked does not call the change listener, so the service is stopped
                // explicitly here rather than through onPreferenceChange.
                ttfPreference.setValue("0");
                lockScreenPreference.setChecked(false);
                stopService(serviceIntent);
                unlocked = true;
            }
        }
        // With unlocked true, points are refreshed. Otherwise, unless controller.marketName is
        // "hiapk", the preference keyed "other" is removed from the group keyed
        // "lockscreen_settings".
        if (unlocked)
            refreshIntegral();
        else if (!controller.marketName.equals("hiapk"))
            ((PreferenceGroup) findPreference("lockscreen_settings"))
                    .removePreference(findPreference("other"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 comes from launchBitmapActivity, and the type extra picks the key
                // written: 0 backGroundNum, 1 heart_color, 2 heart_style, 3 photo_style. Types 0
                // and 1 are always saved. Other types need canUseFeature; otherwise tryUnlock runs
                // and nothing is saved.
                case 1: {
                    int type = data.getExtras().getInt("type");
                    if (canUseFeature() || type == 1
                            || type == 0) {
                        int bitmapNum = data.getExtras().getInt("bitmapNum");
                        String key = null;
                        if (type == 0)
                            key = "backGroundNum";
                        else if (type == 1)
                            key = "heart_color";
                        else if (type == 2)
                            key = "heart_style";
                        else if (type == 3) {
                            // A built-in photo style resets photo_type to 0, the counterpart of
                            // the 1 written when a local image is picked in the code 0 branch.
                            this.helper.preferences.edit().putInt(
                                    getString(helper.getResourceId("string",
                                            "photo_type")), 0)
                                    .commit();
                            key = "photo_style";
                        }
                        this.helper.preferences.edit().putInt(
                                getString(helper.getResourceId("string", key)),
                                bitmapNum).commit();
                    } else
                        tryUnlock();
                    break;
                }
                // Code 9 comes from MazeActivity, which onPreferenceTreeClick starts when the
                // number type is chosen but a maze password is stored; a successful result opens
                // the number-password dialog.
                case 9:
                    showSetPasswordDialog();
                    break;
                // Code 0 comes from pickImage. A null data intent or null Uri throws
                // NullPointerException, which is caught below and turned into a toast.
                case 0: {
                    try {
                        Uri selectImage = data.getData();
                        // 将图片Uri保存至SharedPreferences
                        this.helper.preferences.edit().putString(
                                getString(helper.getResourceId("string",
                                        "photoUri")), selectImage.toString())
                                .commit();
                        this.helper.preferences.edit().putInt(
                                getString(helper.getResourceId("string",
                                        "photo_type")), 1).commit();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        this.helper.showToast("找不到相应图片地址,请重新设置本地图片。").show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // 创建控制器
    private void createController() {
        // The AdManager gets the activity itself; initPreferences calls this before reading
        // retryLimit or marketName.
        controller = new AdManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // helper must exist before initPreferences, which resolves every key through it.
        this.helper = new AppHelper(this);
        initPreferences();
        System.out.println("LockScreenPreferenceActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        System.out.println("LockScreenPreferenceActivity onDestroy");
        // Ads are closed before the superclass teardown; if the lock checkbox is off, the whole
        // process is then killed outright, ending anything else running in it.
        controller.closeAds();
        super.onDestroy();
        if (!lockScreenPreference.isChecked())
            // 锁屏服务未开启时结束进程
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees every key press first, but the return value always comes from the
        // superclass.
        controller.handleBack(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // controller.pause here and controller.resume in onResume follow the activity lifecycle.
        controller.pause();
    }

    @Override
    public boolean onPreferenceChange(final Preference preference,
            Object newValue) {
        // Returning true lets the preference store the new value; false keeps the old one. The
        // lock checkbox is always accepted, after the service has been started or stopped.
        if (preference.getKey().equals(getString(lockScreenKey))) {
            if ((Boolean) newValue) {
                String key = getString(helper.getResourceId("string",
                        "showLockScreenDialog"));
                // The notice shows only when it has not been switched off through its negative
                // button (default true), unlocked is set, and no other dialog is showing; the
                // service starts either way.
                if (helper.preferences
                        .getBoolean(key, true)
                        && unlocked
                        && (dialog == null || !dialog.isShowing())) {
                    String notice = "  1.以下部分功能需要获取解锁才能使用，需要解锁的功能在您使用时都有相应的提示。解锁全部功能需要"
                            + controller.maxPoints
                            + "积分,您可以通过下载其他应用免费获取积分。该页倒数第二项为免费获取积分的入口，最后一项为显示当前积分。\n"
                            + "  2.有任何问题欢迎使用反馈功能，本人会在第一时间对您提出的问题进行回复。\n"
                            + controller.noticeText;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("说明");
                    builder.setMessage(notice);
                    builder.setPositiveButton("确定", new LockScreenNoticeOkListener(this))
                            .setNegativeButton("以后不再显示",
                                    new HideLockScreenNoticeListener(this, key));
                    dialog = builder.create();
                    dialog.show();
                }
                startService(serviceIntent);
            } else
                stopService(serviceIntent);
            return true;
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "ttf")))) {
            // A font change is accepted only when canUseFeature allows it. Otherwise tryUnlock
            // runs and control reaches the final return false, so the font stays as it was.
            if (canUseFeature())
                return true;
            tryUnlock();
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "start")))) {
            this.helper.showToast("注:安装在SD卡上本功能可能无效，请将本应用安装到手机内存中。").show();
            return true;
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "passwordType")))) {
            // A stored password starting with "maze" is a maze password, and any other non-empty
            // value is a number password. Type "1" expects a number password and "2" a maze one.
            // The choice is accepted in every case; a toast only warns about a mismatch.
            String passwordValue = this.helper.preferences.getString(getString(helper.getResourceId("string", "password")), "");
            // 检查所选密码类型是否已设置对应的密码
            if (!newValue.equals("0")) {
                if (passwordValue.equals(""))
                    this.helper.showToast("提示：您还木有设置密码，设置后此功能才能生效。")
                            .show();
                else if (newValue.equals("1")
                        && passwordValue.startsWith("maze"))
                    this.helper.showToast("提示：您当前已设置了迷宫密码，请改为数字密码此功能才能生效。").show();
                else if (newValue.equals("2")
                        && !passwordValue.startsWith("maze"))
                    this.helper.showToast("提示：您当前已设置了数字密码，请改为迷宫密码此功能才能生效。")
                            .show();
            }
            return true;
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "notification")))) {
            // A notification toggle restarts the service by stopping and starting it with the same
            // intent.
            stopService(serviceIntent);
            startService(serviceIntent);
            return true;
        }
        // Reached only for keys not matched above, and it rejects the change.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        // Each click is matched against resource-backed keys. The method always returns false, so
        // the default handling of the clicked preference still runs.
        if (preference.getKey().equals(
                getString(helper.getResourceId("string", "integral")))) {
            refreshIntegral();
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "ad")))) {
            controller.showOffers();
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "feedBack")))) {
            showAppInfoDialog();
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "password")))) {
            // Type "1" uses the number dialog, but a stored maze password sends the user to the
            // maze screen first with request code 9. Type "2" goes to openPasswordDialog. Any
            // other type, including the default "0", only shows a toast.
            String type = this.helper.preferences.getString(getString(helper
                    .getResourceId("string", "passwordType")), "0");
            if (type.equals("1")) {
                String pwdStr = this.helper.preferences.getString(getString(helper
                        .getResourceId("string", "password")),
                        "");
                if (pwdStr.startsWith("maze")) {
                    Intent i = new Intent();
                    i.setClass(LockScreenPreferenceActivity.this,
                            MazeActivity.class);
                    startActivityForResult(i, 9);
                } else
                    showSetPasswordDialog();
            } else if (type.equals("2"))
                openPasswordDialog();
            else
                this.helper.showToast("您的密码类型为无密码锁,请选择类型后再设置密码。")
                        .show();
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "selectShortcut")))) {
            openShortcutList();
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "heart_color")))) {
            // The argument becomes the type extra that onActivityResult reads back: 1 heart
            // colour, 2 heart style, 0 background.
            launchBitmapActivity(1);
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "heart_style")))) {
            launchBitmapActivity(2);
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "photo_style")))) {
            // Photo style is gated; when allowed, the user chooses between built-in and local
            // images.
            if (canUseFeature())
                showPhotoSourceDialog();
            else
                tryUnlock();
        } else if (preference.getKey().equals(
                getString(helper.getResourceId("string", "getImage"))))
            launchBitmapActivity(0);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    /**
     * Opens ShortcutListActivity without waiting for a result.
     */
    private void openShortcutList() {
        Intent intent = new Intent();
        intent.setClass(LockScreenPreferenceActivity.this,
                ShortcutListActivity.class);
        startActivity(intent);
    }

    /**
     * Used for password type "2". With no password or a maze one, MazeActivity opens directly and
     * no result is awaited. A stored number password must first be entered here, and the OK
     * listener receives that stored password.
     */
    private void openPasswordDialog() {
        String passwordStr = this.helper.preferences.getString(getString(helper.getResourceId("string", "password")), "");
        // 已设置数字密码时先验证旧密码，否则进入迷宫密码设置
        if (passwordStr.equals("") || passwordStr.startsWith("maze")) {
            Intent i = new Intent();
            i.setClass(this, MazeActivity.class);
            startActivity(i);
        } else if (dialog == null || !dialog.isShowing()) {
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 20 on the left and right of each child.
            layoutParams.setMargins(20, 0, 20, 0);
            LayoutParams layoutParams2 = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(20, 0, 20, 0);
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(layoutParams2);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView oldPasswordText = new TextView(this);
            oldPasswordText.setGravity(Gravity.LEFT);
            oldPasswordText.setText("旧密码");
            oldPasswordInput = new EditText(this);
            oldPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
            // Entry is capped at 8 characters and masked. DigitsKeyListener(false, true) accepts
            // digits and a decimal point but no sign.
            InputFilter fi[] = { new InputFilter.LengthFilter(8) };
            oldPasswordInput.setFilters(fi);
            oldPasswordInput
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            oldPasswordInput.setKeyListener(new DigitsKeyListener(false, true));
            layout.addView(oldPasswordText, layoutParams);
            layout.addView(oldPasswordInput, layoutParams2);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("设置密码");
            builder.setView(layout);
            builder.setPositiveButton("确定", new OldPasswordClickListener(this, passwordStr))
                    .setNegativeButton("取消", new OldPasswordCancelListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    // 显示设置密码的Dialog
    private void showSetPasswordDialog() {
        // The old-password box is added only when a number password is already stored. The OK
        // listener gets both new-password boxes plus the stored password string.
        if (dialog == null || !dialog.isShowing()) {
            String passwordStr = this.helper.preferences.getString(getString(helper
                    .getResourceId("string", "password")), "");
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 0, 20, 0);
            LayoutParams layoutParams2 = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(20, 0, 20, 0);
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(layoutParams2);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 已设置数字密码时需要同时输入旧密码
            if (!passwordStr.equals("") && !passwordStr.startsWith("maze")) {
                TextView oldPasswordText = new TextView(this);
                oldPasswordText.setGravity(Gravity.LEFT);
                oldPasswordText.setText("旧密码");
                oldPasswordInput = new EditText(this);
                oldPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
                InputFilter fi[] = { new InputFilter.LengthFilter(8) };
                oldPasswordInput.setFilters(fi);
                oldPasswordInput
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                oldPasswordInput.setKeyListener(new DigitsKeyListener(false,
                        true));
                layout.addView(oldPasswordText, layoutParams);
                layout.addView(oldPasswordInput, layoutParams2);
            }
            TextView newPasswordText = new TextView(this);
            newPasswordText.setGravity(Gravity.LEFT);
            newPasswordText.setText("新密码");
            TextView newPasswordText2 = new TextView(this);
            newPasswordText2.setGravity(Gravity.LEFT);
            newPasswordText2.setText("确认密码");
            EditText newPasswordInput = new EditText(this);
            newPasswordInput.setGravity(Gravity.FILL_HORIZONTAL);
            // Both new-password boxes use the same 8-character cap, masking and key listener as
            // the old-password box.
            InputFilter fi[] = { new InputFilter.LengthFilter(8) };
            newPasswordInput.setFilters(fi);
            newPasswordInput
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            newPasswordInput.setKeyListener(new DigitsKeyListener(false,
                    true));
            EditText newPasswordInput2 = new EditText(this);
            newPasswordInput2.setGravity(Gravity.FILL_HORIZONTAL);
            InputFilter fi2[] = { new InputFilter.LengthFilter(8) };
            newPasswordInput2.setFilters(fi2);
            newPasswordInput2
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            newPasswordInput2.setKeyListener(new DigitsKeyListener(false,
                    true));
            // The order of addView gives label, box, label, box from top to bottom in the vertical
            // layout.
            layout.addView(newPasswordText, layoutParams);
            layout.addView(newPasswordInput, layoutParams2);
            layout.addView(newPasswordText2, layoutParams);
            layout.addView(newPasswordInput2, layoutParams2);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("设置密码");
            builder.setView(layout);
            builder.setPositiveButton("确定", new SetPasswordClickListener(this,
                    newPasswordInput, newPasswordInput2, passwordStr))
                    .setNegativeButton("取消", new SetPasswordCancelListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Stores pwd1 as-is only when both entries match; it has no "maze" prefix, so it counts as a
     * number password elsewhere. Two empty entries also match and store an empty string. The given
     * reflective field on the dialog object is set to true on a match and false otherwise; the
     * caller chooses the field.
     */
    public void verifyPassword(String pwd1, String pwd2, Field field, DialogInterface passwordDialog)
            throws IllegalAccessException {
        if (pwd1.equals(pwd2)) {
            field.set(passwordDialog, true);
            helper.preferences
                    .edit()
                    .putString(
                            getString(helper
                                    .getResourceId("string", "password")),
                            pwd1).commit();
            this.helper.showToast("设置密码成功").show();
        } else {
            field.set(passwordDialog, false);
            this.helper.showToast("输入的密码不一致").show();
        }
    }

    // 询问用户对积分不足时的操作是否需要显示获取积分的页面
    public void showInsufficientPointsDialog(int maxPoints) {
        // The message shows points / 10, so 237 stored points read as 23.
        if (dialog == null || !dialog.isShowing()) {
            String message = "当前积分：" + points / 10 + ",积分不足。需要激活才能使用此功能，解锁全部功能需要"
                    + maxPoints
                    + "积分，您可以免费下载其它应用来获取积分。如果下载后积分没有显示正常请点击刷新积分。（获取积分详情见推荐列表中的免费获取积分说明。）";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton("免费获取积分",
                    new GetPointsClickListener(this)).setNegativeButton("返回",
                    new InsufficientPointsBackListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Offered when points suffice. The OK listener receives the preferences, the key and maxPoints
     * that tryUnlock passes in.
     */
    public void showActivateDialog(SharedPreferences preferences, String key,
            int maxPoints) {
        if (dialog == null || !dialog.isShowing()) {
            String message = "当前积分：" + points / 10 + ",激活需要"
                    + maxPoints + "积分,是否激活？";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton("确定", new SavePreferenceListener(this,
                    preferences, key, maxPoints)).setNegativeButton("取消",
                    new ActivateCancelListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * With unlocked false, every gated feature is allowed. With it true, the answer is the ym_lock
     * flag, which is false when absent.
     */
    public boolean canUseFeature() {
        if (!unlocked)
            return true;
        else
            return helper.preferences.getBoolean(getString(helper.getResourceId(
                    "string", "ym_lock")), false);
    }

    /**
     * Starts a point refresh, then compares the points field as it stands against maxPoints * 10.
     * With maxPoints 30, a value of 300 opens the activation dialog and 299 the
     * insufficient-points dialog.
     */
    public void tryUnlock() {
        this.refreshIntegral();
        if (points >= controller.maxPoints * 10)
            // 当积分值够时询问用户是否激活本功能
            showActivateDialog(helper.preferences, getString(helper.getResourceId(
                    "string", "ym_lock")), controller.maxPoints);
        else
            // 当积分不足时显示提示
            showInsufficientPointsDialog(controller.maxPoints);
    }

    /**
     * Refreshing points is handed entirely to controller.startBackgroundTask.
     */
    public void refreshIntegral() {
        // 刷新积分
        controller.startBackgroundTask();
    }

    /**
     * The positive button chooses built-in images and the negative button local images.
     */
    public void showPhotoSourceDialog() {

        if (dialog == null || !dialog.isShowing()) {
            String message = "此功能可以将拍好的照片或者其它本地图片设置为挂坠上的图片(可以将喜欢人的照片放上去哦)，也可以选择本应用自带的图片。(注：如果选择本地图片最好选择长宽比为2:3的图片，其它比例的图片会被自动压缩为此比例后可能显示效果不佳。)";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton("应用自带图片", new BuiltInImageClickListener(this))
                    .setNegativeButton("本地图片", new LocalImageClickListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The text ends with controller.noticeText. The three buttons lead to feedback, other apps and
     * back.
     */
    public void showAppInfoDialog() {
        if (dialog == null || !dialog.isShowing()) {
            String message = "    1.本应用为一款屏幕锁。您可以可以根据自己的喜好来设置屏幕动画以及屏幕背景，字体的样式和颜色,锁屏界面的快捷方式等。"
                    + "    2.本应用部分功能需要解锁才能使用，您可以免费下载应用来获取积分解锁相关功能。\n";
            message += "    3.获取积分说明：详情见推荐列表中的免费获取积分说明。\n"
                    + "    4.有意见或建议可以使用反馈信息功能来联系，本人会在第一时间进行回复。\n"
                    + controller.noticeText;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("应用说明");
            builder.setMessage(message);
            builder.setPositiveButton("提点意见", new FeedbackClickListener(this))
                    .setNeutralButton("作者其他应用", new OtherAppsClickListener(this))
                    .setNegativeButton("返回", new AppInfoBackListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Always uses request code 1, so the result lands in the BitmapActivity branch of
     * onActivityResult with the type carried in the extras bundle.
     */
    public void launchBitmapActivity(int type) {
        Intent i = new Intent();
        i.setClass(LockScreenPreferenceActivity.this, BitmapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        i.putExtras(bundle);
        startActivityForResult(i, 1);
    }
}
