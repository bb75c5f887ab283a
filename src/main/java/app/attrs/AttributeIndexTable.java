package app.attrs;

/**
 * Attribute sets read by the seek bars. Each array is sorted, as obtainStyledAttributes needs.
 */
public class AttributeIndexTable {
    /** Index 0 the thumb, 1 its offset. */
    public static final int[] thumbAttrs = {android.R.attr.thumb, android.R.attr.thumbOffset};
    public static final int[] disabledAlphaAttrs = {android.R.attr.disabledAlpha};
    /** maxWidth, maxHeight, max, progress, progressDrawable, minWidth, minHeight. */
    public static final int[] progressAttrs = {android.R.attr.maxWidth, android.R.attr.maxHeight,
            android.R.attr.max, android.R.attr.progress, android.R.attr.progressDrawable,
            android.R.attr.minWidth, android.R.attr.minHeight};
}
