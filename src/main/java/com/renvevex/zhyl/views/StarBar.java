package com.renvevex.zhyl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a mark from 0 to 5. The marked part is drawn in orange and the rest
 * in grey, so 3.5 shows three full stars, half of the fourth and a grey fifth. A touch sets the
 * mark from the x position of the finger.
 */
public class StarBar extends View {

	private static final int STAR_COUNT = 5;
	private static final int FULL_COLOR = 0xFFFFA000;
	private static final int EMPTY_COLOR = 0xFFDDDDDD;

	private float starMark;
	private boolean integerMark;
	private float defaultSize;
	private float starSize;
	private float starSpacing;
	private Path starPath = new Path();
	private Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StarBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 20dp stars 4dp apart unless the layout gives another size.
		defaultSize = 20 * density;
		starSize = defaultSize;
		starSpacing = 4 * density;
		fullPaint.setColor(FULL_COLOR);
		emptyPaint.setColor(EMPTY_COLOR);
		buildStarPath();
	}

	/**
	 * With integer marks on, every mark is rounded up to a whole star, so 3.2 becomes 4.
	 */
	public void setIntegerMark(boolean integerMark) {
		this.integerMark = integerMark;
	}

	public void setStarMark(float mark) {
		if (integerMark) {
			mark = (float) Math.ceil(mark);
		}
		starMark = mark;
		invalidate();
	}

	public float getStarMark() {
		return starMark;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gets five stars of the default size.
		int width = (int) (STAR_COUNT * defaultSize + (STAR_COUNT - 1) * starSpacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) defaultSize + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The stars fill the height, but shrink when five of them do not fit in the width.
		float byHeight = h - getPaddingTop() - getPaddingBottom();
		float byWidth = (w - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * starSpacing) / STAR_COUNT;
		starSize = Math.max(0, Math.min(byHeight, byWidth));
		buildStarPath();
	}

	/**
	 * A five-pointed star filling a starSize square whose top left corner is at 0,0.
	 */
	private void buildStarPath() {
		float outer = starSize / 2;
		float inner = outer * 0.4f;
		starPath.reset();
		for (int i = 0; i < 10; i++) {
			double angle = Math.toRadians(-90 + i * 36);
			float radius = i % 2 == 0 ? outer : inner;
			float x = outer + (float) (radius * Math.cos(angle));
			float y = outer + (float) (radius * Math.sin(angle));
			if (i == 0) {
				starPath.moveTo(x, y);
			} else {
				starPath.lineTo(x, y);
			}
		}
		starPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2;
		for (int i = 0; i < STAR_COUNT; i++) {
			float left = getPaddingLeft() + i * (starSize + starSpacing);
			// The part of this star covered by the mark, from 0 (grey) to 1 (full).
			float part = Math.max(0, Math.min(1, starMark - i));
			canvas.save();
			canvas.translate(left, top);
			canvas.drawPath(starPath, emptyPaint);
			if (part > 0) {
				canvas.clipRect(0, 0, starSize * part, starSize);
				canvas.drawPath(starPath, fullPaint);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The finger's star index plus how far across that star it is, kept within 0 to 5.
				float x = event.getX() - getPaddingLeft();
				int index = (int) (x / (starSize + starSpacing));
				float inStar = x - index * (starSize + starSpacing);
				float mark = index + Math.min(1, inStar / starSize);
				setStarMark(Math.max(0, Math.min(STAR_COUNT, mark)));
				return true;
		}
		return super.onTouchEvent(event);
	}
}
