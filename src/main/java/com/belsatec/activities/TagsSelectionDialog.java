/*
 * Shows a tag picker dialog in which every tag appears twice: once as a toggle in a flow layout
 * whose text grows with the tag's weight, and once as a row in a multiple-choice list. The two are
 * kept in step through shared ids. Toggling either one writes straight into the selection set the
 * caller passed in, and a typed name can be added as a new selected tag. After onCreate, the
 * caller fills the views through addTags. The buttons then save a record, open the record screen
 * with the tags, or just confirm, depending on firstRun. A long press deletes a tag on a worker
 * thread and posts the view refresh back through the handler.
 */
package com.belsatec.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.TCTag;
import com.belsatec.domain.WeightedTag;
import com.belsatec.service.TCFacade;
import com.belsatec.service.TCFacadeImpl;
import com.belsatec.service.TCTagManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsSelectionDialog extends Dialog {
	/**
	 * Bounds of the text size for weighted toggles: the lightest tag is drawn at the minimum and
	 * the heaviest at the maximum.
	 */
	private static final int TEXT_SIZE_MAX = 24;

	private static final int TEXT_SIZE_MIN = 10;

	/**
	 * Values stored under SETTINGS_TAGS_VIEW in the shared settings file, to remember which of the
	 * two tag views was last shown.
	 */
	private static final String SETTINGS_TAGS_VIEW_LIST = "tagsViewList";

	private static final String SETTINGS_TAGS_VIEW_CLOUD = "tagsViewCloud";

	private static final String SETTINGS_TAGS_VIEW = "tagsView";

	/**
	 * Intent extra key under which the More button passes the selected tag names as a String
	 * array.
	 */
	public static final String SELECTED_TAGS = "SELECTED_TAGS";

	private final Activity activity;

	private final Handler handler;

	private ArrayAdapter<String> listArrayAdapter;

	private List<WeightedTag> tags;

	/**
	 * The caller's own set, changed in place by the toggle listeners, so the caller sees the
	 * selection without any result being returned.
	 */
	private Set<String> selectedTags;

	/**
	 * Maps each toggle's view id to the toggle. The id minus one is also its row in the list
	 * adapter, which lets a list click find its toggle.
	 */
	private Map<Integer, ToggleButton> cloudTagsMap = new HashMap<Integer, ToggleButton>();

	private boolean cloudView = true;

	/**
	 * Set once addTags has finished filling the views; nothing here sets it back to false.
	 */
	private boolean tagsLoaded = false;

	/**
	 * Picks the button set: false gives a single confirm button, true gives Save, More and Cancel.
	 */
	private final boolean firstRun;

	public TagsSelectionDialog(Activity activity, Handler handler,
			Set<String> selectedTags, List<WeightedTag> tags, boolean firstRun) {
		super(activity);
		this.activity = activity;
		this.handler = handler;
		this.selectedTags = selectedTags;
		this.tags = tags;
		this.firstRun = firstRun;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tags_selection_dialog);

		final SharedPreferences settings = this.activity.getSharedPreferences(
				ListRecordsActivity.BELSATEC_SETTINGS, Context.MODE_PRIVATE);
		// With no stored preference, the cloud view is the default.
		final String tagsView = settings.getString(SETTINGS_TAGS_VIEW,
				SETTINGS_TAGS_VIEW_CLOUD);

		this.cloudView = SETTINGS_TAGS_VIEW_CLOUD.equals(tagsView);

		prepareAddNewTagComponents();
		prepareTagsResizeAction();
		prepareTagsViewSwitcher();
		// Creates the list adapter that addTags and clearTags use, so addTags must not run before
		// onCreate.
		prepareTagsList();

		Button buttonCancel = prepareButton("Cancel",
				R.drawable.ic_menu_close_colored);

		final LinearLayout buttonsContainer = (LinearLayout) this
				.findViewById(R.id.LinearLayoutTagsButtons);

		if (!this.firstRun) {
			prepareButtonsForSecondRun(buttonCancel, buttonsContainer);
		} else {
			prepareButtonsForFirstRun(buttonCancel, buttonsContainer);
		}
	}

	public void prepareTagsList() {
		final ListView tagsList = (ListView) this.findViewById(R.id.ListViewTags);
		listArrayAdapter = new ArrayAdapter<String>(this.getContext(),
				android.R.layout.simple_list_item_multiple_choice);
		tagsList.setAdapter(listArrayAdapter);
		tagsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position p maps to toggle id p + 1. Flipping that toggle runs its listener,
				// which updates the set and sets the row's check state.
				ToggleButton toggleButton = cloudTagsMap.get(position + 1);
				toggleButton.setChecked(!toggleButton.isChecked());
			}
		});
	}

	public void prepareButtonsForFirstRun(Button buttonCancel,
			final LinearLayout buttonsContainer) {
		Button buttonSave = prepareButton("Save",
				R.drawable.ic_menu_save_colored);
		buttonsContainer.addView(buttonSave);

		Button buttonMore = prepareButton("More",
				R.drawable.ic_menu_more_colored);
		buttonsContainer.addView(buttonMore);

		buttonsContainer.addView(buttonCancel);

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagsSelectionDialog.this.dismiss();
			}
		});

		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name still in the input field is added silently if valid and discarded
				// otherwise, so a valid one joins selectedTags before the record is built.
				performAddTag(true);
				TagsSelectionDialog.this.dismiss();
				final TCDate tcStartDate = new TCDate();
				// The new record covers ten minutes starting now.
				final TCDate tcEndDate = tcStartDate.plusMinutes(10);
				final List<TCTag> tagsList = new ArrayList<TCTag>();
				for (String tag : selectedTags) {
					tagsList.add(new TCTag(tag));
				}
				final TCRecord record = new TCRecord(tcStartDate, tcEndDate,
						tagsList);

				final UIHelper uiHelper = UIHelper.getInstance(
						TagsSelectionDialog.this.activity, handler);
				Date startDate = tcStartDate.getDate();
				Date endDate = tcEndDate.getDate();
				uiHelper.addRecordActionHandling(record, startDate, endDate,
						true);
			}
		});

		buttonMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAddTag(true);
				TagsSelectionDialog.this.dismiss();

				final Intent addRecordIntent = new Intent(
						TagsSelectionDialog.this.activity,
						AddRecordActivity.class);
				// Keeps the record screen out of the back stack once the user leaves it.
				addRecordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				addRecordIntent.putExtra(SELECTED_TAGS, selectedTags
						.toArray(new String[] {}));

				TagsSelectionDialog.this.activity.startActivity(addRecordIntent);
			}
		});
	}

	public void prepareButtonsForSecondRun(Button buttonCancel,
			final LinearLayout buttonsContainer) {
		// The Cancel button is reused as the only button and relabelled. Selection changes are
		// already written to the caller's set, so confirming only needs to pick up a typed tag and
		// close.
		buttonsContainer.addView(buttonCancel);
		buttonCancel.setText("Confirm selection");
		buttonCancel.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ic_tick_colored, 0, 0);

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performAddTag(true);
				TagsSelectionDialog.this.dismiss();
			}
		});
	}

	public void prepareTagsViewSwitcher() {
		final ViewFlipper viewSwitcher = (ViewFlipper) this
				.findViewById(R.id.ViewFlipperTags);
		final Button buttonTagsViewSwitcher = (Button) this
				.findViewById(R.id.ButtonTagsViewSwitcher);
		buttonTagsViewSwitcher
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						final Animation inLeft = AnimationUtils.loadAnimation(
								TagsSelectionDialog.this.getContext(),
								android.R.anim.slide_in_left);
						inLeft.setDuration(500);
						viewSwitcher.setInAnimation(inLeft);

						final Animation outRight = AnimationUtils
								.loadAnimation(
										TagsSelectionDialog.this.getContext(),
										android.R.anim.slide_out_right);
						outRight.setDuration(500);
						viewSwitcher.setOutAnimation(outRight);

						// Child 0 of the flipper is the cloud and child 1 the list; showNext
						// alternates between them.
						viewSwitcher.showNext();
						TagsSelectionDialog.this
								.switchTagsViewButton(buttonTagsViewSwitcher);

						// switchTagsViewButton has just flipped cloudView, so the value saved is
						// the view now shown.
						final SharedPreferences settings = TagsSelectionDialog.this.activity
								.getSharedPreferences(
										ListRecordsActivity.BELSATEC_SETTINGS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor
								.putString(SETTINGS_TAGS_VIEW,
										TagsSelectionDialog.this.cloudView ? SETTINGS_TAGS_VIEW_CLOUD
												: SETTINGS_TAGS_VIEW_LIST);
						editor.commit();
					}
				});

		if (isCloudView()) {
			buttonTagsViewSwitcher.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, R.drawable.ic_database_colored);
		} else {
			buttonTagsViewSwitcher.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, R.drawable.ic_dice_colored);
			// Restores a saved list view without animation.
			viewSwitcher.setDisplayedChild(1);
		}
	}

	public void prepareTagsResizeAction() {
		final TextView textViewResizeTags = (TextView) this
				.findViewById(R.id.TextViewTagsTitle);
		textViewResizeTags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View layoutAddTags = TagsSelectionDialog.this
						.findViewById(R.id.RelativeLayoutAddTag);
				View layoutTagsButtons = TagsSelectionDialog.this
						.findViewById(R.id.LinearLayoutTagsButtons);
				// The add-tag row and the buttons are shown or hidden together, following the
				// add-tag row's current state, which leaves more room for the tags while they are
				// hidden.
				if (layoutAddTags.getVisibility() == View.VISIBLE) {
					layoutAddTags.setVisibility(View.GONE);
					layoutTagsButtons.setVisibility(View.GONE);
				} else {
					layoutAddTags.setVisibility(View.VISIBLE);
					layoutTagsButtons.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds a 100-pixel-wide button with its icon above the text, centred in the buttons row.
	 */
	private Button prepareButton(String name, int icon) {
		final Button button = new Button(this.getContext());
		button.setText(name);
		button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		button.setWidth(100);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		button.setLayoutParams(layoutParams);
		return button;
	}

	private void prepareAddNewTagComponents() {
		Button buttonAddTag = (Button) findViewById(R.id.ButtonAddNewTag);
		buttonAddTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not quiet, so an invalid name raises a warning instead of being cleared.
				performAddTag(false);
			}
		});
	}

	public void addTags() {
		final ListView tagsList = (ListView) this
				.findViewById(R.id.ListViewTags);
		final ViewGroup layout = (ViewGroup) findViewById(R.id.FlowLayoutTags);
		// Clearing first restarts toggle ids at 1, keeping each id minus one equal to the adapter
		// position of the same tag.
		clearTags(layout, tagsList);

		// If tags is empty, min and max keep these start values, but they then go unused because
		// no weighted toggle is added.
		int min = Integer.MAX_VALUE;
		int max = 0;

		// Copies the selection so that removing known names leaves only selected tags missing from
		// the weighted list, such as ones typed in this session.
		final Set<String> tempSelectedTags = new HashSet<String>(selectedTags);
		for (WeightedTag tag : tags) {
			final int totalWeight = tag.getTotalWeight();
			if (totalWeight > max) {
				max = totalWeight;
			}
			if (totalWeight < min) {
				min = totalWeight;
			}
			tempSelectedTags.remove(tag.getName());
		}

		int i = 0;
		// These extra tags are added first, taking ids 1 to k and list rows 0 to k - 1, so row i
		// is checked to match.
		for (String tag : tempSelectedTags) {
			addTag(layout, tagsList, tag);
			tagsList.setItemChecked(i++, true);
		}

		for (WeightedTag tag : tags) {
			addTag(layout, tagsList, tag, max, min);
		}
		tagsLoaded = true;
	}

	/**
	 * Empties both views and the id map; it does not touch selectedTags.
	 */
	public void clearTags(final ViewGroup layout, final ListView tagsList) {
		layout.removeAllViews();
		cloudTagsMap.clear();
		listArrayAdapter.clear();
		tagsList.clearChoices();
	}

	public boolean isTagsLoaded() {
		return tagsLoaded;
	}

	private ToggleButton addTag(ViewGroup layout, final ListView tagsList,
			String tagName) {
		// The id comes from the current child count, so ids run 1, 2, 3 in adding order and match
		// the adapter position that the add below gives the name.
		final int childCount = layout.getChildCount();
		final int id = childCount + 1;

		final ToggleButton toggleButton = createToggleButton(tagName, tagsList,
				id);
		// Inserted at the top of the cloud, while the list row is appended at the end; the id, not
		// the view position, links the two.
		layout.addView(toggleButton, 0);

		listArrayAdapter.add(tagName);

		return toggleButton;
	}

	private ToggleButton addTag(ViewGroup layout, final ListView tagsList,
			WeightedTag tag, int max, int min) {
		final String tagName = tag.getName();
		final int childCount = layout.getChildCount();
		final int id = childCount + 1;

		final ToggleButton toggleButton = createToggleButton(tagName, tagsList,
				id);

		// add weight to tag selection
		final int range = max - min;
		// Example: min 2, max 12 and weight 7 give value 5 * 100 / 10 = 50 and percent 50 * 14 /
		// 100 = 7, so size 17. The integer division keeps only whole steps. When all weights are
		// equal the range is 0 and the toggle keeps its default size.
		if (range > 0) {
			final int totalWeight = tag.getTotalWeight();
			final int value = (totalWeight - min) * 100 / (range);
			final float percent = value * (TEXT_SIZE_MAX - TEXT_SIZE_MIN) / 100;
			toggleButton.setTextSize(TEXT_SIZE_MIN + percent);
		}

		layout.addView(toggleButton);

		listArrayAdapter.add(tagName);

		return toggleButton;
	}

	private ToggleButton createToggleButton(final String tagName,
			final ListView tagsList, final int id) {
		final ToggleButton toggleButton = new ToggleButton(this.getContext());

		// The id is the key into cloudTagsMap and, minus one, the list row.
		toggleButton.setId(id);
		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking a toggle adds its name to the caller's set and checks the row
						// at id - 1. The same path runs when setChecked is called in code,
						// including from performAddTag.
						if (isChecked) {
							selectedTags.add(tagName);
							buttonView.setTextColor(Color.BLUE);
							tagsList.setItemChecked(id - 1, true);
						} else {
							selectedTags.remove(tagName);
							buttonView.setTextColor(Color.BLACK);
							tagsList.setItemChecked(id - 1, false);
						}
					}
				});

		toggleButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final UIHelper uiHelper = UIHelper.getInstance(
						TagsSelectionDialog.this.activity, handler);
				final String question = "Are you sure you want to delete selected tag?";
				final DialogInterface.OnClickListener actionOnYesOption = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog stays up until TagDeletingUIUpdater dismisses it,
						// whether or not the delete succeeded.
						TagsSelectionDialog.this.activity.showDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
						final TagDeletingRunnable tagDeletingRunnable = new TagDeletingRunnable(
								tagName);
						new Thread(tagDeletingRunnable).start();
					}
				};

				uiHelper.showYesNoDialog(question, actionOnYesOption);
				// The long-press is consumed, so releasing it does not also toggle the tag.
				return true;
			}
		});

		// The text is the same in the on and off states, so only the colour set by the listener
		// shows the selection.
		toggleButton.setText(tagName);
		toggleButton.setTextOn(tagName);
		toggleButton.setTextOff(tagName);
		final boolean checked = selectedTags.contains(tagName);
		// Set after the listener is attached, so an already selected tag is drawn blue. Moving
		// from unchecked to checked also adds the name to the set again, which changes nothing.
		toggleButton.setChecked(checked);
		cloudTagsMap.put(id, toggleButton);
		return toggleButton;
	}

	private void performAddTag(boolean quiet) {
		String message = null;
		final EditText editTextTag = (EditText) findViewById(R.id.EditTextAddNewTag);
		final String value = editTextTag.getText().toString();
		// Checks run in this order and the first failing one sets the message. The set lookup is
		// case-sensitive while the weighted list lookup ignores case, so "Work" is rejected when
		// "work" is a known tag.
		if (value.trim().length() == 0) {
			message = "Tag should contain at least one character";
		} else if (value.contains(" ") || value.contains(",")) {
			message = "Tag could not contain space and/or comma";
		} else if (value.contains("\n")) {
			message = "Tag could not contain line feeds";
		} else if (selectedTags.contains(value)) {
			message = "Tag is already available for selection";
		} else {
			for (WeightedTag tagObj : tags) {
				final String name = tagObj.getName();
				if (name.equalsIgnoreCase(value)) {
					message = "Tag is already available for selection";
					break;
				}
			}
		}

		if (message != null) {
			// Quiet calls come from the closing buttons, which go ahead whether or not the typed
			// value was valid.
			if (!quiet) {
				final UIHelper uiHelper = UIHelper.getInstance(this.activity,
						handler);
				uiHelper.showWarningMessage(message);
			} else {
				// just reset input field
				editTextTag.setText("");
			}
		} else {
			// add this new tag
			final ViewGroup layout = (ViewGroup) findViewById(R.id.FlowLayoutTags);
			final ListView tagsList = (ListView) this
					.findViewById(R.id.ListViewTags);
			final ToggleButton toggleButton = addTag(layout, tagsList, value);
			// Checking the new toggle fires its listener, which puts the name into selectedTags
			// and checks its list row; the new tag is not added to the weighted list.
			toggleButton.setChecked(true);

			final Toast toast = Toast.makeText(this.getContext(),
					"Tag [" + value + "] selected", Toast.LENGTH_SHORT);
			toast.show();
			editTextTag.setText("");
			final ScrollView scrollViewTags = (ScrollView) this
					.findViewById(R.id.ScrollViewTags);
			// The new toggle was inserted at the top of the cloud, so scrolling up brings it into
			// view.
			scrollViewTags.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	/**
	 * Empties the caller's set and the input field; toggles and list checks keep their current
	 * state.
	 */
	public void clearSelectedTags() {
		selectedTags.clear();
		final EditText editTextTag = (EditText) findViewById(R.id.EditTextAddNewTag);
		editTextTag.setText("");
	}

	public boolean isCloudView() {
		return cloudView;
	}

	public void setCloudView(boolean cloudView) {
		this.cloudView = cloudView;
	}

	/**
	 * Swaps the icon and flips cloudView, so it must run after the flipper has moved to the other
	 * child.
	 */
	private void switchTagsViewButton(Button buttonTagsViewSwitcher) {
		if (isCloudView()) {
			buttonTagsViewSwitcher.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, R.drawable.ic_dice_colored);
			setCloudView(false);
		} else {
			buttonTagsViewSwitcher.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, R.drawable.ic_database_colored);
			setCloudView(true);
		}
	}

	/**
	 * Runs the tag deletion off the UI thread and hands the result to TagDeletingUIUpdater through
	 * the handler.
	 */
	private final class TagDeletingRunnable implements Runnable {
		private String tagToDelete;

		public TagDeletingRunnable(String tagToDelete) {
			this.tagToDelete = tagToDelete;
		}

		@Override
		public void run() {
			final TCFacade facade = TCFacadeImpl
					.getInstance(TagsSelectionDialog.this.activity);
			final TCTagManager tagManager = facade.getTagManager();
			final boolean deleted = tagManager.deleteTag(this.tagToDelete);
			// The updater touches views, so the handler must run on the UI thread.
			TagsSelectionDialog.this.handler
					.post(new TagDeletingUIUpdater(this.tagToDelete, deleted));
		}
	}

	/**
	 * Applies a delete result on the UI thread: on success it rebuilds both views, and in every
	 * case it closes the progress dialog and tells the user the outcome.
	 */
	private class TagDeletingUIUpdater implements Runnable {
		private String tagToDelete;

		private final boolean deleted;

		public TagDeletingUIUpdater(String tagToDelete, boolean deleted) {
			this.tagToDelete = tagToDelete;
			this.deleted = deleted;
		}

		@Override
		public void run() {
			if (deleted) {
				// refresh tags list
				selectedTags.remove(tagToDelete);
				// Rebuilds from the current tags list and the reduced selection.
				addTags();
			}
			TagsSelectionDialog.this.activity.dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
			if (deleted) {
				final Toast toast = Toast.makeText(TagsSelectionDialog.this.activity, "Tag ["
						+ this.tagToDelete + "] deleted", Toast.LENGTH_LONG);
				toast.show();
			} else {
				final UIHelper uiHelper = UIHelper.getInstance(
						TagsSelectionDialog.this.activity, handler);
				// A false result from deleteTag is reported as the tag still being used by
				// records.
				uiHelper.showWarningMessage("Could not delete tag ["
						+ this.tagToDelete
						+ "], because it is used. Delete respective records first.");
			}
		}
	}
}
