package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

import com.mm.android.direct.commonmodule.utils.CommonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The functions this version offers.
 */
public class FunctionListUtil {
	/**
	 * The ids of the functions (menu_listitems ids) this version offers; null when none are
	 * configured.
	 */
	public static List<String> getFunctionList(Context context) {
		String[] ids = CommonUtils.getMenuItemIds(context);
		return ids == null ? null : Arrays.asList(ids);
	}
}
