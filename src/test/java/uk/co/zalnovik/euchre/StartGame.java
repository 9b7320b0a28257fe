/*
 * Opens the game activity under Robolectric and steps the main looper in 50 ms slices until the
 * board reports a human move with access mode 0 and no AI thinking, giving up after 3000 slices
 * (150 simulated seconds). It then idles two more seconds, prints a prompt for the current game
 * stage, and dumps the visible text of the view tree. Finally it draws the decor view into a
 * bitmap and saves it as a PNG.
 */
package uk.co.zalnovik.euchre;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartGame): opens the game screen on the host, lets the
 * computer players act until it is the person's turn, prints what the screen says and writes a
 * picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame
{
	@Test
	public void start() throws Exception
	{
		EuchreActivity activity = Robolectric.buildActivity(EuchreActivity.class).setup().get();
		EuchreGridView view = (EuchreGridView) activity.findViewById(R.id.board);
		for (int i = 0; i < 3000 && !(view.isHumanMove() && view.viewAccessMode == 0 && !view.isAIThinking()); i++)
		{
			// Real time passes only while the AI reports thinking, because idling the looper
			// advances just the simulated clock.
			Thread.sleep(view.isAIThinking() ? 5 : 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The game stage indexes this array: stages 0 and 1 print an empty prompt, stage 5 prints
		// "play a card", and any stage of 7 or more reports the match as over.
		String[] asks = { "", "", "order up or pass", "name trump or pass", "discard a card", "play a card", "tap to clear the trick" };
		int stage = view.eng_getGameStage();
		System.out.println("Euchre, your turn: " + (stage < asks.length ? asks[stage] : "the match is over"));
		print(activity.getWindow().getDecorView());

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size from setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + file.getAbsolutePath());
	}

	private static void print(View v)
	{
		// A hidden view is skipped together with its whole subtree.
		if (!v.isShown())
		{
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
		{
			// The resource entry name is printed as a prefix only when the view has an id.
			String id = (v.getId() == View.NO_ID) ? "" : v.getResources().getResourceEntryName(v.getId()) + ": ";
			System.out.println("  " + id + ((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
