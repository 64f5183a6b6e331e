/*
 * Creates a DatabaseImpl on the application context, which the instance keeps for its whole
 * lifetime.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

import android.content.Context;

public class DatabaseFactory {
	
	private DatabaseFactory() {}

	public static Database create( Context context ) {
		return new DatabaseImpl( context.getApplicationContext() );
	}
	
}
