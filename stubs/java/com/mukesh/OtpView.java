/*
 * Stand-in for OtpView (com.github.mukeshsolanki:android-otpview-pinview, not served on Maven):
 * an EditText that takes a fixed number of digits and draws each in its own box. When the last
 * box is filled, the completion listener gets the code.
 */
package com.mukesh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint digitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boxRect = new RectF();

    private int itemCount = 4;
    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        readItemCount(context, attrs);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        readItemCount(context, attrs);
    }

    /** The layout's app:itemCount, as the library reads it. */
    private void readItemCount(Context context, AttributeSet attrs) {
        // The stub reads only itemCount from the layout. The library's OtpView also reads
        // attributes such as itemWidth, itemHeight, itemSpacing and lineColor, which are ignored
        // here. Boxes therefore keep the 48dp by 48dp size and 4dp spacing set in init unless
        // changed in code.
        int attr = context.getResources().getIdentifier("itemCount", "attr", context.getPackageName());
        if (attr != 0) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
            setItemCount(values.getInt(0, itemCount));
            values.recycle();
        }
    }

    private void init() {
        itemWidth = dp(48);
        itemHeight = dp(48);
        itemSpacing = dp(4);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dp(1));
        digitPaint.setTextAlign(Paint.Align.CENTER);
        digitPaint.setTextSize(getTextSize());

        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackground(null);
        applyLengthFilter();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (completionListener != null && s.length() == itemCount) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setSelection(s.length());
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void applyLengthFilter() {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setItemCount(int count) {
        itemCount = count;
        applyLengthFilter();
        requestLayout();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        requestLayout();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        requestLayout();
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = itemCount * itemWidth + (itemCount - 1) * itemSpacing + getPaddingLeft() + getPaddingRight();
        int height = itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        int textColor = getCurrentTextColor();
        digitPaint.setColor(textColor);
        digitPaint.setTextSize(getTextSize());
        float totalWidth = itemCount * itemWidth + (itemCount - 1) * itemSpacing;
        float left = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f);
        float top = getPaddingTop();
        for (int i = 0; i < itemCount; i++) {
            float boxLeft = left + i * (itemWidth + itemSpacing);
            boxRect.set(boxLeft, top, boxLeft + itemWidth, top + itemHeight);
            // The box waiting for the next digit is drawn in the text colour, the others in grey.
            boxPaint.setColor(i == length && isFocused() ? textColor : Color.LTGRAY);
            // Every box is drawn as a rounded outline. The library's viewType choices (rectangle,
            // line, none) have no counterpart here.
            canvas.drawRoundRect(boxRect, dp(4), dp(4), boxPaint);
            if (i < length) {
                float baseline = boxRect.centerY() - (digitPaint.descent() + digitPaint.ascent()) / 2f;
                canvas.drawText(String.valueOf(text.charAt(i)), boxRect.centerX(), baseline, digitPaint);
            }
        }
    }
}
