// Stand-in for JumpingBeans (net.frakbot.jumpingbeans), which no registry serves: appends "..." whose dots bounce in turn.
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public final class JumpingBeans {
    private static final int LOOP_MS = 1300;
    /** 相邻两个点起跳的相位差（占一个周期的比例） */
    private static final float DOT_PHASE = 0.15f;

    private final TextView textView;
    private final JumpingSpan[] spans;
    private ValueAnimator animator;

    private JumpingBeans(TextView textView, boolean appendDots) {
        this.textView = textView;
        if (!appendDots) {
            spans = new JumpingSpan[0];
            return;
        }
        CharSequence text = textView.getText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // 文字已以省略号结尾时换成会跳的点，不重复
        String plain = builder.toString();
        if (plain.endsWith("...")) {
            builder.delete(builder.length() - 3, builder.length());
        } else if (plain.endsWith("\u2026")) {
            builder.delete(builder.length() - 1, builder.length());
        }
        int start = builder.length();
        builder.append("...");
        spans = new JumpingSpan[3];
        for (int i = 0; i < spans.length; i++) {
            spans[i] = new JumpingSpan();
            builder.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(LOOP_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                int height = (int) (JumpingBeans.this.textView.getTextSize() / 4);
                for (int i = 0; i < spans.length; i++) {
                    float phase = fraction - i * DOT_PHASE;
                    spans[i].shift = phase > 0 && phase < 0.5f ? -(int) (height * Math.sin(phase * 2 * Math.PI)) : 0;
                }
                JumpingBeans.this.textView.invalidate();
            }
        });
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopJumping();
            }
        });
        animator.start();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** 停止跳动，点留在原位 */
    public void stopJumping() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        for (JumpingSpan span : spans) {
            span.shift = 0;
        }
        textView.invalidate();
    }

    /**
     * Only appendJumpingDots is offered here, with the loop fixed at 1300 ms; the library's
     * Builder also has makeTextJump, to animate any range of the text, and setLoopDuration.
     */
    public static class Builder {
        private final TextView textView;
        private boolean appendDots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            appendDots = true;
            return this;
        }

        public JumpingBeans build() {
            return new JumpingBeans(textView, appendDots);
        }
    }

    private static class JumpingSpan extends MetricAffectingSpan {
        int shift;

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += shift;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += shift;
        }
    }
}
