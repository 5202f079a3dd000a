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
public final class a {

    // Default hyphenation frequency: normal on API 23+, none below.
    public static final int n =
            VERSION.SDK_INT >= VERSION_CODES.M ? StaticLayout.HYPHENATION_FREQUENCY_NORMAL : StaticLayout.HYPHENATION_FREQUENCY_NONE;

    // Alignment of the layout.
    public Alignment f;
    // Ellipsizing mode.
    @Nullable
    public TextUtils.TruncateAt m;
    // End index of the text range.
    public int e;
    // Whether to include font padding.
    public boolean k;
    // Hyphenation frequency.
    public int j;
    // Line spacing added.
    public float h;
    // Line spacing multiplier.
    public float i;
    // Maximum number of lines.
    public int g;
    public final TextPaint b;
    // Whether the text is laid out right to left.
    public boolean l;
    // Start index of the text range.
    public int d;
    public CharSequence a;
    // Layout width.
    public final int c;

    /** Text direction heuristic passed to the reflected constructor below API 23. */
    @Nullable
    public static Object q;
    /** Hidden {@link StaticLayout} constructor used below API 23. */
    @Nullable
    public static Constructor<StaticLayout> p;
    /** Whether the reflection has already been set up. */
    public static boolean o = false;

    public a(
            @NonNull CharSequence text, @NonNull TextPaint paint, @IntRange(from = 0) int width) {
        this.a = text;
        this.b = paint;
        this.c = width;
        this.d = 0;
        this.e = text.length();
        this.f = Alignment.ALIGN_NORMAL;
        this.g = Integer.MAX_VALUE;
        this.h = 0.0f;
        this.i = 1.0f;
        this.j = n;
        this.k = true;
        this.m = null;
    }

    /**
     * Obtains the {@link a} instance used to create the {@link
     * StaticLayout}.
     */
    @NonNull
    public static a c(
            @NonNull CharSequence text, @NonNull TextPaint paint, @IntRange(from = 0) int width) {
        return new a(text, paint, width);
    }

    /**
     * Sets the alignment of the layout. The default is {@link android.text.Layout.Alignment#ALIGN_NORMAL}.
     *
     * @param alignment Alignment for the resulting {@link StaticLayout}
     * @return this builder, useful to chain methods
     */
    @NonNull
    public a d(@NonNull Alignment alignment) {
        this.f = alignment;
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
    public a i(float spacingAdd, float spacingMult) {
        this.h = spacingAdd;
        this.i = spacingMult;
        return this;
    }

    /**
     * Sets ellipsizing on the layout.
     *
     * @param ellipsize The type of ellipsis behavior
     * @return this builder, useful to chain methods
     */
    @NonNull
    public a e(@Nullable TextUtils.TruncateAt ellipsize) {
        this.m = ellipsize;
        return this;
    }

    /**
     * Sets the hyphenation frequency of the layout.
     *
     * @param hyphenationFrequency the hyphenation frequency for the resulting {@link StaticLayout}
     * @return this builder, useful to chain methods
     */
    @NonNull
    public a f(int hyphenationFrequency) {
        this.j = hyphenationFrequency;
        return this;
    }

    /**
     * Sets whether to include extra space beyond font ascent and descent.
     *
     * @param includePadding whether to include padding
     * @return this builder, useful to chain methods
     */
    @NonNull
    public a g(boolean includePadding) {
        this.k = includePadding;
        return this;
    }

    /**
     * Sets whether this layout is right to left.
     */
    public a h(boolean rtl) {
        this.l = rtl;
        return this;
    }

    /**
     * Sets the maximum number of lines.
     */
    @NonNull
    public a j(@IntRange(from = 0) int maxLines) {
        this.g = maxLines;
        return this;
    }

    /**
     * Builds the {@link StaticLayout}.
     */
    public StaticLayout a() throws a_2 {
        if (a == null) {
            a = "";
        }

        int textWidth = Math.max(0, c);
        CharSequence modifiedText = a;
        if (g == 1) {
            modifiedText =
                    TextUtils.ellipsize(modifiedText, b, textWidth, m);
        }

        e = Math.min(modifiedText.length(), e);

        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            if (l && g == 1) {
                f = Alignment.ALIGN_OPPOSITE;
            }

            StaticLayout.Builder builder = StaticLayout.Builder.obtain(
                    modifiedText, d, e, b, textWidth);
            builder.setAlignment(f);
            builder.setIncludePad(k);
            builder.setTextDirection(l
                    ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
            if (m != null) {
                builder.setEllipsize(m);
            }
            builder.setMaxLines(g);
            if (h != 0.0f || i != 1.0f) {
                builder.setLineSpacing(h, i);
            }
            if (g > 1) {
                builder.setHyphenationFrequency(j);
            }

            return builder.build();
        } else { // below API 23 the hidden constructor is called via reflection
            b();
            try {
                return Preconditions.checkNotNull(p).newInstance(modifiedText,
                        d,
                        e,
                        b,
                        textWidth,
                        f,
                        Preconditions.checkNotNull(q),
                        1f,
                        0f,
                        k,
                        null,
                        textWidth,
                        g);
            } catch (Exception e) {
                throw new a_2(e);
            }
        }
    }

    public final void b() throws a_2 {
        // Looks up the hidden constructor only once.
        if (o) {
            return;
        }

        try {
            boolean dynamicLayout = l && VERSION.SDK_INT >= VERSION_CODES.M;
            q = (dynamicLayout) ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
            Class<StaticLayout> layoutClass = StaticLayout.class;
            p =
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
            p.setAccessible(true);
            o = true;
        } catch (Exception e) {
            throw new a_2(e);
        }
    }

    /**
     * Thrown when the {@link StaticLayout} cannot be created through reflection.
     */
    public static class a_2 extends Exception {

        public a_2(Throwable cause) {
            super("Error thrown initializing StaticLayout " + cause.getMessage(), cause);
        }
    }
}
