package com.torrivik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** Finds what a person sees on a screen: its visible buttons, by their labels. */
public final class Screens {
    private Screens() {
    }

    public static List<Button> visibleButtons(View view) {
        List<Button> buttons = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return buttons;
        }
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                buttons.addAll(visibleButtons(group.getChildAt(i)));
            }
        }
        return buttons;
    }

    public static List<String> labels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (Button b : visibleButtons(activity.getWindow().getDecorView())) {
            labels.add(b.getText().toString());
        }
        return labels;
    }

    /** Taps the visible button whose label is the string labelRes. */
    public static void tap(Activity activity, int labelRes) {
        String label = activity.getString(labelRes);
        for (Button b : visibleButtons(activity.getWindow().getDecorView())) {
            if (label.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        assertNotNull("no visible button " + label, null);
    }
}
