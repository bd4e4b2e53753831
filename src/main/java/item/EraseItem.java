package item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * The finger erasing a double exposure's picture, or restoring it: the points it passes become the
 * picture's strokes, a quarter of the brush's width apart at most. While it moves, its trail
 * (erasePaint) and the brush at the finger (outlinePaint, as wide as what it erases) show.
 */
public class EraseItem {
    public final BlendItem target;
    public final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float strokeWidth = 60f;
    public boolean erasing;
    public boolean restoring;
    /** 1 restores, 0 erases. */
    public int eraseType;
    public int state;
    private final Path trail = new Path();
    private final PointF finger = new PointF();
    private boolean down;

    public EraseItem(BlendItem target) {
        this.target = target;
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(strokeWidth);
        erasePaint.setColor(0x66FF4081);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setColor(0x88FFFFFF);
    }

    public void setState(int state) {
        this.state = state;
    }

    /** A touch on the photo shown in rect; false while not erasing. */
    public boolean onTouch(MotionEvent event, RectF rect) {
        if (!erasing || rect.width() < 1 || rect.height() < 1) return false;
        float x = event.getX();
        float y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            trail.reset();
            trail.moveTo(x, y);
            mark(x, y, rect);
        } else if (action == MotionEvent.ACTION_MOVE && down) {
            trail.lineTo(x, y);
            // Points between the last one and this are filled in, so a fast stroke leaves no gaps.
            float step = strokeWidth / 4;
            int n = (int) (Math.hypot(x - finger.x, y - finger.y) / step);
            for (int i = 1; i <= n; i++) {
                mark(finger.x + (x - finger.x) * i / (n + 1), finger.y + (y - finger.y) * i / (n + 1), rect);
            }
            mark(x, y, rect);
        }
        down = action == MotionEvent.ACTION_DOWN || (down && action == MotionEvent.ACTION_MOVE);
        finger.set(x, y);
        target.refresh();
        return true;
    }

    private void mark(float x, float y, RectF rect) {
        target.strokes.add(new float[]{(x - rect.left) / rect.width(), (y - rect.top) / rect.height(),
                strokeWidth / 2 / Math.max(rect.width(), rect.height()), restoring ? 1 : 0});
    }

    /** The trail and the brush while a stroke is under way. */
    public void draw(Canvas canvas) {
        if (!down) return;
        canvas.drawPath(trail, erasePaint);
        canvas.drawPoint(finger.x, finger.y, outlinePaint);
    }
}
