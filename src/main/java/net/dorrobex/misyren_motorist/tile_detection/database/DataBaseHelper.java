/*
 * SQLiteOpenHelper that rebuilds the whole schema both on creation and on any version change, so
 * raising Schema.version discards all stored tiles and cells.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper( Context context, String database ) {
		super( context, database, null, Schema.version );
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		reset( db );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		reset( db );
	}
	
	private void reset( SQLiteDatabase db ) {
		for ( String tbl: new String[] {
			Schema.Cell.name,
			Schema.Tile.name,
			Schema.TileSet.name,
			"android_meta_data"
		} ) {
			// Child tables are dropped before their parents. The collection table is not dropped,
			// and its CREATE uses IF NOT EXISTS, so it stays in place.
			db.execSQL("DROP TABLE IF EXISTS " + tbl + " ;", new Object[0]);
		}
		
		// sqlite_sequence only exists once an AUTOINCREMENT table has been created, so on a fresh
		// database the DELETE fails and the error is ignored. If dropping the view throws, the
		// sequence reset is skipped as well.
		try {
			db.execSQL("DROP VIEW IF EXISTS " + Schema.TileCellView.name );
			db.execSQL("DELETE FROM sqlite_sequence;");
		} catch (SQLiteException e) {
		}

		// Tables are created from parent to child so each foreign key names a table that already
		// exists. The view comes last because it reads cell and tile.
		db.execSQL( Schema.TileSetCollection.create );
		db.execSQL( Schema.TileSet.create );
		db.execSQL( Schema.Tile.create );
		db.execSQL( Schema.Cell.create );
		db.execSQL( Schema.TileCellView.create );
	}

}
