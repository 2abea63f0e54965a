/*
 * Drawer row built from a schedule tab. The menu ID, row type, title and icon are all derived from
 * the tab, so the setters inherited for those values have no effect on what the getters return.
 */
package com.weldaza.fma.model.views;

import android.text.Html;

import com.weldaza.fma.R;
import com.weldaza.fma.model.MBOTab;

public class MenuDrawerItemMBOTab extends MenuDrawerItem {
	
	private MBOTab scheduleTabInfo;
	
	public MBOTab getScheduleTabInfo() {
		return scheduleTabInfo;
	}

	public void setScheduleTabInfo(MBOTab scheduleTabInfo) {
		this.scheduleTabInfo = scheduleTabInfo;
	}
	
	@Override
	public int getMenuID() {
		// -1 stands for "no tab" when none is attached.
		return scheduleTabInfo == null ? -1 : scheduleTabInfo.getTabID().intValue();
	}

	@Override
	public MenuDrawerItemType getType() {
		// Link tabs show as header rows; every other tab type shows as a primary row.
		return scheduleTabInfo.getTabType() == MBOTab.MBOTabType.link ? MenuDrawerItemType.header : MenuDrawerItemType.primary;
	}

	@Override
	public String getTitle() {
		// The tab name may carry HTML; Html.fromHtml renders it and toString keeps the plain text.
		return scheduleTabInfo == null ? "" : Html.fromHtml(scheduleTabInfo.getName()).toString();
	}

	@Override
	public int getIconResource() {
		// 0 means no drawable, returned when there is no tab or for link tabs.
		int retVal = 0;
		if (scheduleTabInfo != null) {
			switch (scheduleTabInfo.getTabType()) {
				case appointment:
					retVal = R.drawable.ic_appts;
					break;
				case enrollment:
					retVal = R.drawable.ic_workshop;
					break;
				case link:
					retVal = 0;
					break;
				case reservation:
					retVal = R.drawable.ic_classes;
					break;
				default:
					// Any tab type not matched above falls back to the classes icon.
					retVal = R.drawable.ic_classes;
					break;
			}
		}
		return retVal;
	}
}
