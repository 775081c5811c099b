package uz.ssd.muzix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Show-once coach marks: a dimmed layer over the activity's content with a hint next to one
 * target view at a time. Touches on the current target pass through, so the target's own click
 * handler calls showNext; touches elsewhere are swallowed. After the last target the layer goes
 * away and prefKey is set in the MuzixUtils prefs, so the tour is not shown again until that pref
 * is cleared.
 */
public class TutorialOverlay {

    private Activity activity;
    private View[] targets;
    private String[] titles;
    private String[] texts;
    private String prefKey;
    private int current = -1;
    private OverlayView overlay;

    public void start(Activity activity, View[] targets, String[] titles, String[] texts, String prefKey) {
        this.activity = activity;
        this.targets = targets;
        this.titles = titles;
        this.texts = texts;
        this.prefKey = prefKey;
    }

    /**
     * Shows the first target, unless the tour is already on screen or was completed before.
     * gravity is Gravity.TOP or BOTTOM (hint above or below the target), horizontalGravity is
     * Gravity.LEFT, CENTER_HORIZONTAL or RIGHT (hint aligned to the target's left edge, centre or
     * right edge).
     */
    public void showOnce(int gravity, int horizontalGravity) {
        if (isActive() || !MuzixUtils.getPref(activity, prefKey).isEmpty()) {
            return;
        }
        current = 0;
        overlay = new OverlayView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.show(targets[current], titles[current], texts[current], gravity, horizontalGravity);
    }

    /**
     * Moves on to the next target with the given placement; after the last one the tour is
     * marked done and removed.
     */
    public void showNext(int gravity, int horizontalGravity) {
        if (!isActive()) {
            return;
        }
        current++;
        if (current < targets.length) {
            overlay.show(targets[current], titles[current], texts[current], gravity, horizontalGravity);
        } else {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
            current = -1;
            MuzixUtils.putPref(activity, prefKey, "1");
        }
    }

    public boolean isActive() {
        return overlay != null;
    }

    private static class OverlayView extends FrameLayout {
        private final Paint dimPaint = new Paint();
        private final Rect targetRect = new Rect();
        private final LinearLayout bubble;
        private final TextView titleView;
        private final TextView textView;
        private View target;
        private int gravity;
        private int horizontalGravity;

        OverlayView(Context context) {
            super(context);
            setWillNotDraw(false);
            dimPaint.setColor(Color.argb(180, 0, 0, 0));

            int padding = MuzixUtils.dpToPx(context, 12);
            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(padding, padding, padding, padding);

            titleView = new TextView(context);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            bubble.addView(titleView);

            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            bubble.addView(textView);

            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void show(View target, String title, String text, int gravity, int horizontalGravity) {
            this.target = target;
            this.gravity = gravity;
            this.horizontalGravity = horizontalGravity;
            titleView.setText(title);
            titleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
            textView.setText(text);
            requestLayout();
            invalidate();
        }

        /**
         * Places the hint next to the target once both are laid out, kept inside the layer.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int[] own = new int[2];
            int[] pos = new int[2];
            getLocationInWindow(own);
            target.getLocationInWindow(pos);
            targetRect.set(pos[0] - own[0], pos[1] - own[1], pos[0] - own[0] + target.getWidth(), pos[1] - own[1] + target.getHeight());

            int w = bubble.getMeasuredWidth();
            int h = bubble.getMeasuredHeight();
            int x;
            if (horizontalGravity == Gravity.LEFT) {
                x = targetRect.left;
            } else if (horizontalGravity == Gravity.RIGHT) {
                x = targetRect.right - w;
            } else {
                x = targetRect.centerX() - w / 2;
            }
            int y = gravity == Gravity.BOTTOM ? targetRect.bottom : targetRect.top - h;
            x = Math.max(0, Math.min(x, getWidth() - w));
            y = Math.max(0, Math.min(y, getHeight() - h));
            bubble.layout(x, y, x + w, y + h);
        }

        /**
         * Dims everything but the target, then draws the hint on top.
         */
        @Override
        protected void dispatchDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), targetRect.top, dimPaint);
            canvas.drawRect(0, targetRect.bottom, getWidth(), getHeight(), dimPaint);
            canvas.drawRect(0, targetRect.top, targetRect.left, targetRect.bottom, dimPaint);
            canvas.drawRect(targetRect.right, targetRect.top, getWidth(), targetRect.bottom, dimPaint);
            super.dispatchDraw(canvas);
        }

        // A touch on the target (or anywhere, while the target has no size) is left to the views
        // below; any other touch stops here
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return !targetRect.isEmpty() && !targetRect.contains((int) event.getX(), (int) event.getY());
        }
    }
}
