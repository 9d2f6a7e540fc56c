/*
 * Draws a 3x3 pattern and reads it from touch. The nine point positions are computed from the
 * measured size each time they are needed. Touches add each newly hit point to selected, and
 * onDraw paints lines between the selected points plus a trailing line to the finger. On ACTION_UP
 * the indices are joined into a string and passed to the listener, while the pattern stays drawn;
 * ACTION_DOWN or clearPassword starts a new pattern.
 */
package com.vallarix.assa.activity.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码视图<br/>
 * 点按3x3的九个点，点的序号0-8（从左到右、从上到下）依次连成密码，如"0125"；
 * 抬起手指时回调OnCompleteListener，图案保留到clearPassword()或下一次按下
 */
public class LockPwdViewAty extends View {

	/** 已连上的点的序号 **/
	private List<Integer> selected = new ArrayList<Integer>();
	/** 手指当前位置，未按下时为负 **/
	private float moveX = -1, moveY = -1;
	private OnCompleteListener mCompleteListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPwdViewAty(Context context) {
		super(context);
	}

	public LockPwdViewAty(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 第index个点的圆心x **/
	private float pointX(int index) {
		// Columns split the width into sixths: index 5 is in column 2, so x = width*5/6. For
		// example, a width of 600 gives 500.
		return getMeasuredWidth() * (2 * (index % 3) + 1) / 6f;
	}

	/** 第index个点的圆心y **/
	private float pointY(int index) {
		// Rows work the same way: index 5 is in row 1, so y = height*3/6, which is half the
		// height.
		return getMeasuredHeight() * (2 * (index / 3) + 1) / 6f;
	}

	/** 点的半径 **/
	private float radius() {
		// A tenth of the shorter side; for example, 600x800 gives 60.
		return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 10f;
	}

	/**
	 * 落在某个点上时返回其序号，否则-1
	 */
	private int hitPoint(float x, float y) {
		// The hit area is 1.5 times the drawn radius. With radius 60 on a view 600 wide,
		// neighbours are 200 apart and the hit radius is 90, so no two hit areas overlap.
		float r = radius() * 1.5f;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX(i);
			float dy = y - pointY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			// 接着按移动处理：按下的位置也可能落在点上
		case MotionEvent.ACTION_MOVE:
			int index = hitPoint(x, y);
			// Each point counts once, so passing over a point already joined adds nothing. A point
			// lying between two hits is not added unless the finger itself touches it.
			if (index >= 0 && !selected.contains(index)) {
				selected.add(index);
			}
			moveX = x;
			moveY = y;
			break;
		case MotionEvent.ACTION_UP:
			moveX = -1;
			moveY = -1;
			// Lifting without touching any point gives an empty selection, so no listener is
			// called.
			if (!selected.isEmpty() && mCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				// Each index is a single digit, so each point adds one character; the selection
				// 0,1,2,5 gives "0125".
				for (int i : selected) {
					password.append(i);
				}
				mCompleteListener.onComplete(password.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the MOVE and UP events of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		// 连线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 5);
		paint.setColor(0xFF3FA9F5);
		for (int i = 1; i < selected.size(); i++) {
			canvas.drawLine(pointX(selected.get(i - 1)), pointY(selected.get(i - 1)), pointX(selected.get(i)),
					pointY(selected.get(i)), paint);
		}
		// moveX is -1 after UP, so the trailing line is drawn only while a finger is down.
		if (!selected.isEmpty() && moveX >= 0) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX(last), pointY(last), moveX, moveY, paint);
		}
		// 九个点：选中的实心，未选中的空心
		paint.setStrokeWidth(r / 10);
		for (int i = 0; i < 9; i++) {
			if (selected.contains(i)) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFF3FA9F5);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xFFBBBBBB);
			}
			canvas.drawCircle(pointX(i), pointY(i), r, paint);
		}
	}

	/**
	 * 清除已画的图案
	 */
	public void clearPassword() {
		selected.clear();
		moveX = -1;
		moveY = -1;
		invalidate();
	}

	public void setOnCompleteListener(OnCompleteListener l) {
		mCompleteListener = l;
	}

	/** 画完图案的回调 **/
	public interface OnCompleteListener {
		public void onComplete(String password);
	}
}
