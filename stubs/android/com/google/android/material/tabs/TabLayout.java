// Stand-in for Material Components' TabLayout (an AAR that Maven cannot put on a class path and
// Debian's aapt cannot link): a horizontal LinearLayout of clickable tab labels with a selection
// listener, holding only what MainActivity calls.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
  private final List<Tab> tabs = new ArrayList<>();
  private final List<OnTabSelectedListener> listeners = new ArrayList<>();
  private Tab selectedTab;

  public interface OnTabSelectedListener {
    void onTabSelected(Tab tab);

    void onTabUnselected(Tab tab);

    void onTabReselected(Tab tab);
  }

  public final class Tab {
    private final TextView view;

    private Tab() {
      view = new TextView(getContext());
      view.setGravity(Gravity.CENTER);
      view.setPadding(16, 24, 16, 24);
      view.setOnClickListener(clicked -> select());
    }

    public Tab setText(CharSequence text) {
      view.setText(text);
      return this;
    }

    public CharSequence getText() {
      return view.getText();
    }

    public int getPosition() {
      return tabs.indexOf(this);
    }

    public boolean isSelected() {
      return selectedTab == this;
    }

    /** Selects this tab, telling the listeners as the real widget does. */
    public void select() {
      Tab previous = selectedTab;
      if (previous == this) {
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
          listener.onTabReselected(this);
        }
        return;
      }
      selectedTab = this;
      for (Tab tab : tabs) {
        tab.view.setTypeface(null, tab == this ? Typeface.BOLD : Typeface.NORMAL);
        tab.view.setTextColor(tab == this ? Color.rgb(0x2F, 0x6B, 0x5F) : Color.DKGRAY);
      }
      // Each listener here gets unselect then select before the next listener; the Material widget
      // sends unselect to all listeners first, then select.
      for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
        if (previous != null) {
          listener.onTabUnselected(previous);
        }
        listener.onTabSelected(this);
      }
    }
  }

  public TabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
  }

  public Tab newTab() {
    return new Tab();
  }

  /** The first tab added becomes the selected one. */
  public void addTab(Tab tab) {
    // Unlike the Material widget, which throws for a tab made by another TabLayout, this stub adds
    // it unchecked.
    tabs.add(tab);
    addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    if (selectedTab == null) {
      tab.select();
    }
  }

  public Tab getTabAt(int index) {
    return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
  }

  public int getTabCount() {
    return tabs.size();
  }

  public int getSelectedTabPosition() {
    return selectedTab == null ? -1 : selectedTab.getPosition();
  }

  public void addOnTabSelectedListener(OnTabSelectedListener listener) {
    listeners.add(listener);
  }
}
