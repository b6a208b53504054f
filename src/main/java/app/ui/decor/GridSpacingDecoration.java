/*
 * RecyclerView item decoration that spreads a fixed spacing between the items of a grid or linear
 * list without padding the outer edges. For a grid it splits each gap between the two neighbouring
 * items, so every column and every row gets the same total inset. For a linear list each inner gap
 * gets half the spacing from each side. Insets are mirrored for right-to-left layouts.
 */
package app.ui.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An item decoration to add custom spacing between vertical/horizontal (based on RecyclerView
 * orientation) items of a grid/linear layout.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  public final int horizontalSpacing;
  public final int verticalSpacing;

  public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
    this.horizontalSpacing = horizontalSpacing;
    this.verticalSpacing = verticalSpacing;
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    // Starts from the default insets, which the base class sets to zero.
    super.getItemOffsets(outRect, view, parent, state);
    int itemPosition = parent.getChildAdapterPosition(view);
    int itemCount = state.getItemCount();
    boolean isRtl = (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    RecyclerView.LayoutManager manager = parent.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) manager;
      int spanCount = layoutManager.getSpanCount();

      int groupSize = 0;

      // Total span size, each item taking one span
      for (int i = 0; i < itemCount; i++) {
        groupSize++;
      }
      // Span groups rounded up: 7 items over 3 spans give 3.
      int grid_item_count = groupSize % spanCount > 0 ? groupSize / spanCount + 1 : groupSize / spanCount;

      int firstIndex;
      int groupIndex;
      int itemsOnEachRow;
      final boolean isLinear = 1 == layoutManager.getSpanCount();
      // 1 is RecyclerView.VERTICAL. For horizontal grids, rows and columns are swapped as in
      // GridEdgeSpacingDecoration, and spanCount becomes the group count.
      if (layoutManager.getOrientation() == 1) {
        itemsOnEachRow = grid_item_count;
        firstIndex = itemPosition % spanCount;
        groupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount);
      } else {
        itemsOnEachRow = spanCount;
        firstIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(itemPosition, spanCount);
        groupIndex = itemPosition % spanCount;
        spanCount = grid_item_count;
      }
      // Each column gets left = s·i/n and right = s − s·(i+1)/n. With s = 30 and n = 3, column 0
      // gets 0 and 20, column 1 gets 10 and 10, and column 2 gets 20 and 0. Each inner gap is then
      // 30, and every item gives up 20 in total.
      int left = (int) (horizontalSpacing * firstIndex * 1.0f / spanCount);
      int right =
          (int) (horizontalSpacing - (firstIndex + 1) * horizontalSpacing * 1.0f / spanCount);
      // The same split applied to rows, with itemsOnEachRow as the row count.
      int top = (int) (verticalSpacing * groupIndex * 1.0f / itemsOnEachRow);
      int bottom =
          (int) (verticalSpacing - (groupIndex + 1) * verticalSpacing * 1.0f / itemsOnEachRow);

      if (isLinear) {
        if (layoutManager.getOrientation() == 1) {
          outRect.top = top;
          outRect.bottom = bottom;
          outRect.left = 0;
          outRect.right = 0;
        } else {
          outRect.top = 0;
          outRect.left = left;
          outRect.right = right;
          outRect.bottom = 0;
        }
        return;
      }

      // Mirroring swaps the two sides so that column 0's zero inset stays on the outer edge.
      if (isRtl) {
        outRect.right = left;
        outRect.left = right;
      } else {
        outRect.left = left;
        outRect.right = right;
      }

      outRect.top = top;
      outRect.bottom = bottom;
      return;
    } else if (manager instanceof LinearLayoutManager) {
      LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
      if (layoutManager.getOrientation() == 1) {
        // Vertical linear layout
        if (itemPosition == 0) {
          // The first and last items get half the spacing only on their inner side, so
          // neighbouring halves add up to the full spacing. With a single item, only the
          // first-item branch runs.
          outRect.bottom = verticalSpacing / 2;
        } else if (itemPosition == itemCount - 1) {
          outRect.top = verticalSpacing / 2;
        } else {
          outRect.top = outRect.bottom = verticalSpacing / 2;
        }
      } else {
        // Horizontal linear layout
        if (itemPosition == 0) {
          if (isRtl) {
            outRect.left = horizontalSpacing / 2;
          } else {
            outRect.right = horizontalSpacing / 2;
          }
        } else if (itemPosition == itemCount - 1) {
          if (isRtl) {
            outRect.right = horizontalSpacing / 2;
          } else {
            outRect.left = horizontalSpacing / 2;
          }
        } else {
          outRect.left = outRect.right = horizontalSpacing / 2;
        }
      }
    }
  }
}
