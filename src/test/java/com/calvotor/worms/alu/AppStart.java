package com.calvotor.worms.alu;

import android.app.Dialog;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.TextView;

import com.calvotor.worms.alu.activities.EmuActivity;
import com.droidhits.genesisdroid.Emulator;
import com.telveza.ads.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

/**
 * The app's start, with Robolectric as the host: EmuActivity launched as Android launches it, the
 * menu button pressed, then what is on the screen and what the stand-ins were asked. Run by the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		AdServer server = TestHost.startServer(30000, "network-a:reg-a1,reg-a2", "network-b:reg-b1");
		EmuActivity activity = Robolectric.buildActivity(EmuActivity.class).create().start().resume().visible().get();
		TestHost.settle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("== screen: " + activity.getTitle());
		print(content, "");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog" + (dialog.isShowing() ? "" : " (closed)") + ":");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		((ViewGroup) content.getChildAt(2)).getChildAt(0).performClick();
		TestHost.settle();
		ActionMenuView bar = TestHost.find(activity.getWindow().getDecorView(), ActionMenuView.class);
		System.out.println("options menu, after the menu button (open: " + bar.isOverflowMenuShowing() + "):");
		printMenu(bar.getMenu(), "  ");
		System.out.println("== stand-ins");
		System.out.println("emulator: apk " + Emulator.apkPath + ", rom " + Emulator.rom + ", states " + Emulator.statesDir);
		for (String request : server.requests) {
			System.out.println("ad server: " + request);
		}
		server.stop();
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
		if (view.getWidth() == 0 && view.getHeight() == 0) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text + " " + view.getWidth() + "x" + view.getHeight());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
