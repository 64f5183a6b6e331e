/*
 * SQL names and DDL for tile storage. The hierarchy is collection, tile set, tile and cell, each
 * child pointing at its parent's _id. A view joins cells to tiles with bounds widened by the
 * tile's hysteresis, and a query joins the view up to the collection. The SQL strings are built
 * from the column constants, so renaming a constant changes the SQL that is generated.
 */
package net.dorrobex.misyren_motorist.tile_detection.database;

interface Schema {
	
	/**
	 * Any change here makes DataBaseHelper drop and recreate the tables, losing all stored data.
	 */
	public static final int version = 24;
	
	/**
	 * Each table's nested Columns extends this one, so every table's column set includes _id.
	 */
	interface Columns {
		public static final String _id = "_id";
	}
	
	interface TileSetCollection {
		public static final String name = "tile_set_collection";
		public static final String create = 
			"CREATE TABLE IF NOT EXISTS " + name + " ( " + 
				Columns._id + " INTEGER PRIMARY KEY" + 
			" );";
		
		interface Columns extends Schema.Columns {
			// no extra columns for tile set collection table
		}
	}

	interface TileSet {
		public static final String name = "tile_set";
		/**
		 * The bounds are range-checked on insert: latitudes must lie in -90..90 and longitudes in
		 * -180..180. The grid sizes and the cell width and height in seconds are stored as given.
		 */
		public static final String create = 
			"CREATE TABLE IF NOT EXISTS " + name + " ( " + 
				Columns._id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Columns.collectionId + " INTEGER NOT NULL, " +
				Columns.northLat + " FLOAT NOT NULL CHECK(" + Columns.northLat + " >= -90 AND " + Columns.northLat + " <= 90), " + 
				Columns.eastLng + " FLOAT NOT NULL CHECK(" + Columns.eastLng + " >= -180 AND " + Columns.eastLng + " <= 180), " + 
				Columns.southLat + " FLOAT NOT NULL CHECK(" + Columns.southLat + " >= -90 AND " + Columns.southLat + " <= 90), " + 
				Columns.westLng + " FLOAT NOT NULL CHECK(" + Columns.westLng + " >= -180 AND " + Columns.westLng + " <= 180), " + 
				Columns.gridSizeEast + " INTEGER NOT NULL, " + 
				Columns.gridSizeSouth + " INTEGER NOT NULL, " + 
				Columns.cellWidthSeconds + " INTEGER NOT NULL, " + 
				Columns.cellHeightSeconds + " INTEGER NOT NULL, " + 
				Columns.locationId + " INTEGER NOT NULL, " + 
				Columns.locationName + " TEXT NOT NULL, " + 
				"FOREIGN KEY (" + Columns.collectionId + ") REFERENCES " + TileSetCollection.name + "(" + TileSetCollection.Columns._id + ")" +
			" );"; 
		
		interface Columns extends Schema.Columns {
			public static final String collectionId = "tile_set_collection_id";
			public static final String northLat = "north_lat";
			public static final String eastLng = "east_lng";
			public static final String southLat = "south_lat";
			public static final String westLng = "west_lng";
			public static final String gridSizeEast = "grid_size_east";
			public static final String gridSizeSouth = "grid_size_south";
			public static final String cellWidthSeconds = "cell_width_seconds";
			public static final String cellHeightSeconds = "cell_height_seconds";
			public static final String locationId = "location_id";
			public static final String locationName = "location_name";
		}
	}
	
	interface Tile {
		public static final String name = "tile";
		/**
		 * UNIQUE on (tile_set_id, tile_number) lets one tile number appear only once per tile set,
		 * though other sets may reuse it. The hysteresis defaults to 0 when no value is inserted.
		 */
		public static final String create = 
			"CREATE TABLE IF NOT EXISTS " + name + " ( " + 
				Columns._id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Columns.tileSet_id + " INTEGER NOT NULL, " +
				Columns.tileNumber + " INTEGER NOT NULL, " + 
				Columns.hysteresisSeconds + " INTEGER NOT NULL DEFAULT 0, " + 
				"FOREIGN KEY(" + Columns.tileSet_id + ") REFERENCES " + TileSet.name + "(" + TileSet.Columns._id + "), " + 
				"UNIQUE (" + Columns.tileSet_id + ", " + Columns.tileNumber + ")" + 
			");";
		
		interface Columns extends Schema.Columns {
			public static final String tileSet_id = "tile_set_id";
			public static final String tileNumber = "tile_number";
			public static final String hysteresisSeconds = "hysteresis_seconds";
		}
	}
	
	interface Cell {
		public static final String name = "cell";
		/**
		 * The CHECKs need north >= south and east >= west, so a stored cell cannot wrap the
		 * antimeridian. For example, west 179 with east -179 is rejected.
		 */
		public static final String create = 
			"CREATE TABLE IF NOT EXISTS " + name + " ( " + 
				Columns._id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Columns.northLat + " FLOAT NOT NULL CHECK(" + Columns.northLat + " >= -90 AND " + Columns.northLat + " <= 90), " + 
				Columns.southLat + " FLOAT NOT NULL CHECK(" + Columns.southLat + " >= -90 AND " + Columns.southLat + " <= 90), " + 
				Columns.eastLng + " FLOAT NOT NULL CHECK(" + Columns.eastLng + " >= -180 AND " + Columns.eastLng + " <= 180), " + 
				Columns.westLng + " FLOAT NOT NULL CHECK(" + Columns.westLng + " >= -180 AND " + Columns.westLng + " <= 180), " + 
				Columns.tile_id + " INTEGER NOT NULL, " + 
				"FOREIGN KEY(" + Columns.tile_id + ") REFERENCES " + Tile.name + "(" + Tile.Columns._id + "), " +
				"CHECK(" + Columns.northLat + " >= " + Columns.southLat + "), " +
				"CHECK(" + Columns.eastLng + " >= " + Columns.westLng + ") "
			+ ");";
		
		interface Columns extends Schema.Columns {
			public static final String northLat = "north_latitude";
			public static final String southLat = "south_latitude";
			public static final String eastLng = "east_longitude";
			public static final String westLng = "west_longitude";
			public static final String tile_id = "tile_id";
		}
	}
	
	interface TileCellView {
		
		public static final String name = "tile_cell";
		/**
		 * Hysteresis seconds divided by 60.0 twice gives degrees as a floating value; integer
		 * division would truncate to 0 for any value below 3600. For example, 36 seconds gives
		 * 0.01, so a cell spanning latitudes 9.00 to 10.00 widens to 8.99 to 10.01 in the view.
		 */
		public static final String create = 
			"CREATE VIEW " + name + " AS" + " SELECT c.* , " 
				+ "c." + Cell.Columns.northLat + " + (t." + Tile.Columns.hysteresisSeconds + " / 60.0 / 60.0 ) AS \"" + Columns.northLatitudeHysteresis + "\", "
				+ "c." + Cell.Columns.southLat + " - (t." + Tile.Columns.hysteresisSeconds + " / 60.0 / 60.0 ) AS \"" + Columns.southLatitudeHysteresis + "\", "
				+ "c." + Cell.Columns.eastLng + " + (t." + Tile.Columns.hysteresisSeconds + " / 60.0 / 60.0 ) AS \"" + Columns.eastLongitudeHysteresis + "\", "
				+ "c." + Cell.Columns.westLng + " - (t." + Tile.Columns.hysteresisSeconds + " / 60.0 / 60.0 ) AS \"" + Columns.westLongitudeHysteresis + "\", "
				+ "t.* "
				+ " FROM " + Cell.name + " c " 
			+ "JOIN " + Tile.name + " t ON " + "c." + Cell.Columns.tile_id + " == " + "t." + Tile.Columns._id + ";"; 
		
		interface Columns extends Schema.Columns {
			public static final String northLatitudeHysteresis = "north_latitude_hysteresis";
			public static final String southLatitudeHysteresis = "south_latitude_hysteresis";
			public static final String eastLongitudeHysteresis = "east_longitude_hysteresis";
			public static final String westLongitudeHysteresis = "west_longitude_hysteresis";
		}
		
	}
	
	interface Queries {
		/**
		 * Inner joins tie each cell-tile row to its tile set and collection. A cell whose tile set
		 * or collection row is missing does not appear in the result.
		 */
		public static final String joinAll = 
				"SELECT tc.*, ts.* "
			+ " FROM " + TileCellView.name + " tc "
			+ " JOIN " + TileSet.name + " ts ON tc." + Schema.Tile.Columns.tileSet_id + " == ts." + Schema.TileSet.Columns._id
			+ " JOIN " + TileSetCollection.name + " tsc ON ts." + Schema.TileSet.Columns.collectionId + " == tsc." + Schema.TileSetCollection.Columns._id;  
	}

}
