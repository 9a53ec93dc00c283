// Stand-in for im.dacer.androidcharts.LineView (AndroidCharts library, not served here).
// Draws each data list as a line of dots across the view's width, in the colour at its index
// (colours repeat), over a baseline with the bottom labels; the highest value reaches the top.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Unlike AndroidCharts, no grid lines or value popups are drawn and touches do nothing.
 */
public class LineView extends View {

    private final float dp = getResources().getDisplayMetrics().density;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colorArray = {Color.BLACK};
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(2 * dp);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        invalidate();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> dataList) {
        this.dataList = dataList;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(200 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int points = bottomTextList.size();
        int max = 1;
        for (ArrayList<Integer> data : dataList) {
            // AndroidCharts throws when a data list is longer than the bottom labels; this stub
            // instead spaces the x steps for the longest list.
            points = Math.max(points, data.size());
            for (Integer value : data) {
                max = Math.max(max, value);
            }
        }
        float pad = 16 * dp;
        float top = pad;
        float bottom = getHeight() - pad - 2 * textPaint.getTextSize();
        float left = getPaddingLeft() + pad;
        float stepX = points > 1 ? (getWidth() - getPaddingRight() - pad - left) / (points - 1) : 0;

        linePaint.setColor(Color.LTGRAY);
        canvas.drawLine(left, bottom, getWidth() - getPaddingRight() - pad, bottom, linePaint);

        // labels that would overlap are skipped: every n-th one is drawn
        float widest = 0;
        for (String text : bottomTextList) {
            widest = Math.max(widest, textPaint.measureText(text));
        }
        int every = stepX > 0 ? Math.max(1, (int) Math.ceil((widest + 4 * dp) / stepX)) : 1;
        for (int i = 0; i < bottomTextList.size(); i += every) {
            canvas.drawText(bottomTextList.get(i), left + i * stepX, getHeight() - pad, textPaint);
        }

        for (int s = 0; s < dataList.size(); s++) {
            ArrayList<Integer> data = dataList.get(s);
            linePaint.setColor(colorArray[s % colorArray.length]);
            linePaint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            for (int i = 0; i < data.size(); i++) {
                float x = left + i * stepX;
                float y = bottom - data.get(i) * (bottom - top) / max;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
            linePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < data.size(); i++) {
                canvas.drawCircle(left + i * stepX, bottom - data.get(i) * (bottom - top) / max, 3 * dp, linePaint);
            }
        }
    }
}
