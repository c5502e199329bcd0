/*
 * Builds a lock screen picture from drawables picked in preferences and animates it frame by
 * frame. The constructor reads settings through activity.prefs, decodes or tints each bitmap, adds
 * most of them to activity.bitmaps, and turns design coordinates into screen pixels with
 * scaleWidth, scaleHeight and the chain-based designScale and layoutOffset values. onDraw then
 * stacks background, heart particles, a group rotated by chainAngle, ring and chain, outer
 * starlight, a mask pushed down by the vertical drag, a fading arrow, time, date, battery text and
 * shortcut icons. onDraw unboxes the Float particle entries and draws batteryText, so these must
 * be set before the first draw.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.View;

import cn.com.lw.LockScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockScreenView extends View {

    public int swingRange = 10;
    public int swingMargin =1;
    final LockScreenActivity activity;
    private Display display;
    public int screenHeight;
    public int screenWidth;
    Bitmap backgroundBitmap;
    float scaleX;
    float scaleY;
    float backgroundOffsetX;
    Bitmap chainBitmap;
    float designScaleX;
    float designScaleY;
    float layoutOffsetX;
    float layoutOffsetY;
    Bitmap ringBitmap;
    float ringX;
    float ringY;
    float ringCenterX;
    float ringCenterY;
    Bitmap heartBitmap;
    float heartX;
    float heartY;
    Bitmap heartStyleBitmap;
    float chainCenterX;
    float chainCenterY;
    Bitmap diamondBitmap;
    float diamondX;
    float diamondY;
    Bitmap starChainBitmap;
    float starChainX;
    float starChainY;
    Bitmap smallStarBitmap;
    float smallStarX;
    float smallStarY;
    float smallStarCenterX;
    float smallStarCenterY;
    Bitmap photoBackgroundBitmap;
    float photoBackgroundX;
    float photoBackgroundY;
    Bitmap photoBitmap;
    float photoX;
    float photoY;
    Paint photoPaint;
    float photoCenterX;
    float photoCenterY;
    Bitmap smallHeartBitmap;
    /**
     * One row per particle; onDraw reads columns 0 and 1 as position, 4 as alpha, 5 as rotation in
     * degrees, 7 and 8 as pivot and 9 as scale.
     */
    Float[][] smallHeartParticles;
    Paint smallHeartPaint;
    Bitmap starlightBitmap;
    /**
     * Columns read by onDraw: 0 and 1 position, 3 scale, 4 alpha, 7 and 8 pivot, 9 rotation; rows
     * 0 to 30 swing with the chain group, later rows do not.
     */
    Float[][] starlightParticles;
    int smallHeartCount;
    int starlightCount;
    Paint starlightPaint;
    /**
     * Degrees the hanging group turns around (chainCenterX, chainCenterY) and the ring around its
     * own center; the photo adds (chainAngle - 10) * 1.8 and the small star chainAngle * 1.8 on
     * top.
     */
    float chainAngle;
    boolean swingForward;
    /**
     * Top-left positions that centre the starlight bitmap on each of 19 design points.
     */
    Float[][] outerStarPositions;
    Float[][] innerStarPositions;
    public Bitmap maskBitmap;
    float maskX;
    float maskY;
    public Bitmap maskDownBitmap;
    public boolean showMaskDown;
    public Bitmap downBitmap;
    Paint downPaint;
    /**
     * Screen point for design (240, 680); onDraw uses it as the arrow's scale pivot and horizontal
     * center.
     */
    Float[] downCenter;
    /**
     * Grows by pulseStep each frame and wraps after 400 to fade the arrow in and out.
     */
    float pulseTime;
    float pulseStep;
    String batteryText;
    public String dateTimeStyle;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    public Paint textPaint;
    public Paint timePaint;
    float textHeight;
    public BroadcastReceiver batteryReceiver;
    public boolean showShortcuts;
    public Bitmap callIcon;
    public Bitmap smsIcon;
    Float[] callScale;
    Float[] smsScale;
    public Paint callPaint;
    public Paint smsPaint;
    public Rect dateRect;
    public Rect footerRect;
    public Rect leftRect;
    public Rect rightRect;

    /**
     * Sending message 0 here invalidates this view through InvalidateHandler2.
     */
    Handler refreshHandler = new InvalidateHandler2(this);
    /**
     * onDraw moves the mask, arrow, text and icons down by touchY - touchStartY, clamped at 0 so
     * an upward drag leaves them in place.
     */
    public float touchStartY;
    public float touchY;

    public List recycledBitmaps = new ArrayList();

    @SuppressWarnings("deprecation")
    public LockScreenView(LockScreenActivity activity, Context context) {
        super(context);
        this.activity = activity;
        // The display size in pixels feeds scaleWidth, scaleHeight and the background scale; the
        // deprecated getters are why the warning is suppressed.
        this.display = this.activity.getWindowManager().getDefaultDisplay();
        this.screenHeight = this.display.getHeight();
        this.screenWidth = this.display.getWidth();
        //加载背景
        //背景偏移位置
        int bgId = activity.prefs.preferences.getInt(activity.getString(activity.prefs.getResourceId("string", "backGroundNum")), 0);
        // The id of bg_00 plus the stored index picks the background, so the bg_ drawables need
        // consecutive ids; default 0 selects bg_00.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "bg_00") + bgId);
        this.activity.bitmaps.add(backgroundBitmap);
        //设计稿宽480高800，缩放比例
        scaleX = (float)screenWidth / backgroundBitmap.getWidth();
        scaleY = (float)screenHeight / backgroundBitmap.getHeight();

        // Offset in scaled canvas units that centres the background: width 720 with a 480-wide
        // bitmap gives scaleX 1.5 and 720 / 2 / 1.5 - 240 = 0.
        backgroundOffsetX = screenWidth / 2 / scaleX - backgroundBitmap.getWidth() / 2f;

        //如果使用原资源铁链颜色的“#ffffdf00”不需要重新着色
        int chainColor = activity.prefs.preferences.getInt("chain_color", 0xffffdf00);
        if (chainColor != 0xffffdf00){
            //按设置的颜色着色
            chainBitmap = activity.prefs.tintBitmap(BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_chain")),chainColor);
        }else {
            chainBitmap = BitmapFactory.decodeResource(this.getResources(), activity.prefs.getResourceId("drawable", "res_chain"));
        }
        this.activity.bitmaps.add(chainBitmap);
        //设计稿缩放比例，布局偏移
        designScaleX = chainBitmap.getWidth() / 158f;
        // Ratios of the decoded chain bitmap to 158 and 241; each layout coordinate below is
        // multiplied by these and then shifted by layoutOffset.
        designScaleY = chainBitmap.getHeight() / 241f;

        //铁链上的点（150，215）对齐到屏幕上的对应位置
        layoutOffsetX = scaleWidth(150) - 150 * designScaleX;
        // The extra 40 lifts the group: screenHeight 1280 with designScaleY 1.5 gives 344 - 322.5
        // - 40 = -18.5.
        layoutOffsetY = scaleHeight(215) - 215 * designScaleY - 40;

        //偏移，简单处理
        if(layoutOffsetY > 0){
            // A positive offset is dropped so the chain never starts below the screen top.
            layoutOffsetY = 0;
        }
        //加载圆环，坐标中心旋转
        if (chainColor != 0xffffdf00){
            //按设置的颜色着色
            ringBitmap = activity.prefs.tintBitmap(BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_ring")), chainColor);
        }else {
            ringBitmap = BitmapFactory.decodeResource(this.getResources(), activity.prefs.getResourceId("drawable", "res_ring"));
        }
        activity.bitmaps.add(ringBitmap);
        // Ring top-left comes from design point (118, 181); its center, not this corner, is the
        // rotation pivot in onDraw.
        ringX = 118 * designScaleX + layoutOffsetX;
        ringY = 181 * designScaleY + layoutOffsetY;

        // Half sizes use integer division, so a 61-pixel-wide ring puts the pivot 30 pixels in,
        // not 30.5.
        ringCenterX = ringX + ringBitmap.getWidth() / 2;
        ringCenterY = ringY + ringBitmap.getHeight() / 2;
        //加载心型
        int heartId = this.activity.prefs.preferences.getInt(this.activity.getString(this.activity.prefs.getResourceId("string", "heart_color")), 0);
        // Same id arithmetic as the background: res_heart_00 plus the stored index.
        heartBitmap = BitmapFactory.decodeResource(this.getResources(), activity.prefs.getResourceId("drawable", "res_heart_00") + heartId);

        activity.bitmaps.add(heartBitmap);

        heartX = 62 * designScaleX + layoutOffsetX;
        heartY = 202 * designScaleY + layoutOffsetY;

        //旋转中心
        chainCenterX = 150 * designScaleX + layoutOffsetX;
        // Screen position of design point (150, 215), the pivot for chainAngle in onDraw.
        chainCenterY = 215 * designScaleY + layoutOffsetY;
        // 加载心型流派
        int heartStyleId = activity.prefs.preferences.getInt(activity.getString(activity.prefs.getResourceId("string", "heart_style")), 8);
        // The default 8 loads no overlay, leaving heartStyleBitmap null so onDraw skips it; other
        // values take res_style_01 plus the index.
        if (heartStyleId != 8) {
            heartStyleBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_style_01") + heartStyleId);
            activity.bitmaps.add(heartStyleBitmap);
        }


        //加载钻石
        int diamondColor = activity.prefs.preferences.getInt("diamond_color", 0xff26ff00);

        // Each colorable part is decoded plain when its stored color equals the default, and run
        // through prefs.tintBitmap otherwise.
        if (diamondColor != 0xff26ff00){
            //按设置的颜色着色
            diamondBitmap = activity.prefs.tintBitmap(BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_diamond")), diamondColor);
        }else {
            diamondBitmap = BitmapFactory.decodeResource(this.getResources(), activity.prefs.getResourceId("drawable", "res_diamond"));
        }
        activity.bitmaps.add(diamondBitmap);
        diamondX = 339 * designScaleX + layoutOffsetX;
        diamondY = 330 * designScaleY + layoutOffsetY;
        //加载星型链
        //如果使用原资源铁链颜色的“#ffffdf00”不需要重新着色
        if (chainColor != 0xffffdf00){
            //按设置的颜色着色
            starChainBitmap = activity.prefs.tintBitmap(BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_starchain")),chainColor);
        }else {
            starChainBitmap = BitmapFactory.decodeResource(this.getResources(), activity.prefs.getResourceId("drawable", "res_starchain"));
        }
        activity.bitmaps.add(starChainBitmap);
        starChainX = 243 * designScaleX + layoutOffsetX;
        starChainY = 448 * designScaleY + layoutOffsetY;

        //加载小星星
        if (chainColor != 0xffffdf00){
            //按设置的颜色着色
            smallStarBitmap = activity.prefs.tintBitmap(BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_smallstar")),chainColor);
        }else {
            smallStarBitmap = BitmapFactory.decodeResource(this.getResources(), activity.prefs.getResourceId("drawable", "res_smallstar"));
        }
        activity.bitmaps.add(smallStarBitmap);
        smallStarX = 250 * designScaleX + layoutOffsetX;
        smallStarY = 495 * designScaleY + layoutOffsetY;
        smallStarCenterX = 276 * designScaleX + layoutOffsetX;
        smallStarCenterY = 498 * designScaleY + layoutOffsetY;

        photoBackgroundBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_photobackground"));
        activity.bitmaps.add(photoBackgroundBitmap);


        // Frame and photo are both centred on design x 301, so photoCenterX below is their shared
        // axis and the photo's rotation pivot.
        photoBackgroundX = 301 * designScaleX - photoBackgroundBitmap.getWidth() / 2 + layoutOffsetX;
        photoBackgroundY = 518 * designScaleY + layoutOffsetY;
        photoCenterX = 301 * designScaleX + layoutOffsetX;
        photoCenterY = 527 * designScaleY + layoutOffsetY;
        //加载照片
        int photoType = activity.prefs.preferences.getInt(activity.getString(activity.prefs.getResourceId("string", "photo_type")), 0);
        int styleId = activity.prefs.preferences.getInt(activity.getString(activity.prefs.getResourceId("string", "photo_style")), 0);
        photoBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_photo_00") + styleId);
        // Type 0 keeps the resource photo chosen by photo_style; type 1 replaces it with the
        // picture at the stored URI, sized to match it.
        if(photoType == 0){
            activity.bitmaps.add(photoBitmap);
        } else if(photoType == 1){
            try {
                String photoUri = activity.prefs.preferences.getString(activity.getString(activity.prefs.getResourceId("string", "photoUri")), "");
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                //只获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
                bitmapOptions.inJustDecodeBounds = true;
                InputStream in = activity.resolver.openInputStream(Uri.parse(photoUri));
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
                in.close();
                bitmapOptions.inJustDecodeBounds = false;
                //比例
                int be = bitmapOptions.outHeight / photoBitmap.getHeight();
                int hbe = bitmapOptions.outWidth / photoBitmap.getWidth();
                if(be <= hbe){
                    be = hbe;
                }
                if(be <= 0){
                    be = 1;
                }
                //按采样率解码图片
                bitmapOptions.inSampleSize = be;
                in = activity.resolver.openInputStream(Uri.parse(photoUri));
                bitmap = BitmapFactory.decodeStream(in, null, bitmapOptions);
                in.close();
                // A file that is no picture decodes to null; the resource photo then stays.
                if (bitmap == null)
                    throw new IOException("not a picture: " + photoUri);

                //对图片作匹配资源的缩放
                float sx;
                float sy;
                // After subsampling the matrix stretches the picture to the resource photo's exact
                // size, so placement below is the same for both sources; 250x200 against 200x150
                // gives sx 0.8 and sy 0.75.
                sx = (float)photoBitmap.getWidth() / bitmap.getWidth();
                sy = (float)photoBitmap.getHeight() / bitmap.getHeight();
                if(sx != 1 || sy != 1){
                    //缩放
                    Matrix matrix = new Matrix();
                    matrix.setScale(sx, sy);
                    photoBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    photoBitmap = bitmap;
                }
                activity.bitmaps.add(photoBitmap);
            } catch (IOException e) {
                // photoBitmap here still holds the resource photo decoded above.
                e.printStackTrace();
            } catch (java.lang.OutOfMemoryError e){
                // Running out of memory during decoding shows a toast, then decodes and registers
                // the resource photo again.
                activity.prefs.showToast("图片太大，加载失败。请选择较小的图片").show();
                photoBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_photo_00") + styleId);
                activity.bitmaps.add(photoBitmap);
            }
        }
        // Uses the final photoBitmap width, so it works whichever branch produced the photo.
        photoX = 301 * designScaleX - photoBitmap.getWidth() / 2 + layoutOffsetX;
        photoY = 522 * designScaleY + layoutOffsetY;
        photoPaint = new Paint(); //参数可以为Paint.ANTI_ALIAS_FLAG
        photoPaint.setAntiAlias(true);//去锯齿
        //小心心颜色判断
        int sh_color = activity.prefs.preferences.getInt("smallheart_color", 0xffff00c4);

        if (sh_color != 0xffff00c4){
            //按设置的颜色着色
            smallHeartBitmap = activity.prefs.tintBitmap(BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_smallheart")),sh_color);
        }else {
            smallHeartBitmap = BitmapFactory.decodeResource(this.getResources(), activity.prefs.getResourceId("drawable", "res_smallheart"));
        }
        activity.bitmaps.add(smallHeartBitmap);
        // Row count for the heart particles comes from smallheart_num, default 5, with 12 columns
        // each.
        smallHeartCount = activity.prefs.preferences.getInt("smallheart_num", 5);
        smallHeartParticles = new Float[smallHeartCount][12];
        smallHeartPaint = new Paint();

        starlightBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_starlight"));
        activity.bitmaps.add(starlightBitmap);
        // Fixed at 50; onDraw splits rows at index 30, so this must stay at least 31.
        starlightCount = 50;
        starlightParticles = new Float[starlightCount][10];
        starlightPaint = new Paint();

        //内层星星光点
        innerStarPositions = new Float[12][2];
        float x = 0;
        float y = 0;
        // Each design point becomes the top-left that centres the starlight bitmap on it: x 301
        // with designScaleX 1.5, a 20-pixel bitmap and layoutOffsetX 10 gives 451.5 - 10 + 10 =
        // 451.5.
        for (int i = 0; i < innerStarPositions.length; i++) {

            switch (i){
                case 0:
                    x = 259;
                    y = 516;
                    break;
                case 1:
                    x = 260;
                    y = 524;
                    break;
                case 2:
                    x = 275;
                    y = 528;
                    break;
                case 3:
                    x = 287;
                    y = 516;
                    break;
                case 4:
                    x = 275;
                    y = 504;
                    break;
                case 5:
                    x = 265;
                    y = 483;
                    break;
                case 6:
                    x = 301;
                    y = 522;
                    break;
                case 7:
                    x = 274;
                    y = 492;
                    break;
                case 8:
                    x = 301;
                    y = 471;
                    break;
                case 9:
                    x = 298;
                    y = 488;
                    break;
                case 10:
                    x = 295;
                    y = 507;
                    break;
                case 11:
                    x = 301;
                    y = 518;
                    break;
            }
            // getWidth() / 2 is integer division, so an odd width rounds the half down.
            innerStarPositions[i][0] = x * designScaleX - starlightBitmap.getWidth() / 2 + layoutOffsetX;
            innerStarPositions[i][1] = y * designScaleY - starlightBitmap.getHeight() / 2 + layoutOffsetY;
        }
        //外层星星光点
        outerStarPositions = new Float[19][2];
        // Same conversion as the inner points, for 19 design points.
        for (int i = 0; i < outerStarPositions.length; i++) {
            switch (i){
                case 0:
                    x = 30;
                    y = 29;
                    break;
                case 1:
                    x = 39;
                    y = 51;
                    break;
                case 2:
                    x = 54;
                    y = 72;
                    break;
                case 3:
                    x = 69;
                    y = 73;
                    break;
                case 4:
                    x = 86;
                    y = 110;
                    break;
                case 5:
                    x = 107;
                    y = 129;
                    break;
                case 6:
                    x = 126;
                    y = 147;
                    break;
                case 7:
                    x = 108;
                    y = 21;
                    break;
                case 8:
                    x = 110;
                    y = 47;
                    break;
                case 9:
                    x = 117;
                    y = 71;
                    break;
                case 10:
                    x = 120;
                    y = 96;
                    break;
                case 11:
                    x = 128;
                    y = 120;
                    break;
                case 12:
                    x = 147;
                    y = 177;
                    break;
                case 13:
                    x = 138;
                    y = 198;
                    break;
                case 14:
                    x = 150;
                    y = 213;
                    break;
                case 15:
                    x = 170;
                    y = 200;
                    break;
                case 16:
                    x = 147;
                    y = 231;
                    break;
                case 17:
                    x = 164;
                    y = 227;
                    break;
                case 18:
                    x = 123;
                    y = 212;
                    break;
            }
            outerStarPositions[i][0] = x * designScaleX - starlightBitmap.getWidth() / 2 + layoutOffsetX;
            outerStarPositions[i][1] = y * designScaleY - starlightBitmap.getHeight() / 2 + layoutOffsetY;
        }

        //mask
        maskBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_mask"));

        activity.bitmaps.add(maskBitmap);
        // In the scaled canvas units of onDraw, centred the same way as backgroundOffsetX.
        maskX = screenWidth / 2 / scaleX - maskBitmap.getWidth() / 2f;
        maskY = screenHeight - maskBitmap.getHeight() * scaleY;
        //maskdown
        maskDownBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_maskdown"));
        activity.bitmaps.add(maskDownBitmap);

        //down arraw
        downBitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", "res_down"));
        activity.bitmaps.add(downBitmap);
        downPaint = new Paint();//参数可以为Paint.ANTI_ALIAS_FLAG
        downPaint.setAntiAlias(true);//去锯齿
        downCenter = new Float[2];
        // Design point (240, 680) in screen pixels.
        downCenter[0] = scaleWidth(240);
        downCenter[1] = scaleHeight(680);

        // With a step of 5 one full fade in and out takes 80 frames.
        pulseStep = 5;
        //时间、日期显示格式(0, 1)
        dateTimeStyle = activity.prefs.preferences.getString(this.activity.getString(this.activity.prefs.getResourceId("string", "datetimeFormat")), "0");
        String dateFormatter = null;
        String timeFormatter = null;
        // The stored value must be "0" or "1": 0 gives 24-hour time, 1 gives 12-hour time with the
        // am/pm marker added to the date.
        switch (Integer.valueOf(this.dateTimeStyle)){
            case 0:
                dateFormatter = "MM月dd日 E";
                timeFormatter = "HH:mm";
                break;
            case 1:
                dateFormatter = "MM月dd日 E a";
                timeFormatter = "hh:mm";
                break;
        }
        this.dateFormat = new SimpleDateFormat(dateFormatter, Locale.SIMPLIFIED_CHINESE);
        this.timeFormat = new SimpleDateFormat(timeFormatter, Locale.SIMPLIFIED_CHINESE);
        textPaint = new Paint();
        // Sizes are in design pixels: on a 720-wide screen 16 becomes 24.
        textPaint.setTextSize(scaleWidth(16));
        //日期\电量字体颜色
        int paint_color = activity.prefs.preferences.getInt(activity.getString(activity.prefs.getResourceId("string", "paint_color")), 0xffffffff);
        this.textPaint.setColor(paint_color);

        textPaint.setTypeface(Typeface.SERIF);//衬线字体
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);//从中间向两边绘制，不需要再次计算文字

        // Copying textPaint carries over color, typeface and alignment, so this must follow those
        // settings; only size differs.
        timePaint = new Paint(textPaint);
        timePaint.setTextSize(scaleWidth(64));
        timePaint.setAntiAlias(true);
        timePaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = timePaint.getFontMetrics();
        // Full line height of the time font, from top to bottom of its metrics.
        textHeight = fm.bottom - fm.top;
        // Shadows are on by default: blur and offset of 3 design pixels for text, blur 5 for the
        // time, in semi-transparent black.
        if(activity.prefs.preferences.getBoolean(activity.getString(activity.prefs.getResourceId("string", "shadow")), true)){
            float spread = scaleWidth(3);
            float shadow = scaleWidth(5);
            this.textPaint.setShadowLayer(spread, spread, spread, 0xaa000000);
            this.timePaint.setShadowLayer(shadow, spread, spread, 0xaa000000);
        }
        String ttf = activity.prefs.preferences.getString(activity.getString(activity.prefs.getResourceId("string", "ttf")), "1");
        // "0" keeps the serif face; any other value, default "1", loads fonts/<value>.ttf from
        // assets for both paints.
        if(!ttf.equals("0")){
            Typeface mFace = Typeface.createFromAsset(activity.getAssets(), "fonts/" + ttf + ".ttf");
            timePaint.setTypeface(mFace);
            textPaint.setTypeface(mFace);
        }
        //registerReceiver
        batteryReceiver = new BatteryReceiver(this, activity);
        // The battery broadcast is sticky, so the new receiver is handed the current state soon
        // after registering and fills batteryText.
        activity.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        showShortcuts = activity.prefs.preferences.getBoolean(activity.getString(activity.prefs.getResourceId("string", "shortcut")), true);
        // Slot 0 gives the call icon and slot 1 the sms icon; an empty stored package name means
        // the built-in resource.
        for (int i = 0; i < 2; i++) {
            String packageName = activity.prefs.preferences.getString("packageName" + i, "");
            switch (i) {
                case 0:
                    callIcon = loadIcon(packageName, "res_call");
                    break;
                case 1:
                    smsIcon = loadIcon(packageName, "res_sms");
                    break;
            }
        }
        callScale = new Float[]{1f, 1f};
        smsScale = new Float[]{1f, 1f};
        callPaint = new Paint();
        // Alpha 160 of 255 draws the shortcut icons partly transparent.
        callPaint.setAlpha(160);
        callPaint.setAntiAlias(true);
        smsPaint = new Paint();
        smsPaint.setAlpha(160);
        smsPaint.setAntiAlias(true);
        // Touch regions in screen pixels: date band from design y 520 to 600, footer from 680 to
        // 800, and the left and right thirds from 520 down.
        dateRect = new Rect(0, (int)scaleHeight(520), screenWidth, (int)scaleHeight(600));
        footerRect = new Rect(0, (int)scaleHeight(680), screenWidth, (int)scaleHeight(800));
        leftRect = new Rect(0, (int)scaleHeight(520), screenWidth / 3, (int)scaleHeight(800));
        rightRect = new Rect(screenWidth * 2 / 3, (int)scaleHeight(520), screenWidth, (int)scaleHeight(800));
    }

    /**
     * Scales the icon to 72 design pixels wide. A drawable that is not a BitmapDrawable makes the
     * cast throw; loadIcon catches that and falls back.
     */
    private Bitmap scaleIcon(Drawable icon) {
        Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
        // A 720-wide screen gives 108 pixels, so a 96-pixel icon gets sx 1.125.
        float sx = scaleWidth(72) / bitmap.getWidth();
        return sx != 1 ? activity.prefs.scaleBitmap(bitmap, sx) : bitmap;
    }

    /**
     * Returns the built-in resource icon for an empty package name, otherwise the app's icon
     * scaled by scaleIcon, and the system default app icon when lookup or cast fails.
     */
    private Bitmap loadIcon(String packageName, String resName) {
        Bitmap bitmap = null;
        if(packageName.equals("")){
            bitmap = BitmapFactory.decodeResource(getResources(), activity.prefs.getResourceId("drawable", resName));
            activity.bitmaps.add(bitmap);
        } else {
            try {
                Drawable icon = activity.getPackageManager().getApplicationInfo(packageName, 0).loadIcon(activity.getPackageManager());
                bitmap = scaleIcon(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.sym_def_app_icon);
            activity.bitmaps.add(bitmap);
        }
        return bitmap;
    }
    /**
     * Maps a design x on a 480-wide layout to pixels: scaleWidth(240) on a 720-wide screen is 360.
     */
    public float scaleWidth(float x) {
        return (float)(screenWidth * x / 480.0);
    }

    /**
     * Maps a design y on an 800-high layout to pixels: scaleHeight(580) on a 1280-high screen is
     * 928.
     */
    public float scaleHeight(float y) {
        return (float)(screenHeight * y / 800.0);
    }

	/**
	 * Drawing order sets the layering, so later steps cover earlier ones; each transform is
	 * wrapped in save and restore so it affects only its own step.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
        // 背景
        canvas.save();

        // The two axes scale independently, stretching the background to fill the screen.
        canvas.scale(scaleX, scaleY);

        canvas.drawBitmap(backgroundBitmap, backgroundOffsetX, 0, null);

        canvas.restore();

        //小心心
        for (int i = 0; i < smallHeartCount; i++) {
            canvas.save();
            // Scale and rotation share the particle's own pivot from columns 7 and 8.
            canvas.scale(smallHeartParticles[i][9], smallHeartParticles[i][9], smallHeartParticles[i][7], smallHeartParticles[i][8]);
            canvas.rotate(smallHeartParticles[i][5], smallHeartParticles[i][7], smallHeartParticles[i][8]);
            smallHeartPaint.setAlpha((int) (float) (smallHeartParticles[i][4]));
            canvas.drawBitmap(smallHeartBitmap, smallHeartParticles[i][0], smallHeartParticles[i][1], smallHeartPaint);
            canvas.restore();
        }
        // This outer save holds the chainAngle rotation for photo, star chain, small star, heart,
        // style overlay, diamond and inner starlight until the restore after the inner loop.
        canvas.save();
        //铁链
        canvas.rotate(chainAngle, chainCenterX, chainCenterY);
        canvas.save();
        // The photo swings further than the chain: at chainAngle 0 it turns -18 degrees extra, at
        // 10 none.
        canvas.rotate((chainAngle - 10) * 1.8F, photoCenterX, photoCenterY);
        //小照片
        canvas.drawBitmap(photoBackgroundBitmap, photoBackgroundX, photoBackgroundY, null);
        canvas.drawBitmap(photoBitmap, photoX, photoY, photoPaint);
        canvas.restore();
        //星星铁链
        canvas.drawBitmap(starChainBitmap, starChainX, starChainY, null);
        canvas.save();
        canvas.rotate(chainAngle * 1.8F, smallStarCenterX, smallStarCenterY);
        //小星星
        canvas.drawBitmap(smallStarBitmap, smallStarX, smallStarY, null);
        canvas.restore();
        //心型
        canvas.drawBitmap(heartBitmap, heartX, heartY, null);
        // 流派
        if (heartStyleBitmap != null) {
            canvas.drawBitmap(heartStyleBitmap,heartX,heartY,null);
        }
        //钻石
        canvas.drawBitmap(diamondBitmap, diamondX, diamondY, null);
        //星光点(内环)
        for (int i = 0; i <= 30; i++) {
            // Rows 0 to 30 draw inside the group rotation and swing with it; rows from 31 draw
            // after it is undone.
            canvas.save();
            canvas.scale(starlightParticles[i][3], starlightParticles[i][3], starlightParticles[i][7], starlightParticles[i][8]);
            canvas.rotate(starlightParticles[i][9], starlightParticles[i][7], starlightParticles[i][8]);
            starlightPaint.setAlpha((int) (float) (starlightParticles[i][4]));
            canvas.drawBitmap(starlightBitmap, starlightParticles[i][0], starlightParticles[i][1], starlightPaint);
            canvas.restore();
        }
        canvas.restore();
        //铁圈
        canvas.save();
        // The ring turns by chainAngle around its own center, outside the group rotation.
        canvas.rotate(chainAngle, ringCenterX, ringCenterY);
        canvas.drawBitmap(ringBitmap, ringX, ringY, null);
        canvas.restore();
        //铁链
        canvas.drawBitmap(chainBitmap, layoutOffsetX, layoutOffsetY, null);
        //星光点(外环)
        for (int i = 31; i < starlightCount; i++) {
            canvas.save();
            canvas.scale(starlightParticles[i][3], starlightParticles[i][3], starlightParticles[i][7], starlightParticles[i][8]);
            canvas.rotate(starlightParticles[i][9], starlightParticles[i][7], starlightParticles[i][8]);
            starlightPaint.setAlpha((int) (float) (starlightParticles[i][4]));
            canvas.drawBitmap(starlightBitmap, starlightParticles[i][0], starlightParticles[i][1], starlightPaint);
            canvas.restore();
        }
        // A drag from y 300 to 420 gives 120 pixels of push.
        float yPadding = touchY - touchStartY;
        if(yPadding < 0){
            yPadding = 0;
        }
        // Baseline of the time text; mask, arrow, date, battery text and icons are all placed from
        // it.
        float maskTopY = scaleHeight(580) + yPadding;
        //mask
        Bitmap mask = showMaskDown ? maskDownBitmap : maskBitmap;
        canvas.save();
        canvas.scale(scaleX, scaleY);
        // Dividing by scaleY undoes the canvas scale, so the mask's top lands exactly yPadding
        // pixels below the screen top.
        canvas.drawBitmap(mask, maskX, maskTopY / scaleY - scaleHeight(580) / scaleY, null);
        canvas.restore();
        //指示箭头
        pulseTime += pulseStep;
        // Alpha rises with pulseTime up to 195, then falls as 400 - pulseTime: 200 gives 200, 395
        // gives 5, and at 400 it is 0 and pulseTime resets.
        int a = (int)(pulseTime / 200);
        int alpha;
        if(a == 0){
            alpha = (int)pulseTime;
        } else {
            alpha = (int)(400 - pulseTime);
            if(a >= 2){
                pulseTime = 0;
            }
        }
        canvas.save();
        // Scaling around downCenter keeps the arrow centred there while it follows the mask 60
        // design pixels below the time.
        canvas.scale(scaleX, scaleY, downCenter[0], downCenter[1]);
        // Adding 50 keeps the arrow visible, with alpha between 50 and 250.
        this.downPaint.setAlpha(alpha + 50);
        canvas.drawBitmap(downBitmap, downCenter[0] - downBitmap.getWidth() / 2, maskTopY + scaleHeight(60), this.downPaint);
        canvas.restore();
        //时间
        canvas.drawText(this.timeFormat.format(new Date()), screenWidth / 2, maskTopY, timePaint);
        canvas.drawText(this.dateFormat.format(new Date()), screenWidth / 2, maskTopY + scaleHeight(24), textPaint);
        canvas.drawText(batteryText, screenWidth / 2, maskTopY + scaleHeight(42), textPaint);
        //快捷方式
        if(showShortcuts){
            // Icons sit 55 design pixels above the time baseline, at design x 54 and 374.
            canvas.drawBitmap(callIcon, scaleWidth(54), maskTopY - scaleHeight(55), callPaint);
            canvas.drawBitmap(smsIcon, scaleWidth(374), maskTopY - scaleHeight(55), smsPaint);
        }
	}
}
