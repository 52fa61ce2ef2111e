/*
 * A TextureView that, once given an aspect ratio, measures itself as the largest box of that ratio
 * inside the space it is offered; with no ratio set it takes the full space.
 */
package com.example.adingtest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context,null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context,attributeSet,0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet,int defStyle) {
        super(context,attributeSet,defStyle);

    }

    /**
     * Only the proportion of the two values matters, and 0 for either one turns the ratio off.
     * requestLayout applies the new ratio in the next measure pass.
     */
    public void setAspectRatio(int width,int height){
        if(width < 0 || height < 0){
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if(0 == mRatioWidth || 0 == mRatioHeight){
            setMeasuredDimension(width,height);
        }else{
            // Example with a 4:3 ratio: offered 1080 by 1920, 1080 < 1920*4/3 = 2560, so the
            // result is 1080 by 810; offered 1920 by 1080, the result is 1440 by 1080. The integer
            // division truncates.
            if(width < height * mRatioWidth / mRatioHeight){
                setMeasuredDimension(width,width * mRatioHeight /mRatioWidth);
            }else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight,height);
            }
        }
    }

}
