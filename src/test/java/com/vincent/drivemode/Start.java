/*
 * Launches the app's launcher activity under Robolectric with native graphics and lays its window
 * out on a fixed 480 by 800 screen. It then prints every shown text and content description, depth
 * first from the decor view, and saves a PNG of the drawn window. The activity is found through
 * the package manager, so the test follows whichever activity the manifest marks for launch. The
 * screenshot path is relative to the working directory, and FileOutputStream throws if the target
 * folder does not exist.
 */
package com.vincent.drivemode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a phone launcher would, prints what the screen shows and writes
 * target/start.png: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static void print(View view) {
        // isShown also requires every ancestor to be visible, so text under a hidden parent is
        // skipped. A TextView always prints as text even when it has a content description, and
        // any other view prints only when its description is set.
        if (view instanceof TextView && view.isShown())
            System.out.println("text: " + ((TextView) view).getText());
        else if (view.getContentDescription() != null && view.isShown())
            System.out.println("button: " + view.getContentDescription());
        // Recursion goes into hidden groups too, but their children then fail isShown and print
        // nothing.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The component's class name is loaded by name, and the unchecked cast assumes it is an
        // Activity.
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume until it is visible, so the
        // decor view holds the finished layout.
        View root = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();

        // EXACTLY specs force the decor to 480 by 800 whatever display Robolectric reports, so the
        // print and the image always have the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Layout must follow measure and come before draw, or the views have no bounds to paint
        // into.
        root.layout(0, 0, 480, 800);
        print(root);
        // The bitmap matches the 480 by 800 layout, so the whole window fits and nothing is
        // cropped.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so Android ignores the quality of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
        System.out.println("screenshot: target/start.png");
    }
}
