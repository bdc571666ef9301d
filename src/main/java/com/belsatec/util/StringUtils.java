/*
 * Converts between a comma-separated tag string and a TCTag list. getSelectedTagsList splits the
 * string, trims each piece and drops empty ones. addNewTagToStr rebuilds the string with a tag
 * toggled: it is appended if absent and dropped if already present, ignoring case.
 */
package com.belsatec.util;

import com.belsatec.domain.TCTag;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

  public static List<TCTag> getSelectedTagsList(String tagsStr) {
    int indexOf = tagsStr.indexOf(",");
    int tagsStrLength = tagsStr.length();
    // A non-empty string with no comma becomes one piece. An empty string leaves indexOf at -1, so
    // the result is an empty list.
    if (indexOf == -1 && tagsStrLength > 0) {
      indexOf = tagsStrLength;
    }
    int previousIndexOf = 0;

    List<TCTag> tagsList = new ArrayList<TCTag>();
    while (indexOf != -1) {
      String tag = tagsStr.substring(previousIndexOf, indexOf);
      String trimmedTag = tag.trim();
      if (trimmedTag.length() > 0) {
        tagsList.add(new TCTag(trimmedTag));
      }
      previousIndexOf = indexOf+1;
      indexOf = tagsStr.indexOf(",", previousIndexOf);

      // The text after the last comma becomes the final piece. Example: "a, ,b" yields pieces "a",
      // " " and "b", giving [a, b].
      if (previousIndexOf < tagsStrLength && indexOf == -1) {
        indexOf = tagsStrLength;
      }
    }

    return tagsList;
  }

  public static String addNewTagToStr(String currentTagsStr, String newTag) {

    List<TCTag> selectedTagsList = getSelectedTagsList(currentTagsStr);
    boolean isNewTag = true;
    StringBuffer strBuf = new StringBuffer();
    for (int i = 0; i < selectedTagsList.size(); i++) {
      TCTag tag = selectedTagsList.get(i);
      String tagName = tag.getName();
      if (newTag.equalsIgnoreCase(tagName)) {
        isNewTag = false;
      } else {
        strBuf.append(tagName);
        strBuf.append(",");
      }
    }
    if (isNewTag) {
      strBuf.append(newTag);
    }

    String newTagsStr = strBuf.toString();
    // A trailing comma remains when the new tag was removed rather than appended. Example: "a,b"
    // with "B" yields "a,", which becomes "a".
    if (newTagsStr.endsWith(",")) {
      newTagsStr = newTagsStr.substring(0, newTagsStr.length()-1);
    }
    return newTagsStr;
  }

}
