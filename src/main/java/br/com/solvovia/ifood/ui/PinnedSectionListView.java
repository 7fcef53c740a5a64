package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the row of the current section (a row whose view type the adapter marks as
 * pinned) drawn at the top while scrolling; the next section row pushes it up.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Adapter that tells which view types are section rows.
     */
    public static interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mTranslateY;

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    // The pinned row may show old data after a change, so it is rebuilt on the next scroll.
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinnedView();
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(mOnScrollListener);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(mDataSetObserver);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        clearPinnedView();
        super.setAdapter(adapter);
    }

    private void clearPinnedView() {
        mPinnedView = null;
        mPinnedPosition = -1;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || visibleItemCount == 0 || firstVisibleItem >= adapter.getCount()) {
            clearPinnedView();
            return;
        }

        // Section of the first visible row: the nearest section row at or above it
        int section = firstVisibleItem;
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        if (section < 0) {
            clearPinnedView();
            invalidate();
            return;
        }

        if (section != mPinnedPosition) {
            View view = adapter.getView(section, mPinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mPinnedView = view;
            mPinnedPosition = section;
        }

        // The next visible section row pushes the pinned one up
        mTranslateY = 0;
        for (int i = 1; i < visibleItemCount && firstVisibleItem + i < adapter.getCount(); i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                View next = getChildAt(i);
                if (next != null) {
                    int bottom = getPaddingTop() + mPinnedView.getHeight();
                    if (next.getTop() < bottom) {
                        mTranslateY = next.getTop() - bottom;
                    }
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
            canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
