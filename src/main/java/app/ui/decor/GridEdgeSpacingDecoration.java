/*
 * RecyclerView item decoration that puts fixed insets only on the outer edges of a grid or linear
 * list and leaves the inner gaps untouched. For a GridLayoutManager it works out each item's
 * column and row from its position and span group, swapping the two roles in horizontal
 * orientation. It then gives the left, top, right and bottom insets to items on the matching edge,
 * mirrored for right-to-left layouts. A plain LinearLayoutManager only pads its first and last
 * items.
 */
package app.ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An item decoration to add custom spacing between vertical/horizontal (based on RecyclerView
 * orientation) edges of a grid/linear layout.
 */
public final class GridEdgeSpacingDecoration extends RecyclerView.ItemDecoration {

  public final int right;
  public final int bottom;
  public final int top;
  public final int left;

  public GridEdgeSpacingDecoration(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int itemPosition = parent.getChildAdapterPosition(view);
    RecyclerView.LayoutManager manager = parent.getLayoutManager();
    int itemCount = state.getItemCount();
    if (manager instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) manager;
      int spanCount = layoutManager.getSpanCount();

      int groupSize = 0;

      // Total span size, each item taking one span
      for (int i = 0; i < itemCount; i++) {
        groupSize++;
      }
      // The loop above only counts items, so groupSize equals itemCount. This is the number of
      // span groups rounded up: 7 items over 3 spans give 7/3 + 1 = 3.
      int grid_item_count = groupSize % spanCount > 0 ? groupSize / spanCount + 1 : groupSize / spanCount;

      int firstIndex;
      int groupIndex;
      final boolean isLinear = 1 == layoutManager.getSpanCount();
      int itemsOnEachRow;
      // Vertical: firstIndex is the column and groupIndex the row, and itemsOnEachRow holds the
      // row count. Example with 7 items and 3 spans: item 5 is column 2, row 1 of 3, so it is in
      // the last column but not the last row.
      if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
        itemsOnEachRow = grid_item_count;
        firstIndex = itemPosition % spanCount;
        groupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount);
      } else {
        // Horizontal swaps the roles. groupIndex runs across the spans, firstIndex runs across the
        // span groups, and spanCount is replaced by the group count so that the column tests below
        // use it.
        itemsOnEachRow = spanCount;
        firstIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount);
        groupIndex = itemPosition % spanCount;
        spanCount = grid_item_count;
      }
      final boolean isFirstRow = 0 == groupIndex;
      final boolean isLastRow = itemsOnEachRow - 1 == groupIndex;
      final boolean isFirstColumn = 0 == firstIndex;
      final boolean isLastColumn = spanCount - 1 == firstIndex;

      final boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

      // A single span is treated as a list. set() replaces all four insets, so only the two outer
      // ends of the list get padding.
      if (isLinear) {
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
          outRect.set(0,
                  isFirstRow ? top : 0,
                  0,
                  isLastRow ? bottom : 0);
        } else {
          // In right-to-left layouts the first column sits on the right, so it takes the right
          // inset and the last column takes the left one.
          if (isRtl) {
            outRect.set(isFirstColumn ? right : 0,
                    0,
                    isLastColumn ? left : 0,
                    0);
          } else {
            outRect.set(isFirstColumn ? left : 0,
                    0,
                    isLastColumn ? right : 0,
                    0);
          }
        }
        return;
      }

      // Only sides on an outer edge are assigned; the other sides keep what outRect already held.
      if (groupIndex == 0) {
        outRect.top = top;
      }
      if (groupIndex == itemsOnEachRow - 1) {
        outRect.bottom = bottom;
      }
      if (firstIndex == 0) {
       if (isRtl) {
          outRect.right = right;
        } else {
          outRect.left = left;
        }
      }
      if (firstIndex == spanCount - 1) {
         if (isRtl) {
          outRect.left = left;
        } else {
          outRect.right = right;
        }
      }
    } else if (manager instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
      if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
        // Vertical linear layout
        if (itemPosition == 0) {
          outRect.top = top;
        }

        // The last item is found from the layout manager's item count, not from state.
        if (itemPosition == layoutManager.getItemCount() - 1) {
          outRect.bottom = bottom;
        }
      } else {
        // Horizontal linear layout
        final boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (itemPosition == 0) {
          if (isRtl) {
            outRect.right = right;
          } else {
            outRect.left = left;
          }
        }

        if (itemPosition == layoutManager.getItemCount() - 1) {
          if (isRtl) {
            outRect.left = left;
          } else {
            outRect.right = right;
          }
        }
      }
    }
  }
}
