/*
 * Sizes a TextureView to a chosen width-to-height ratio, fitting it inside the space its parent
 * offers. setAspectRatio stores the ratio and requests a layout. onMeasure then shrinks one side
 * so the ratio holds. If either part of the ratio is zero, the view takes the full offered size.
 */
package com.example.adingtest.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * 设置此视图的宽高比
     */
    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns ratio fitting off in onMeasure.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }

        // 所要使用的宽高比
        mRatioWidth = width;
        mRatioHeight = height;

        // 强制重新布局
        requestLayout();
    }

    /**
     * 宽高自适应
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // This check also keeps the divisions below from dividing by zero.
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // For example, with 1080×1920 offered and a 3:4 ratio, 1080 < 1920*3/4 = 1440, so the
            // height becomes 1080*4/3 = 1440. Integer division truncates any fraction.
            if (width < height * mRatioWidth / mRatioHeight) {
                // 等比例缩放高度
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                // 等比例缩放宽度
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }

    }

}
