/*
 * Keeps an in-memory list of weighted tags, loaded from the repository on construction, and writes
 * each change to the repository as well. Each tag holds one byte counter per four-hour slot of the
 * week. updateTags bumps the current slot's counter on a case-insensitive name match; otherwise it
 * creates a tag whose every slot starts at zero, with the current slot bumped once. getTags and
 * getTagsObj sort the shared list in place by usage for the current slot, so every read reorders
 * it. Subclasses can override getToday to supply the clock that picks the slot.
 */
package com.belsatec.service;

import com.belsatec.TCErrorCodes;
import com.belsatec.domain.TCTag;
import com.belsatec.domain.WeightedTag;
import com.belsatec.repository.RepositoryException;
import com.belsatec.repository.TCRecordRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TCTagManager {

  /**
   * The constructor replaces this with the repository's list; if loading fails, it stays this
   * empty list.
   */
  private List<WeightedTag> tags = new ArrayList<WeightedTag>();

  private final TCRecordRepository repository;

  public TCTagManager(TCRecordRepository repository) {
    this.repository = repository;
    // This runs from the constructor, so an override of initializeTags runs before a subclass's
    // own field initialisers.
    initializeTags();
  }

  protected void initializeTags() {
    try {
      tags = repository.getTags();
    } catch (RepositoryException e) {
      e.printStackTrace();
    }
  }

  private void addTag(String tagName, int weight) {

    // Example: weight 0 gives all zeros, and the current slot then becomes 1.
    byte[] weekWeights = getWeights(weight);
    int indexOfNow = getIndexOfNow();
    weekWeights[indexOfNow]++;
    WeightedTag tag = new WeightedTag(tagName, weekWeights);

    try {
      // The tag joins the in-memory list only after the repository accepts it, so the two stay in
      // step on failure.
      repository.addTag(tag);
      tags.add(tag);
    } catch (RepositoryException e) {
      e.printStackTrace();
    }
  }

  public static byte[] getWeights(int weight) {
    byte[] weekWeights = new byte[WeightedTag.WEEK_WEIGHTS];
    for (int i = 0; i < WeightedTag.WEEK_WEIGHTS; i++) {
      // The cast keeps only the low 8 bits, so a weight of 200 is stored as -56.
      weekWeights[i] = (byte)weight;
    }

    return weekWeights;
  }

  public String[] getTags() {
    int indexOfNow = getIndexOfNow();
    // The shared field is sorted in place, so later index-based reads see this order.
    Collections.sort(tags, new TagComparator(indexOfNow));

    String[] tagsToReturn = new String[tags.size()];
    for (int i=0; i<tags.size(); i++) {
      WeightedTag weightedTag = tags.get(i);
      tagsToReturn[i] = weightedTag.getName();
    }

    return tagsToReturn;
  }

  public List<WeightedTag> getTagsObj() {
    int indexOfNow = getIndexOfNow();
    Collections.sort(tags, new TagComparator(indexOfNow));
    // The live list is returned, so a caller's edits change this manager's state.
    return tags;
  }

  public void updateTags(List<TCTag> tagsToUpdate) {
    for (int i=0; i<tagsToUpdate.size(); i++) {
      String newTag = tagsToUpdate.get(i).getName();

      boolean notFound = true;
      // The match ignores case and the first match wins. A name repeated in tagsToUpdate bumps the
      // same counter twice, because a tag added on its first occurrence is found on the next.
      for (int j = 0; j < tags.size(); j++) {
        WeightedTag existingTag = tags.get(j);
        String existingTagName = existingTag.getName();
        if (existingTagName.equalsIgnoreCase(newTag)) {
          updateTag(existingTag);
          notFound = false;
          break;
        }
      }
      if (notFound) {
        addTag(newTag, 0);
      }
    }
  }

  private void updateTag(WeightedTag existingTag) {
     int indexOfNow = getIndexOfNow();
     byte[] weekWeights = existingTag.getWeekWeights();
     // The byte counter stops at 127 rather than wrapping to -128.
     if (weekWeights[indexOfNow] < Byte.MAX_VALUE) {
       weekWeights[indexOfNow]++;
     }
     existingTag.setWeekWeights(weekWeights);
     try {
       // The in-memory counter is already raised even if this repository update fails.
       repository.updateTag(existingTag);
     } catch (RepositoryException e) {
       e.printStackTrace();
     }
  }

  /**
   * Returns a number which represents the part of the
   * week, divided into 4 hour sessions.
   * 
   * @return 0 to 41 inclusive
   */
  protected int getIndexOfNow() {
    Calendar today = getToday();
    // DAY_OF_WEEK runs from 1 (Sunday) to 7. Tuesday at 14:30 gives 6*2 + 14/4 = 15, and Saturday
    // at 23:00 gives 36 + 5 = 41.
    int dayIndex = 6 * (today.get(Calendar.DAY_OF_WEEK)-1);
    int hour = today.get(Calendar.HOUR_OF_DAY);
    int hourIndex = (hour/4); // split day into 4 hour chunks
    return dayIndex + hourIndex;
  }

  protected Calendar getToday() {
    return Calendar.getInstance();
  }

  public boolean deleteTags() {
    boolean success;
    try {
      repository.deleteTags();
      // The list is cleared only after the repository delete succeeds.
      tags.clear();
      success = true;
    } catch (RepositoryException e) {
      // Any repository error reports failure; errors other than TC010 are logged too.
      if (!TCErrorCodes.REPOSITORY_COULD_NOT_DELETE_TAG_RECORDS_EXIST.equals(e.getCode())) {
        e.printStackTrace();
      }
      success = false;
    }
    return success;
  }

  public boolean deleteTag(String tagName) {
    WeightedTag tagToDelete = null;
    for (WeightedTag tag : tags) {
      // Unlike updateTags, this match is case-sensitive.
      if (tag.getName().equals(tagName)) {
        tagToDelete = tag;
        break;
      }
    }

    boolean success;
    if (tagToDelete == null) {
      // An unknown name counts as success and never touches the repository.
      success = true;
    } else {
      try {
        repository.deleteTag(tagToDelete.getId());
        tags.remove(tagToDelete);
        success = true;
      } catch (RepositoryException e) {
        // This filter is the same as in deleteTags; on failure the in-memory list keeps the tag.
        if (!TCErrorCodes.REPOSITORY_COULD_NOT_DELETE_TAG_RECORDS_EXIST.equals(e.getCode())) {
          e.printStackTrace();
        }
        success = false;
      }
    }
    return success;
  }

  /**
   * Sorts the most-used tags first. It compares the current slot's counter, then
   * getTotalWeightForIndex, then getTotalWeight, and finally the name in ascending order.
   * Returning 1 when tag1's value is smaller puts larger values ahead.
   */
  private final class TagComparator implements Comparator<WeightedTag> {

    private int indexOfNow = 0;

    public TagComparator(int indexOfNow) {
      this.indexOfNow = indexOfNow;
    }

    @Override
    /** {@inheritDoc} */
    public int compare(WeightedTag tag1, WeightedTag tag2) {
      byte[] weekWeights1 = tag1.getWeekWeights();
      byte[] weekWeights2 = tag2.getWeekWeights();

      // The counters are signed bytes, so a value wrapped negative by getWeights sorts below zero.
      byte weekWeight1 = weekWeights1[indexOfNow];
      byte weekWeight2 = weekWeights2[indexOfNow];

      int result;
      if (weekWeight1 < weekWeight2) {
        result = 1;
        // if equal then compare based on weights for this hour
      } else if (weekWeight1 > weekWeight2) {
        result = -1;
      } else {
        int totalWeightForIndex1 = tag1.getTotalWeightForIndex(indexOfNow);
        int totalWeightForIndex2 = tag2.getTotalWeightForIndex(indexOfNow);
        if (totalWeightForIndex1 < totalWeightForIndex2) {
          result = 1;
          // if equal then compare based on total weights
        } else if (totalWeightForIndex1 > totalWeightForIndex2) {
          result = -1;
        } else {
          // if equal then compare based on overall total weights
          int totalWeight1 = tag1.getTotalWeight();
          int totalWeight2 = tag2.getTotalWeight();
          if (totalWeight1 < totalWeight2) {
            result = 1;
          } else if (totalWeight1 > totalWeight2) {
            result = -1;
          } else {
            // if still equal, order alphabetically
            result = tag1.getName().compareTo(tag2.getName());
          }
        }
      }

      return result;
    }
  }
}
