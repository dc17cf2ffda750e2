/*
 * Shows full-screen guide images in a ViewPager, with a row of dots that marks the current page.
 * onPageSelected keeps isLastPage up to date, and the gesture listener reads it. Every touch
 * passes through the GestureDetector before normal dispatch, and a leftward fling on the last page
 * closes the guide and opens MainActivity.
 */
package com.android.zjbuyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class UserGuidanceActivity extends Activity implements ViewPager.OnPageChangeListener {

    private ViewGroup group;
    private ImageView imageView;
    private ImageView[] imageViews;
    /**
     * Three fixed slots, filled in initPageContent before the array is handed to the adapter.
     */
    private Drawable[] pageImages = new Drawable[3];
    private UserGuidanceAdapter guidanceAdapter;
    private ViewPager guidancePager;

    private GestureDetector mGDetector;
    /**
     * The distance is e1.x minus e2.x in pixels, and the velocity is the horizontal fling speed.
     */
    private final static int FLING_MIN_DISTANCE = 80;
    private final static int FLING_MIN_VELOCITY = 100;

    /**
     * Set by onPageSelected, then read and cleared by the fling handler.
     */
    public boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_user_guidance);

        group = (ViewGroup) findViewById(R.id.viewGroup);
        
        initPageContent();

        guidanceAdapter = new UserGuidanceAdapter(pageImages, this);
        guidancePager = (ViewPager) findViewById(R.id.awesomepager);
        guidancePager.setAdapter(guidanceAdapter);
        guidancePager.setOnPageChangeListener(this);
        
        mGDetector = new GestureDetector(new GuideViewTouch());
    }

  public void initPageContent() {
    pageImages[0]=getResources().getDrawable(R.drawable.guide01);
    pageImages[1]=getResources().getDrawable(R.drawable.guide02);
    pageImages[2]=getResources().getDrawable(R.drawable.guide03);

    // Creates one dot per image, each with weight 1.0 and 5 px side margins. Only the first dot
    // starts selected.
    imageViews = new ImageView[pageImages.length];
    for (int i = 0; i <pageImages.length; i++) {
      imageView = new ImageView(this);
      LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,  
        LinearLayout.LayoutParams.WRAP_CONTENT,  
      1.0f);
      lp.setMargins(5, 0, 5, 0);
      imageView.setLayoutParams(lp);
      imageViews[i] = imageView;
      if (i == 0)
        imageViews[i].setBackgroundResource(R.drawable.guide_point_select);
      else 
        imageViews[i].setBackgroundResource(R.drawable.guide_point_normal);
      group.addView(imageViews[i]);
    }
  }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int index) {

    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
      // The last index is imageViews.length - 1, which is 2 with three images.
      if(index==imageViews.length-1)isLastPage=true;
      else isLastPage=false;
      // Marks the selected dot and resets every other dot. Example: index 1 selects dot 1 and sets
      // dots 0 and 2 to normal.
      for (int i = 0; i < imageViews.length; i++) {
        imageViews[index]
            .setBackgroundResource(R.drawable.guide_point_select);  
            if (index != i) {
              imageViews[i]
                .setBackgroundResource(R.drawable.guide_point_normal);  
            }
      }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            // The Back key press is reported as unhandled and never reaches the superclass.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports the event as handled, it is turned into a cancel before the
        // pager receives it.
        if (mGDetector.onTouchEvent(ev)){
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: on the last page, e1.x 500 and e2.x 400 give 100 > 80, and velocity -300
            // gives 300 > 100, so the guide closes. A rightward fling gives a negative difference
            // and is ignored.
            if (isLastPage && e1.getX() - e2.getX() > FLING_MIN_DISTANCE &&
                    Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                // Cleared first so further flings do not repeat the transition.
                isLastPage = false;
                // Fling left
                finish();
                startActivity(new Intent(UserGuidanceActivity.this, MainActivity.class));
            }
            return false;
        }
    }
}
