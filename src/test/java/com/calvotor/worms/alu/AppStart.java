/*
 * Launches the game activity under Robolectric and prints its view tree, every dialog shown, open
 * or closed, and the latest toast. It then presses the first button of the button row and prints
 * the options menu that opens. Last, it prints the paths the emulator class was given and each
 * request the test ad server received, so one run gives a readable trace of start-up.
 */
package com.calvotor.worms.alu;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.TextView;

import com.calvotor.worms.alu.activities.EmuActivity;
import com.droidhits.genesisdroid.Emulator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as the host: EmuActivity launched as Android launches it, the
 * menu button pressed, then what is on the screen and what the stand-ins were asked. Run by the
 * README's start command.
 */
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		EmuActivity activity = launch().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("== screen: " + activity.getTitle());
		print(content, "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog" + (dialog.isShowing() ? "" : " (closed)") + ":");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		((ViewGroup) content.getChildAt(2)).getChildAt(0).performClick();
		// Lets the menu press finish being handled on the main looper before the bar is read.
		settle();
		// The options menu lives in the action bar outside the content view, so the search starts
		// from the whole decor view.
		ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
		System.out.println("options menu, after the menu button (open: " + bar.isOverflowMenuShowing() + "):");
		printMenu(bar.getMenu(), "  ");
		System.out.println("== stand-ins");
		System.out.println("emulator: apk " + Emulator.apkPath + ", rom " + Emulator.rom + ", states " + Emulator.statesDir);
		for (String request : server.requests) {
			System.out.println("ad server: " + request);
		}
	}

	private static void printMenu(Menu menu, String indent) {
		for (int i = 0; i < menu.size(); i++) {
			System.out.println(indent + menu.getItem(i).getTitle());
			if (menu.getItem(i).hasSubMenu()) {
				printMenu(menu.getItem(i).getSubMenu(), indent + "  ");
			}
		}
	}

	private static void print(View view, String indent) {
		// A view with zero width and height is skipped along with its children, which keeps views
		// that were never laid out out of the dump.
		if (view.getWidth() == 0 && view.getHeight() == 0) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x" + view.getHeight());
		// The type check in the loop condition ends the recursion for a plain View without a
		// separate branch.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
