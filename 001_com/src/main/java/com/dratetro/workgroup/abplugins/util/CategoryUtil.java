/*
 * Converts between comma-separated category strings and lists of distinct, trimmed, lower-case
 * categories sorted without regard to case, and fetches the server's configured category list.
 * asList and asString both apply the same normalisation, so a string passed through both comes
 * back in canonical form. For example, "Sport, news" becomes [news, sport] and then "news,sport".
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.abplugins.commands.GetCategoryListCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;

public class CategoryUtil
{
	//---------------------------------------------------------------------------
	public static final String CATEGORY_DELIMITER = ",";
	//---------------------------------------------------------------------------
	public static final CategoryComparator CATEGORY_COMPARATOR = new CategoryComparator();

	private CategoryUtil()
	{
	}
	//---------------------------------------------------------------------------
	@SuppressWarnings("unchecked")
	public static List getConfiguredCategories(final DbNode dbNode) throws CommandFailedException
	{
		// The command's list is sorted in place with natural, case-sensitive order, unlike the
		// comparator used elsewhere in this class. An empty list is returned without sorting.
		final GetCategoryListCommand command = GetCategoryListCommand.create();
		final List<String> stringList = command.executeGetCategoryList(new ResponseHandler(), dbNode);
		if(!stringList.isEmpty())
		{
			Collections.sort(stringList);
		}
		return stringList;
	}
	//---------------------------------------------------------------------------
	// Splits the string into a sorted list of distinct lower-case categories
	//
	public static List<String> asList(final String categoryString)
	{
		List<String> entries;

		// A null or whitespace-only string returns the immutable empty list, so callers must not
		// add to it.
		if (categoryString == null || (categoryString.trim().length() <= 0))
		{
			return Collections.emptyList();
		}
		entries = new ArrayList<String>();
		// StringTokenizer skips empty tokens between adjacent commas, so "a,,b" yields two
		// entries. A token made only of spaces trims to "" and is kept.
		final StringTokenizer tokenizer = new StringTokenizer(categoryString, CATEGORY_DELIMITER);
		while (tokenizer.hasMoreTokens())
		{
			String category = tokenizer.nextToken().trim();
			category = category.toLowerCase();  // Case-insensitive
			// Duplicates are checked after lower-casing. For example, "Sport, news,SPORT" yields
			// sport, news, then a repeated sport that is dropped, and sorts to [news, sport].
			if (!entries.contains(category)) {
				entries.add(category);
            }
		}
		Collections.sort(entries, CATEGORY_COMPARATOR);
		return entries;
	}
	//---------------------------------------------------------------------------
	public static String asString(final Collection<String> cList)
	{
		final List<String> categoryList = new ArrayList<String>(cList);
		// Sorting first places equal categories next to each other, so comparing each one with the
		// previous entry is enough to drop repeats. For example, [News, sport, news] sorts to
		// News, news, sport and gives "news,sport".
		Collections.sort(categoryList, CATEGORY_COMPARATOR);
		
		final StringBuffer buffer = new StringBuffer();
		String lastCategory = null;
		for (String category : categoryList)
		{
			category = category.trim();
			category = category.toLowerCase();  // Case-insensitive
			if (!category.equals(lastCategory))
			{
				buffer.append(category);
				buffer.append(CATEGORY_DELIMITER);
				lastCategory = category;
			}
		}
		final int length = buffer.length();
		// Removes the trailing delimiter. An empty collection gives "".
		if (length > 0) buffer.deleteCharAt(length - 1);
		return buffer.toString();
	}
	//---------------------------------------------------------------------------
	private static class CategoryComparator implements Comparator<Object>
	{
		/**
		 * Two operands that are not both Strings compare as equal, so their relative order is left
		 * unchanged.
		 */
		public int compare(final Object o1, final Object o2)
		{
			if (o1 instanceof String && o2 instanceof String)
			{
				final String item1 = (String) o1;
				final String item2 = (String) o2;
				return item1.compareToIgnoreCase(item2);
			}
			else
			{
				return 0;
			}
		}
	}

}
//end of CategoryUtil.java to com.dratetro.workgroup.abplugins.util
//---------------------------------------------------------------------------
