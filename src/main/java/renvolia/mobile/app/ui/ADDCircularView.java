package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn as a filled circle behind its children, used for count badges and grid
 * cells. A paint colour of 0 draws no circle.
 */
public class ADDCircularView extends LinearLayout
{
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int _pos = -1;

	public ADDCircularView(Context context)
	{
		super(context);
		init();
	}

	public ADDCircularView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setWillNotDraw(false);
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(0);
	}

	public void setPaintColor(int color)
	{
		_paint.setColor(color);
		invalidate();
	}

	/**
	 * The position of the item this view belongs to; -1 for none.
	 */
	public void setPos(int pos)
	{
		_pos = pos;
	}

	public int getPos()
	{
		return _pos;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (_paint.getColor() != 0)
		{
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			canvas.drawCircle(cx, cy, Math.min(cx, cy), _paint);
		}
		super.onDraw(canvas);
	}
}
