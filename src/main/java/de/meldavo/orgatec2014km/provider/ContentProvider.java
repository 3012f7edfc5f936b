/*
 * Adds no members of its own; all provider behavior comes from MultiEventContentProvider.
 */
package de.meldavo.orgatec2014km.provider;

import com.meldavo.provider.MultiEventContentProvider;

public class ContentProvider extends MultiEventContentProvider {
	
}
