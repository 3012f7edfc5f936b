package com.meldavo.detailview;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

import java.util.List;
import java.util.Vector;

/**
 * Utility class for resolving Detail view ScrollView sections or Listview tabs
 * 
 */
public class DetailViewSectionManager {

	/**
	 * Get list of sections for Detail view SV section or listview tabs
	 * 
	 * @param entityAlias
	 * @return
	 */
	public static List<String> getDetailViewSectionTitlesList(DatabaseEntityHelper.DatabaseEntityAliases entityAlias) {
		// Section titles come from the current event's configuration for each entity kind.
		String[] sectionsTitles = null;
		List<String> sectionsList = new Vector<String>();

		EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(entityAlias);
		// A null entity, an entity with no case, or no configured tabs all yield an empty list
		// rather than null.
		if (entity != null) {

			switch (entity) {
			case SESSION:
				sectionsTitles = CurrentEventConfigurationProvider.getDetailScreensSessionTabs();
				break;
			case BOOTH:
				sectionsTitles = CurrentEventConfigurationProvider.getDetailScreensExhibitorTabs();
				break;
			case PRODUCT:
				sectionsTitles = CurrentEventConfigurationProvider.getDetailScreensProductTabs();
				break;
			case PERSON:
				sectionsTitles = CurrentEventConfigurationProvider.getDetailScreensPersonTabs();
				break;
			case LOCATION:
				sectionsTitles = CurrentEventConfigurationProvider.getDetailScreensLocationTabs();
				break;
			case MORE_TAB:
				sectionsTitles = CurrentEventConfigurationProvider.getDetailScreensMoreTabs();
				break;
			default:
				break;
			}

			// add sections tabs to the list
			if (sectionsTitles != null) {
				// Configured order and duplicates are kept as they are.
				for (String title : sectionsTitles) {
					sectionsList.add(title);
				}
			}
		}

		return sectionsList;
	}

}
