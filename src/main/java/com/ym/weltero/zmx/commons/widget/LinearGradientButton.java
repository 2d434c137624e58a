/*
 * Button whose background is a two-color GradientDrawable with rounded corners. The constructor
 * reads corner radius and start/end colors from the linearGradientBtn XML attributes. It then
 * builds the drawable through setColors and applies the radius through setCornerRadius. Later
 * calls to either setter replace or update that drawable.
 */
package com.ym.weltero.zmx.commons.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.ym.weltero.zmx.R;

@SuppressLint("AppCompatCustomView")
public class LinearGradientButton extends Button {
    /**
     * -1 marks "not set"; once the drawable exists, setColors copies any other value onto each new
     * drawable.
     */
    private float mCornerRadius = -1;
    /**
     * Unset colors stay -1, which as an ARGB int is opaque white, so a missing attribute paints
     * white.
     */
    private int mStartColor = -1;
    private int mEndColor = -1;
    private GradientDrawable.Orientation mOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
    private GradientDrawable mGradientDrawable;

    public LinearGradientButton(final Context context) {
        this(context, null);
    }

    public LinearGradientButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes, both colors stay -1 and the corner radius falls back to 50.
        if (attrs == null) {
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.linearGradientBtn);
            if (typedArray == null) {
            } else {
                int count = typedArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    final int attr = typedArray.getIndex(i);
                    switch (attr) {
                        case R.styleable.linearGradientBtn_lgb_cornerRadius:   //圆角
                            // getDimension returns pixels; the int cast drops the fraction, e.g.
                            // 12.7 becomes 12.
                            mCornerRadius = (int) typedArray.getDimension(attr, mCornerRadius);
                            break;
                        case R.styleable.linearGradientBtn_lgb_shader_startColor: //背景色起始颜色
                            mStartColor = typedArray.getColor(attr, -1);
                            break;
                        case R.styleable.linearGradientBtn_lgb_shader_endColor:   //背景色终止颜色
                            mEndColor = typedArray.getColor(attr, -1);
                            break;
                        default:
                            break;
                    }
                }
                typedArray.recycle();
            }
        }
        // On first run mCornerRadius may still be -1 here, so the radius comes from the
        // setCornerRadius call that follows.
        setColors(mOrientation, new int[]{mStartColor, mEndColor});
        setCornerRadius(mCornerRadius != -1 ? mCornerRadius : 50.0F);
    }

    public void setColors(final GradientDrawable.Orientation orientation, final int[] colors) {
        // Arrays with fewer than two colors leave the current background unchanged.
        if (colors == null || colors.length <= 1) {
        } else {
            // A new drawable is built each call, so the stored radius must be reapplied to it.
            mGradientDrawable = new GradientDrawable(orientation, colors);
            if (mCornerRadius != -1) {
                mGradientDrawable.setCornerRadius(mCornerRadius);
            }
            setBackground(mGradientDrawable);
        }
    }

    public void setColors(final int[] colors) {
        if (colors == null || colors.length <= 1) {
        } else {
            // Always uses LEFT_RIGHT, ignoring the mOrientation field.
            setColors(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        }
    }

    public void setCornerRadius(float cornerRadius) {
        // The radius is stored so later setColors calls keep it, and the current drawable is
        // updated in place.
        mCornerRadius = cornerRadius;
        if (mGradientDrawable != null) {
            mGradientDrawable.setCornerRadius(cornerRadius);
        }
    }
}
