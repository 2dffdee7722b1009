// Stand-in for Flipboard bottomsheet's BottomSheetLayout: shows one sheet view at the bottom over a
// dimmed shade; tapping the shade dismisses it.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    private View shade;
    private View sheet;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View sheetView) {
        // The sheet is added and removed at once in this stub, with none of the library's slide
        // animation.
        dismissSheet();
        shade = new View(getContext());
        shade.setBackgroundColor(0x80000000);
        shade.setOnClickListener(v -> dismissSheet());
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sheet = sheetView;
        addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return sheet != null;
    }

    public void dismissSheet() {
        if (sheet != null) {
            removeView(shade);
            removeView(sheet);
            shade = null;
            sheet = null;
        }
    }
}
