/*
 * Builds a bottom sheet inside a given parent view and wraps BottomSheetBehavior with show, hide,
 * expand and collapse calls. The constructor inflates the shell and the content and starts the
 * sheet hidden. After the first layout it can size the sheet below the action bar, then reports
 * heights to onLayoutReady. Subclasses fill in the hooks for layout, state and slide events and
 * must handle back presses.
 */
package mobi.ixlarel.library.core.control;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mobi.ixlarel.library.core.R;

public abstract class Sheet {

    protected Context _context;
    protected CoordinatorLayout _sheetContainer;
    protected ViewGroup _sheet;
    protected BottomSheetBehavior _sheetBehavior;
    protected ViewGroup _parentView;
    protected ViewGroup _content;
    protected FloatingActionButton _btnMain;
    /**
     * True when the last show had peek height 0, so a collapsed sheet is fully off screen and its
     * shadow is hidden.
     */
    protected boolean _isHiddenCollapseMode;

    View _sheetShadow;

    public Sheet(Context context, LayoutInflater inflater, View parentView) {

        this(context, inflater, parentView, R.layout.sheet_content);
    }

    public Sheet(Context context, LayoutInflater inflater, View parentView, int contentLayout) {

        this(context, inflater, parentView, contentLayout, false);
    }

    public Sheet(Context context, LayoutInflater inflater, View parentView, int contentLayout, boolean expandedHeightMatchActionBar) {

        _context = context;

        // The parent must be a ViewGroup, since the sheet is added to it as a child.
        _parentView = (ViewGroup) parentView;

        View sheetView = inflater.inflate(R.layout.sheet, _parentView, false);
        _parentView.addView(sheetView);

        _sheet = sheetView.findViewById(R.id.sheet);

        _sheetContainer = sheetView.findViewById(R.id.sheetContainer);

        // Registered before the content exists but runs after a layout pass, when _content is set;
        // it removes itself so it runs once.
        _sheetContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                _sheetContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (expandedHeightMatchActionBar) {

                    TypedValue typedValue = new TypedValue();

                    if (_context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {

                        int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, _context.getResources().getDisplayMetrics());

                        // Example: a 1920 px container and a 168 px action bar give a 1752 px
                        // sheet.
                        _sheet.getLayoutParams().height = _sheetContainer.getHeight() - actionBarHeight;

                    } else {

                        _sheet.getLayoutParams().height = _sheetContainer.getHeight();
                    }
                }

                onLayoutReady(_sheetContainer.getHeight(), _content.getHeight());
            }
        });

        _content = (ViewGroup) inflater.inflate(contentLayout, _parentView, false);
        _sheet.addView(_content);

        _btnMain = sheetView.findViewById(R.id.btnMain);
        _btnMain.setVisibility(View.GONE);

        _sheetShadow = sheetView.findViewById(R.id.shadow);

        // from requires _sheet to be a direct child of a CoordinatorLayout with a bottom sheet
        // behavior; bottomSheetCallback is a field initializer, so it is already set here.
        _sheetBehavior = BottomSheetBehavior.from(_sheet);
        _sheetBehavior.setBottomSheetCallback(bottomSheetCallback);

        // Starts hidden, which also hides the shadow and the main button until show is called.
        hide();
    }

    public void show(int height) {

        show(height, true, false);
    }

    public void show(int height, boolean showMainButton, boolean expand) {

        _sheetBehavior.setPeekHeight(height);

        // Example: show(0, false, false) collapses with zero peek, so the sheet is off screen and
        // the shadow stays gone; with expand true the shadow shows.
        _isHiddenCollapseMode = (height == 0);

        // Not hideable while shown, so dragging down stops at the collapsed state.
        _sheetBehavior.setHideable(false);
        _sheetBehavior.setState(expand ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);

        _sheetShadow.setVisibility(View.VISIBLE);

        if (_isHiddenCollapseMode && !expand)

            _sheetShadow.setVisibility(View.GONE);

        _btnMain.setVisibility(showMainButton ? View.VISIBLE : View.GONE);
    }

    public void expand() {

        _sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void collapse() {

        _sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void hide() {

        // Hideable must be set first, since the behavior refuses STATE_HIDDEN otherwise.
        _sheetBehavior.setHideable(true);
        _sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        _sheetShadow.setVisibility(View.GONE);

        _btnMain.setVisibility(View.GONE);
    }

    public boolean isHidden() {

        return _sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    public boolean isExpanded() {

        return _sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isCollapsed() {

        return _sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED;
    }

    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int i) {

            Sheet.this.onStateChanged(view, i);
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

            Sheet.this.onSlide(view, v);

            // The slide offset is 0 when collapsed and above 0 toward expanded, so with a zero
            // peek the shadow appears only while the sheet is pulled up; negative offsets toward
            // hidden leave it as it is.
            if (_isHiddenCollapseMode) {

                if (v == 0) {

                    _sheetShadow.setVisibility(View.GONE);

                } else if (v > 0) {

                    _sheetShadow.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    protected void onLayoutReady(int parentHeight, int contentHeight) {

    }

    protected void onStateChanged(View view, int i) {

    }

    protected void onSlide(View view, float v) {

    }

    protected int setExpandedHeight(int parentHeight) {

        return parentHeight;
    }

    public abstract boolean onBackKeyPressed();
}
