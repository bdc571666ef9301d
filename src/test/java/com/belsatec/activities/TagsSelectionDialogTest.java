/*
 * Robolectric tests that drive the tag selection dialog, which opens from the add-record button of
 * a launched activity. The helpers open the dialog, find a tag toggle by its label and
 * type-and-add a tag, and each test asserts what the dialog shows or stores. Launching, adding
 * records, reading alerts and confirming rely on helpers inherited from AppTestCase. The
 * view-switch test launches twice, so the chosen tag view has to outlive the first dialog and
 * activity.
 */
package com.belsatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.belsatec.AppTestCase;
import com.belsatec.R;
import com.belsatec.domain.TCDate;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class TagsSelectionDialogTest extends AppTestCase {

	/**
	 * Returns whichever dialog Robolectric saw last, so it has to be called straight after the
	 * click that opens the tags dialog.
	 */
	private static Dialog openTags(Activity activity) {
		activity.findViewById(R.id.ButtonAddRecord).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Scans the cloud's children in order and casts each one, so every child has to be a
	 * ToggleButton. The label match is exact and case-sensitive, and null means no toggle carries
	 * that name, which the deletion test uses to check that a toggle is gone.
	 */
	private static ToggleButton toggle(Dialog dialog, String name) {
		final ViewGroup cloud = dialog.findViewById(R.id.FlowLayoutTags);
		for (int i = 0; i < cloud.getChildCount(); i++) {
			if (name.equals(((ToggleButton) cloud.getChildAt(i)).getText().toString())) {
				return (ToggleButton) cloud.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Returns the message of the alert shown after the add click. String.valueOf turns a null
	 * message into "null". The success case at the end of the add test ignores this value.
	 */
	private static String typeAndAdd(Dialog dialog, String tag) {
		((EditText) dialog.findViewById(R.id.EditTextAddNewTag)).setText(tag);
		dialog.findViewById(R.id.ButtonAddNewTag).performClick();
		return String.valueOf(shadowOf(alert()).getMessage());
	}

	@Test
	public void viewSwitchIsRememberedAndTitleTapTogglesAddRowAndButtons() throws Exception {
		final Dialog dialog = openTags(launch());
		final ViewFlipper flipper = dialog.findViewById(R.id.ViewFlipperTags);
		// The flipper starts on its first child, and the switch button moves it to the second
		// child.
		assertEquals(0, flipper.getDisplayedChild());
		dialog.findViewById(R.id.ButtonTagsViewSwitcher).performClick();
		assertEquals(1, flipper.getDisplayedChild());

		final View title = dialog.findViewById(R.id.TextViewTagsTitle);
		// Each title tap toggles the add row and the button row together: the first tap hides both
		// and the second shows them again.
		title.performClick();
		assertEquals(View.GONE, dialog.findViewById(R.id.RelativeLayoutAddTag).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.LinearLayoutTagsButtons).getVisibility());
		title.performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.RelativeLayoutAddTag).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.LinearLayoutTagsButtons).getVisibility());

		// The second launch opens on child 1 directly, which proves the switch was remembered
		// rather than reset to 0.
		final Dialog reopened = openTags(launch());
		assertEquals(1, ((ViewFlipper) reopened.findViewById(R.id.ViewFlipperTags)).getDisplayedChild());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tagTogglesAreLightSoTheirBlueAndBlackNamesCanBeRead() throws Exception {
		addRecord(today(0, 0), 1, "work");
		final ToggleButton work = toggle(openTags(launch()), "work");
		// A checked toggle shows its name in blue and an unchecked one in black, so the fill
		// behind the text has to be light.
		work.performClick();
		assertEquals(Color.BLUE, work.getCurrentTextColor());
		work.performClick();
		assertEquals(Color.BLACK, work.getCurrentTextColor());

		final Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		final Drawable background = work.getBackground();
		background.setBounds(0, 0, 200, 60);
		background.draw(new Canvas(bitmap));
		// Samples a point well inside the 200x60 bounds. Each channel must exceed 0xA0 (160) to
		// count as light, and the pixel in hex becomes the failure message.
		final int fill = bitmap.getPixel(20, 30);
		assertTrue(Integer.toHexString(fill), Color.red(fill) > 0xA0 && Color.green(fill) > 0xA0
				&& Color.blue(fill) > 0xA0);
	}

	@Test
	public void longPressDeletesAnUnusedTagAndRefusesOneInUse() throws Exception {
		addRecord(today(0, 0), 1, "used");
		// Adding a record and then deleting it leaves "free" as a known tag that no record uses.
		facade().deleteRecord(addRecord(today(0, 0), 1, "free"));
		final Dialog dialog = openTags(launch());
		toggle(dialog, "free").performLongClick();
		assertEquals("Are you sure you want to delete selected tag?", shadowOf(alert()).getMessage());
		clickYes();
		waitForToast("Tag [free] deleted");
		// After the confirmed deletion and its toast, the toggle is gone from the same open
		// dialog.
		assertNull(toggle(dialog, "free"));

		// The same confirm step for a tag still used by a record ends in a refusal message, and
		// the toggle stays.
		toggle(dialog, "used").performLongClick();
		clickYes();
		waitForMessage("Could not delete tag [used], because it is used. Delete respective records first.");
		assertNotNull(toggle(dialog, "used"));
	}

	@Test
	public void addButtonWarnsOnEmptySpacedOrKnownTagAndSelectsANewOne() throws Exception {
		addRecord(today(0, 0), 1, "work");
		final Dialog dialog = openTags(launch());
		// Blank input, input with a space or comma, and an existing name are each refused. "WORK"
		// matches the stored "work", so the known-tag check ignores case.
		assertEquals("Tag should contain at least one character", typeAndAdd(dialog, " "));
		assertEquals("Tag could not contain space and/or comma", typeAndAdd(dialog, "a,b"));
		assertEquals("Tag is already available for selection", typeAndAdd(dialog, "WORK"));

		// A successful add puts the new tag first in the cloud, already checked, and empties the
		// input field.
		typeAndAdd(dialog, "new");
		final ViewGroup cloud = dialog.findViewById(R.id.FlowLayoutTags);
		assertEquals("new", ((ToggleButton) cloud.getChildAt(0)).getText());
		assertTrue(((ToggleButton) cloud.getChildAt(0)).isChecked());
		assertEquals("", ((EditText) dialog.findViewById(R.id.EditTextAddNewTag)).getText().toString());
		assertEquals("Tag is already available for selection", typeAndAdd(dialog, "new"));
	}

	@Test
	public void saveResetsAnInvalidTypedTagQuietlyAndRefusesARecordWithoutTags() throws Exception {
		final Dialog dialog = openTags(launch());
		final EditText field = dialog.findViewById(R.id.EditTextAddNewTag);
		field.setText("a b");
		((ViewGroup) dialog.findViewById(R.id.LinearLayoutTagsButtons)).getChildAt(0).performClick();
		// The invalid typed text is cleared with no warning of its own. The only alert is the
		// missing-tag one, and no record is stored for today.
		assertEquals("", field.getText().toString());
		assertEquals("Could not save record without any tag", shadowOf(alert()).getMessage());
		assertTrue(records(new TCDate()).isEmpty());
	}
}
