package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.Styleables;

/** The CallToolbox Pro version of a toggle preference. */
public class TogglePref extends TwoStatePreference {

  /** External listener to notify when item is clicked */
  private ToggleListener externalListener;

  /** Resource id of the icon */
  private int iconResId;

  /** The listener on the toggle button's check state changed */
  private final ToggleCheckListener checkListener = new ToggleCheckListener(this);

  /** The toggle button widget */
  private ToggleButton toggleButton;

  /** Use the main settings layout */
  protected boolean useMainLayout;

  public TogglePref(Context context) {
    this(context, null);
  }

  public TogglePref(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public TogglePref(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  /**
   * Processes the values from the custom attributes.
   * 
   * @param context the context to resolve REFs
   * @param attributeSet the attribute set to parse
   */
  private void readAttributes(Context context, AttributeSet attributeSet) {
    TypedArray array = context.obtainStyledAttributes(attributeSet, Styleables.PreferenceExtras);
    // getResourceId returns -1 when the attribute is absent; onBindView only applies icons with an
    // id above 0.
    iconResId = array.getResourceId(0, -1);
    useMainLayout = array.getBoolean(1, false);
    array.recycle();
  }

  /**
   * Gets the toggle button.
   * 
   * @return the toggle
   */
  public ToggleButton getToggleButton() {
    return toggleButton;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // A recycled row brings another preference's button: it becomes this one's, without the
    // other preference's listener.
    if (toggleButton != view.findViewById(R.id.toggleWidget)) {
      toggleButton = (ToggleButton) view.findViewById(R.id.toggleWidget);
      toggleButton.setOnCheckedChangeListener(null);
    }
    // The stored state is pushed to the button before the listener is attached, so a freshly
    // inflated button does not report it as a user change.
    toggleButton.setChecked(isChecked());
    toggleButton.setOnCheckedChangeListener(checkListener);

    // Set the icon manually before API 11
    if (CTApp.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
      ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
      if (imageView != null && iconResId > 0) {
        imageView.setImageResource(iconResId);
      }
    }
  }

  @Override
  protected void onClick() {
    // The external listener runs on every click, before any state change and whatever the layout.
    if (externalListener != null) {
      externalListener.onToggled();
    }
    if (!useMainLayout) {
      // Toggle manually when not using the main layout
      checkListener.onCheckedChanged(toggleButton, !toggleButton.isChecked());
    }
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    LayoutInflater layoutInflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Both layouts must contain R.id.toggleWidget. toggleButton stays null until this runs, and
    // onBindView dereferences it.
    View view =
        layoutInflater.inflate(useMainLayout ? R.layout.toggle_main_pref : R.layout.toggle_pref,
            parent, false);
    toggleButton = (ToggleButton) view.findViewById(R.id.toggleWidget);
    return view;
  }

  @Override
  public void setChecked(boolean checked) {
    // Same value is a no-op: nothing is persisted, dependents are not re-evaluated and no rebind
    // is requested.
    if (this.checked != checked) {
      this.checked = checked;
      persistBoolean(checked);
      notifyDependencyChange(shouldDisableDependents());
      // The rebind runs onBindView again, which copies the new state onto the button.
      notifyChanged();
    }
  }

  /**
   * Sets an external listener. This listener is notified when a click is fired.
   * 
   * @param externalListener the listener
   */
  public void setExternalListener(ToggleListener externalListener) {
    this.externalListener = externalListener;
  }
}
