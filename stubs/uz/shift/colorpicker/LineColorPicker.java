/*
 * Small stand-in written for this project: the real LineColorPicker library is not served by the
 * package registries. Written from what the app's callers need, not copied from the real library.
 * A row of equal colour cells; the selected one is marked; a tap selects a cell and tells the
 * listener.
 */
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LineColorPicker extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private int selectedColor = Color.TRANSPARENT;
    private OnColorChangedListener listener;

    public LineColorPicker(Context context) {
        this(context, null);
    }

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mark.setStyle(Paint.Style.STROKE);
        mark.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setColors(int[] colors) {
        this.colors = colors == null ? new int[0] : colors.clone();
        invalidate();
    }

    /** Remembers the colour; it is shown as selected when it is one of the cells. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** The selected colour. */
    public int getColor() {
        return selectedColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0) {
            return;
        }
        float cell = (float) getWidth() / colors.length;
        int height = getHeight();
        for (int i = 0; i < colors.length; i++) {
            fill.setColor(colors[i]);
            canvas.drawRect(i * cell, 0, (i + 1) * cell, height, fill);
        }
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == selectedColor) {
                boolean light = Color.red(colors[i]) + Color.green(colors[i]) + Color.blue(colors[i]) > 384;
                mark.setColor(light ? Color.BLACK : Color.WHITE);
                float inset = mark.getStrokeWidth() / 2;
                canvas.drawRect(i * cell + inset, inset, (i + 1) * cell - inset, height - inset, mark);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (colors.length == 0 || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() * colors.length / getWidth());
            index = Math.max(0, Math.min(colors.length - 1, index));
            selectedColor = colors[index];
            invalidate();
            if (listener != null) {
                listener.onColorChanged(selectedColor);
            }
            performClick();
        }
        return true;
    }
}
