/*
 * Shows a centered dialog that pages through three guide images in a ViewPager, with a row of
 * small dot views marking the current page and a button, shown only on the last page, that closes
 * the dialog. onCreate finds the views, then initData builds one image page and one dot for each
 * entry of imgRes, and only then are the adapter and listeners attached. Page changes update the
 * dots through the shared dollImgs list and set the button's visibility. load and fitBitmap each
 * size the window to 80% of the screen width and to the height of a resized image.
 */
package com.dorvetec.ohbike.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.adapter.GuidePagerAdapter;

import java.util.ArrayList;

public class GuideDialog extends Dialog {
    private ViewPager guide_viewpager;
    private Button guideButton;
    private Context mContext;
    /**
     * The page count comes from this array: initData makes one page and one dot per entry, and
     * onPageSelected treats index length - 1 as the last page.
     */
    private int[] imgRes = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};
    private ArrayList<View> views;
    private ArrayList<View> dollImgs;
    private LinearLayout doll_linearLayout;
    private Bitmap lastPageBitmap;

    public GuideDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        // Setting the content view here, before onCreate runs, lets the findViewById calls in
        // onCreate resolve the layout's views.
        super.setContentView(R.layout.guide_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
        // Back presses and outside touches cannot close the dialog; within this class, the guide
        // button's click is the only dismiss call.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().getWindowManager();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        getWindow().setAttributes(p);


        guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);

        guideButton = (Button) findViewById(R.id.guideButton);
        doll_linearLayout=(LinearLayout) findViewById(R.id.doll_LinearLayout);
        // initData must run after doll_linearLayout is found, because it adds the dots there, and
        // before the adapter is built, because it fills views.
        initData();
        GuidePagerAdapter adapter = new GuidePagerAdapter(mContext, views);
        guide_viewpager.setAdapter(adapter);
        initListenter();

    }

    private void initListenter() {

        guide_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // With three images, reaching position 2 shows the button with a 500 ms fade from
                // transparent to opaque; any other position hides it without keeping its layout
                // space.
                if (position == imgRes.length - 1) {
                    guideButton.setVisibility(View.VISIBLE);
                    AnimationSet aset = new AnimationSet(true);
                    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                    aa.setDuration(500);
                    aset.addAnimation(aa);
                    guideButton.startAnimation(aset);
                } else {
                    guideButton.setVisibility(View.GONE);
                }
                // Each dot is first set to the selected drawable and then reset to unselected
                // unless its index equals the new position, so only the dot at that position ends
                // up selected.
                for (int i = 0; i < dollImgs.size(); i++) {
                    dollImgs.get(i).setBackgroundResource(R.drawable.guide_doll_select);
                    if (position != i)
                        dollImgs.get(i).setBackgroundResource(R.drawable.guide_doll_unselect);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 5 dp gives
     * 13.75 + 0.5 = 14.25 and returns 14.
     */
    public int dp2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    private void initData() {
        views = new ArrayList<>();
        dollImgs=new ArrayList<>();
        for (int i = 0; i < imgRes.length; i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_viewpager, null);
            ((ImageView) view).setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), imgRes[i]));
            ImageView imageView=new ImageView(mContext);
            // Each dot is a 5 dp square with 2 dp of margin on each side, so neighbouring dots sit
            // 4 dp apart.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(dp2px(5), dp2px(5));
            layoutParams.setMargins(dp2px(2),0,dp2px(2),0);
            imageView.setLayoutParams(layoutParams);
            if(i == 0){
                imageView.setBackgroundResource(R.drawable.guide_doll_select);
            }else{
                imageView.setBackgroundResource(R.drawable.guide_doll_unselect);
            }
            doll_linearLayout.addView(imageView);
            dollImgs.add(imageView);
            // Only the bitmap for the last image is kept in lastPageBitmap. load also resizes the window
            // on every call.
            lastPageBitmap = load(imgRes[i]);
            views.add(view);
        }
    }

    /**
     * Decodes in two passes: the first pass, with inJustDecodeBounds, reads only the size, and the
     * second decodes with inSampleSize set to the larger integer ratio of image size to screen
     * size. A 2160x3840 image on a 1080x1920 screen gives 2 and 2, so the image is decoded at half
     * size; an image smaller than the screen gives 0, which BitmapFactory treats as 1.
     */
    public Bitmap load(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), id, options);
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        WindowManager m = this.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        int screenWidth = d.getWidth();
        int screenHeight = d.getHeight();
        int widthTimes = bitmapWidth / screenWidth;
        int heightTimes = bitmapHeight / screenHeight;
        int sampleSize = (widthTimes >= heightTimes) ? widthTimes: heightTimes;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id, options);
        // After initData, the window height is the height of the last image's decoded bitmap.
        this.getWindow().setLayout((int)(screenWidth*0.8), bitmap.getHeight());
        return bitmap;
    }

    /**
     * Scales by the source width over the screen width and keeps a region 80% of the screen wide
     * with the source's aspect ratio, then sizes the window to the result. The source is recycled
     * unless createBitmap returned the same object, so callers must not use the passed bitmap
     * afterwards.
     */
    public Bitmap fitBitmap(Bitmap bitmap) {
        Bitmap bmp = null;
        Matrix matrix = new Matrix();
        DisplayMetrics disp = mContext.getResources().getDisplayMetrics();
        int wi = disp.widthPixels;
        int hi = disp.heightPixels;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = (float) w / wi;
        int x = (int) (wi * 0.8);
        matrix.postScale(scale, scale);
        bmp = Bitmap.createBitmap(bitmap, 0, 0, x, h * x / w, matrix, true);
        WindowManager m = this.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        int screenWidth = d.getWidth();
        this.getWindow().setLayout((int)(screenWidth*0.8), bmp.getHeight());
        if (bitmap != null && !bitmap.equals(bmp) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return bmp;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // lastPageBitmap is set to null after recycling so that a later onStop does not recycle it again.
        if (lastPageBitmap!=null){
            lastPageBitmap.recycle();
            lastPageBitmap=null;
        }
    }
}
