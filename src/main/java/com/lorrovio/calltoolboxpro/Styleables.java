package com.lorrovio.calltoolboxpro;

/**
 * Attribute arrays the preference widgets read, declared in res/values/attrs.xml. Indices follow
 * the declaration order there.
 */
public final class Styleables {
    /** 0 extraIcon, 1 mainLayout. */
    public static final int[] PreferenceExtras = R.styleable.PreferenceExtras;
    /** 0 dialogDisabled, 1 initMaxLength. */
    public static final int[] EditPref = R.styleable.EditPref;
    /** 0 entrySummary, 1 label, 2 liveSummary, 3 subtitles, 4 toggleAllValue, 5 valueSeparator. */
    public static final int[] ListPref = R.styleable.ListPref;
}
