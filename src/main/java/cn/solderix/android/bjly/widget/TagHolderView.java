/*
 * Shows a set of entries as tappable tag images inside a TextView. buildSpans writes each entry
 * into editable text, covered by a TagDrawableSpan and followed by a space. buildSpanPosInfo then
 * records each span and its start and end offsets in three parallel collections. On a tap,
 * onTouchEvent maps the touch point to a character offset and binary-searches the start offsets to
 * find the tag. It swaps that tag's span for one with the opposite state and background, and adds
 * or removes its text in mSelectedEntries, which getSelectedTags joins.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class TagHolderView extends TextView {
    private static final String TAG = "TagHolderView";
    private final float[] outerR = new float[]{12, 12, 12, 12, 12, 12, 12, 12};
    /**
     * Appended after every tag, so adjacent tags are split by one space that carries no span.
     */
    private final String mSeperator = " ";
    private Context mContext;
    private CharSequence[] mEntries;
    private int[] mColors;
    private int mColorNormal;

    private int mColorSelect;
    /**
     * getRandomDrawable picks colors only from indexes 0..7 of mColors.
     */
    private final int COLOR_LEN = 8;
    /**
     * Texts of the tags currently selected, in the order they were selected.
     */
    private ArrayList<String> mSelectedEntries = new ArrayList<String>();
    /**
     * mSpans, mSpanStartPos and mSpanEndPos are parallel, so index i of each describes the same
     * tag.
     */
    private ArrayList<TagDrawableSpan> mSpans = new ArrayList<TagDrawableSpan>();
    private int[] mSpanStartPos;
    private int[] mSpanEndPos;

    private int mSpanBackgroundId;

    private int mSpanSelectedBackgroundId;

    private boolean mIsBackgroundRandom;
    private long mTouchTime = -1;
    /**
     * Y of the last ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private float mTouchY;

    public TagHolderView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Only this constructor, and the two-argument one that calls it, reads the colors and
     * attributes and builds the spans. Styled attributes are read by index in the order declared
     * for TagHolderView. A background id of zero selects the rounded-rectangle fallback. The
     * TypedArray is recycled before buildSpans uses the fields.
     */
    public TagHolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;
        mColors = context.getResources().getIntArray(R.array.tag_colors);
        mColorNormal = context.getResources().getColor(R.color.tag_color);
        mColorSelect = context.getResources().getColor(R.color.tag_color_selected);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagHolderView);
        mEntries = a.getTextArray(0);
        mSpanBackgroundId = a.getInt(1, 0);

        mSpanSelectedBackgroundId = a.getInt(2, 0);
        mIsBackgroundRandom = a.getBoolean(3, false);
        a.recycle();
        buildSpans();
    }

    public TagHolderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces all tags and rebuilds the text and the position arrays. mSelectedEntries is kept as
     * it is.
     */
    public void setEntries(CharSequence[] entries) {
        this.mEntries = entries;
        buildSpans();
    }

    /**
     * Tags are toggled only on ACTION_UP, and every path still passes the event on to TextView's
     * own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            mTouchY = y;
        } else if (action == MotionEvent.ACTION_UP) {
            float nowY = event.getY();
            // A vertical move of more than 20 pixels since ACTION_DOWN counts as a scroll, so no
            // tag is toggled.
            if (Math.abs(mTouchY - nowY) > 20) {
                return super.onTouchEvent(event);
            }

            long curTime = System.currentTimeMillis();
            if (curTime - mTouchTime < 50) {
                mTouchTime = curTime;
                return super.onTouchEvent(event);
            }

            int offset = pointToPosition(x, y);
            int index = binarySearch(mSpanStartPos, 0, mSpanStartPos.length, offset);
            // A negative result encodes the insertion point. The tag that starts just before the
            // offset is chosen only if the offset does not pass that tag's end. With starts {0, 5,
            // 9}, ends {4, 8, 12} and offset 6, the search returns ~2, so index becomes 1, and
            // since 6 ≤ 8 the second tag is chosen.
            if (index < 0) {
                index = ~index;
                // no span starts at or before the touched offset
                if (index == 0 || offset > mSpanEndPos[index - 1]) {
                    return super.onTouchEvent(event);
                } else {
                    index = index - 1;
                }
            }

            int start = mSpanStartPos[index];
            int end = mSpanEndPos[index];
            TagDrawableSpan span = mSpans.get(index);
            // The offsets come from the arrays filled at build time. They stay valid because each
            // replacement below keeps the same text and length.
            Editable editable = getEditableText();
            CharSequence strSub = editable.subSequence(start, end);

            if (span != null) {
                TagDrawableSpan newDrawableSpan;
                // TagDrawableSpan has no setter for its state or background, so the tag's span is
                // swapped for a new one with the opposite state and matching background.
                if (span.getState() == 0) {
                    newDrawableSpan = new TagDrawableSpan(mContext, strSub.toString(), getBackgroundDrawable(1), 1);
                    mSelectedEntries.add(strSub.toString());
                } else {
                    newDrawableSpan = new TagDrawableSpan(mContext, strSub.toString(), getBackgroundDrawable(0), 0);
                    // Removes the first matching text, so tags with equal text are not told apart.
                    mSelectedEntries.remove(strSub.toString());
                }

                // Replacing at the same index keeps mSpans aligned with the offset arrays.
                mSpans.remove(index);
                mSpans.add(index, newDrawableSpan);
                SpannableString newSpan = new SpannableString(strSub.toString());
                newSpan.setSpan(newDrawableSpan, 0, strSub.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The new text has the same length, so later tags keep their offsets. The old span
                // is then removed explicitly so that only the new one covers the range.
                editable.replace(start, end, newSpan);
                editable.removeSpan(span);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Arrays.toString gives "[a, b]", and stripping the brackets leaves "a, b". With no selection
     * the result is an empty string.
     */
    public String getSelectedTags() {
        return Arrays.toString(mSelectedEntries.toArray()).replace("[", "").replace("]", "").trim();
    }

    /**
     * In random mode the state is ignored, so a selected tag differs only by its newly drawn
     * random color.
     */
    private Drawable getBackgroundDrawable(int state) {
        if (mIsBackgroundRandom) {
            return getRandomDrawable();
        } else {
            if (state == TagDrawableSpan.STATE_DEFAULT)
                return mSpanBackgroundId != 0 ? mContext.getResources().getDrawable(mSpanBackgroundId) : getRoundRectDrawable(mColorNormal);
            else
                return mSpanSelectedBackgroundId != 0 ? mContext.getResources().getDrawable(mSpanSelectedBackgroundId) : getRoundRectDrawable(mColorSelect);
        }
    }

    private Drawable getRandomDrawable() {
        // nextInt may be negative, and Java's % keeps the sign, so -13 % 8 is -5 and abs turns it
        // into 5. Indexes therefore range over 0..7, and mColors must hold at least eight colors.
        int colorIndex = new Random().nextInt() % COLOR_LEN;
        colorIndex = Math.abs(colorIndex);
        int color = mColors[colorIndex];
        return getRoundRectDrawable(color);
    }

    private Drawable getRoundRectDrawable(int color) {
        // mutate gives this drawable its own state, so setColor does not recolor other drawables
        // loaded from the same resource. The resource must be a shape, since it is cast to
        // GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.rectangle_background).mutate();
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * Each entry becomes one span covering exactly its text, followed by an unspanned separator.
     * mEntries must not be null.
     */
    private void buildSpans() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int length = mEntries.length;

        for (int i = 0; i < length; i++) {
            SpannableString sbStr = new SpannableString(mEntries[i]);
            int len = sbStr.length();
            sbStr.setSpan(new TagDrawableSpan(mContext, sbStr, getBackgroundDrawable(0), TagDrawableSpan.STATE_DEFAULT), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append(sbStr);
            sb.append(mSeperator);
        }

        // EDITABLE makes the TextView hold an Editable, which buildSpanPosInfo and onTouchEvent
        // cast to and edit in place. Position info is read from the text the view now holds, so it
        // must be built after setText.
        this.setText(sb, TextView.BufferType.EDITABLE);
        buildSpanPosInfo();
    }

    /**
     * The binary search in onTouchEvent needs the start offsets in ascending order, so this relies
     * on getSpans returning spans in text order.
     */
    private void buildSpanPosInfo() {
        mSpans.clear();
        mSpanStartPos = null;
        mSpanEndPos = null;

        Editable editable = (Editable) getText();
        TagDrawableSpan[] spans = editable.getSpans(0, editable.length(),
                TagDrawableSpan.class);
        int len = spans.length;
        mSpanStartPos = new int[len];
        mSpanEndPos = new int[len];
        for (int i = 0; i < len; i++) {
            TagDrawableSpan span = spans[i];
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            mSpanStartPos[i] = start;
            mSpanEndPos[i] = end;
            mSpans.add(span);
        }
    }

    /**
     * Converts view coordinates to a character offset: padding is removed and scroll is added to
     * reach layout coordinates, then the line under y and the offset nearest x on that line are
     * looked up. Before layout it returns -1, which the search maps to ~0, so the touch is
     * ignored.
     */
    private int pointToPosition(int x, int y) {
        x -= getCompoundPaddingLeft();
        y -= getExtendedPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        return offset;
    }

    /**
     * Searches array[start, start+len) for key, which must be sorted in ascending order. It
     * returns the index of key, or ~insertion point if key is absent, where the insertion point is
     * the first element greater than key. For {0, 5, 9}, key 5 returns 1 and key 10 returns ~3.
     */
    private int binarySearch(int[] array, int start, int len, int key) {
        int high = start + len;
        int low = start - 1;

        while (high - low > 1) {
            int guess = (high + low) / 2;
            if (array[guess] < key) {
                low = guess;
            } else {
                high = guess;
            }
        }

        // An empty range, or a key above every element, ends with high at the end of the range and
        // is encoded as ~(start+len). For an empty array that is ~0.
        if (high == start + len) {
            high = ~(start + len);
        } else if (array[high] != key) {
            high = ~high;
        }
        return high;
    }

    /**
     * Returns the start of the word at or before cursor. It steps back over spaces, then back over
     * the word, then forward over any spaces up to cursor. In "ab cd" with cursor 5 it returns 3.
     */
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    /**
     * Skips spaces from cursor, then returns the index of the first space after the next word, or
     * the text length if there is none. In "  ab cd" from cursor 0 it returns 4.
     */
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        boolean tokenFlag = false;
        while (i < len) {
            char c = text.charAt(i);
            if (c == ' ') {
                if (tokenFlag) {
                    return i;
                } else {
                    i++;
                    continue;
                }
            } else if (i > 0 && !tokenFlag && c == ' ') {
                if (i > 0) {
                    return i - 1;
                }
                continue;
            } else {
                i++;
            }

            tokenFlag = true;
        }
        return len;
    }


    /**
     * Draws one tag as an image. The tag_view layout is inflated with the text and background and
     * then rendered to a bitmap. The state is fixed at construction.
     */
    public class TagDrawableSpan extends DynamicDrawableSpan {
        public static final int STATE_DEFAULT = 0;
        public static final int STATE_SELECTED = 1;
        private final Context mContext;
        private final TextView mTextView;
        private final LinearLayout mLayout;
        private final int mState;

        public TagDrawableSpan(Context context, CharSequence text, int drawableRes, int state) {
            this(context, text, context.getResources().getDrawable(drawableRes), state);
        }

        public TagDrawableSpan(Context context, CharSequence text, Drawable drawable, int state) {
            mContext = context;
            // Inflated without a parent, so the layout is measured and laid out by getDrawable
            // rather than by any view hierarchy.
            mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tag_view, null);

            mTextView = (TextView) mLayout.findViewById(R.id.text_id);
            mTextView.setText(text);
            mTextView.setBackgroundDrawable(drawable);

            // The drawing cache lets getDrawingCache return a bitmap of the laid-out tag.
            mLayout.setDrawingCacheEnabled(true);
            mState = state;
        }

        @Override
        public Drawable getDrawable() {
            // UNSPECIFIED lets the tag take its natural size, and the drawable's bounds then match
            // that bitmap.
            mLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mLayout.layout(0, 0, mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), mLayout.getDrawingCache());
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
            return bitmapDrawable;
        }

        public int getState() {
            return mState;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

            // Splits the line height reported for the span into three quarters above the baseline
            // and one quarter below. With bottom 0 and ascent -40, the span is 40, which gives an
            // ascent and top of -30 and a descent and bottom of 10.
            int size = super.getSize(paint, text, start, end, fm);

            if (fm != null) {
                int span = fm.bottom - fm.ascent;
                int upSpan = (span * 3) / 4;
                int bottomSpan = span / 4;
                fm.ascent = -upSpan;
                fm.top = -upSpan;
                fm.descent = bottomSpan;
                fm.bottom = bottomSpan;
            }
            return size;

        }
    }
}
