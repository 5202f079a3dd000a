package com.google.android.material.internal;

import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.util.Preconditions;

import java.lang.reflect.Constructor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class StaticLayoutBuilderCompat {

    // Default hyphenation frequency: normal on API 23+, none below.
    public static final int DEFAULT_HYPHENATION_FREQUENCY =
            VERSION.SDK_INT >= VERSION_CODES.M ? StaticLayout.HYPHENATION_FREQUENCY_NORMAL : StaticLayout.HYPHENATION_FREQUENCY_NONE;

    // Alignment of the layout.
    public Alignment alignment;
    // Ellipsizing mode.
    @Nullable
    public TextUtils.TruncateAt ellipsize;
    // End index of the text range.
    public int end;
    // Whether to include font padding.
    public boolean includePad;
    // Hyphenation frequency.
    public int hyphenationFrequency;
    // Line spacing added.
    public float lineSpacingAdd;
    // Line spacing multiplier.
    public float lineSpacingMultiplier;
    // Maximum number of lines.
    public int maxLines;
    public final TextPaint paint;
    // Whether the text is laid out right to left.
    public boolean isRtl;
    // Start index of the text range.
    public int start;
    public CharSequence source;
    // Layout width.
    public final int width;

    /** Text direction heuristic passed to the reflected constructor below API 23. */
    @Nullable
    public static Object textDirection;
    /** Hidden {@link StaticLayout} constructor used below API 23. */
    @Nullable
    public static Constructor<StaticLayout> constructor;
    /** Whether the reflection has already been set up. */
    public static boolean initialized = false;

    public StaticLayoutBuilderCompat(
            @NonNull CharSequence text, @NonNull TextPaint paint, @IntRange(from = 0) int width) {
        this.source = text;
        this.paint = paint;
        this.width = width;
        this.start = 0;
        this.end = text.length();
        this.alignment = Alignment.ALIGN_NORMAL;
        this.maxLines = Integer.MAX_VALUE;
        this.lineSpacingAdd = 0.0f;
        this.lineSpacingMultiplier = 1.0f;
        this.hyphenationFrequency = DEFAULT_HYPHENATION_FREQUENCY;
        this.includePad = true;
        this.ellipsize = null;
    }

    /**
     * Obtains the {@link StaticLayoutBuilderCompat} instance used to create the {@link
     * StaticLayout}.
     */
    @NonNull
    public static StaticLayoutBuilderCompat obtain(
            @NonNull CharSequence text, @NonNull TextPaint paint, @IntRange(from = 0) int width) {
        return new StaticLayoutBuilderCompat(text, paint, width);
    }

    /**
     * Sets the alignment of the layout. The default is {@link android.text.Layout.Alignment#ALIGN_NORMAL}.
     *
     * @param alignment Alignment for the resulting {@link StaticLayout}
     * @return this builder, useful to chain methods
     */
    @NonNull
    public StaticLayoutBuilderCompat setAlignment(@NonNull Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * Sets the line spacing.
     *
     * @param spacingAdd the amount of line spacing added
     * @param spacingMult the line spacing multiplier
     * @return this builder, useful to chain methods
     */
    @NonNull
    public StaticLayoutBuilderCompat setLineSpacing(float spacingAdd, float spacingMult) {
        this.lineSpacingAdd = spacingAdd;
        this.lineSpacingMultiplier = spacingMult;
        return this;
    }

    /**
     * Sets ellipsizing on the layout.
     *
     * @param ellipsize The type of ellipsis behavior
     * @return this builder, useful to chain methods
     */
    @NonNull
    public StaticLayoutBuilderCompat setEllipsize(@Nullable TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        return this;
    }

    /**
     * Sets the hyphenation frequency of the layout.
     *
     * @param hyphenationFrequency the hyphenation frequency for the resulting {@link StaticLayout}
     * @return this builder, useful to chain methods
     */
    @NonNull
    public StaticLayoutBuilderCompat setHyphenationFrequency(int hyphenationFrequency) {
        this.hyphenationFrequency = hyphenationFrequency;
        return this;
    }

    /**
     * Sets whether to include extra space beyond font ascent and descent.
     *
     * @param includePadding whether to include padding
     * @return this builder, useful to chain methods
     */
    @NonNull
    public StaticLayoutBuilderCompat setIncludePad(boolean includePadding) {
        this.includePad = includePadding;
        return this;
    }

    /**
     * Sets whether this layout is right to left.
     */
    public StaticLayoutBuilderCompat setIsRtl(boolean rtl) {
        this.isRtl = rtl;
        return this;
    }

    /**
     * Sets the maximum number of lines.
     */
    @NonNull
    public StaticLayoutBuilderCompat setMaxLines(@IntRange(from = 0) int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    /**
     * Builds the {@link StaticLayout}.
     */
    public StaticLayout build() throws StaticLayoutBuilderCompatException {
        if (source == null) {
            source = "";
        }

        int textWidth = Math.max(0, width);
        CharSequence modifiedText = source;
        if (maxLines == 1) {
            modifiedText =
                    TextUtils.ellipsize(modifiedText, paint, textWidth, ellipsize);
        }

        end = Math.min(modifiedText.length(), end);

        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            if (isRtl && maxLines == 1) {
                alignment = Alignment.ALIGN_OPPOSITE;
            }

            StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                    modifiedText, start, end, paint, textWidth);
            builder.setAlignment(alignment);
            builder.setIncludePad(includePad);
            builder.setTextDirection(isRtl
                    ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
            if (ellipsize != null) {
                builder.setEllipsize(ellipsize);
            }
            builder.setMaxLines(maxLines);
            if (lineSpacingAdd != 0.0f || lineSpacingMultiplier != 1.0f) {
                builder.setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);
            }
            if (maxLines > 1) {
                builder.setHyphenationFrequency(hyphenationFrequency);
            }

            return builder.build();
        } else { // below API 23 the hidden constructor is called via reflection
            createConstructorWithReflection();
            try {
                return Preconditions.checkNotNull(constructor).newInstance(modifiedText,
                        start,
                        end,
                        paint,
                        textWidth,
                        alignment,
                        Preconditions.checkNotNull(textDirection),
                        1f,
                        0f,
                        includePad,
                        null,
                        textWidth,
                        maxLines);
            } catch (Exception e) {
                throw new StaticLayoutBuilderCompatException(e);
            }
        }
    }

    public final void createConstructorWithReflection() throws StaticLayoutBuilderCompatException {
        // Looks up the hidden constructor only once.
        if (initialized) {
            return;
        }

        try {
            boolean dynamicLayout = isRtl && VERSION.SDK_INT >= VERSION_CODES.M;
            textDirection = (dynamicLayout) ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            Class<StaticLayout> layoutClass = StaticLayout.class;
            constructor =
                    layoutClass.getDeclaredConstructor(CharSequence.class,
                            int.class,
                            int.class,
                            TextPaint.class,
                            int.class,
                            Alignment.class,
                            TextDirectionHeuristic.class,
                            float.class,
                            float.class,
                            boolean.class,
                            TextUtils.TruncateAt.class,
                            int.class,
                            int.class);
            constructor.setAccessible(true);
            initialized = true;
        } catch (Exception e) {
            throw new StaticLayoutBuilderCompatException(e);
        }
    }

    /**
     * Thrown when the {@link StaticLayout} cannot be created through reflection.
     */
    public static class StaticLayoutBuilderCompatException extends Exception {

        public StaticLayoutBuilderCompatException(Throwable cause) {
            super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
        }
    }
}
