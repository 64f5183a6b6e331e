/*
 * Tests the tile database against the server's tile data. saveCollection reads tiles.json with the
 * app's Gson factory, opens the database and saves the collection. Each test then queries it.
 * Database calls return Bolts tasks, which await blocks on so results and errors can be asserted
 * in line. The tests cover point-in-cell lookup per collection, hysteresis around cell edges, cell
 * bounds from grid positions, reading a saved set back, and schema printing.
 */
package net.dorrobex.misyren_motorist.tile_detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.List;

import bolts.Task;

import net.dorrobex.javacommon.model.LatLng;
import net.dorrobex.misyren_motorist.tile_detection.database.Database;
import net.dorrobex.misyren_motorist.tile_detection.database.DatabaseFactory;
import net.dorrobex.misyren_motorist.tile_detection.database.GenerateSchema;
import net.dorrobex.misyren_motorist.tile_detection.models2.FindTileResult;
import net.dorrobex.misyren_motorist.tile_detection.models2.GsonTypeAdapterFactory;
import net.dorrobex.misyren_motorist.tile_detection.models2.Tile;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileCell;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSet;
import net.dorrobex.misyren_motorist.tile_detection.models2.TileSetCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileDatabaseTest {

    private TileSetCollection collection;
    private Database db;

    /** The stub server's tile data, read with the app's own Gson factory, saved as the app saves it. */
    @Before
    public void saveCollection() throws Exception {
        try (Reader in = new FileReader("stubs/server/tiles.json")) {
            collection = new GsonTypeAdapterFactory().newBuilder().create().fromJson(in, TileSetCollection.class);
        }
        db = DatabaseFactory.create(RuntimeEnvironment.getApplication());
        db.open();
        // The save must succeed here, or every lookup below would fail for that reason instead.
        assertNull(await(db.saveTileSetCollection(collection, true)).getError());
    }

    private static <T> Task<T> await(Task<T> task) throws InterruptedException {
        // Blocks the test thread until the task finishes, then returns it so getResult or getError
        // can be read.
        task.waitForCompletion();
        return task;
    }

    private List<FindTileResult> find(double lat, double lng, long collectionId) throws Exception {
        return await(db.findTileForPositionInCollection(new LatLng(lat, lng), collectionId)).getResult();
    }

    @Test
    public void findsTheTileWhoseCellHoldsAPoint() throws Exception {
        // 79.2 N, 49.2 E lies in tile 101's cell from 79.0 to 79.5 N and 49.0 to 49.5 E.
        List<FindTileResult> found = find(79.2, 49.2, 7);
        assertEquals(1, found.size());
        assertEquals(101, found.get(0).tile().tileNumber());
        assertEquals(new LatLng(79.5, 49.5), found.get(0).cell().northEast());
        assertEquals(new LatLng(79.0, 49.0), found.get(0).cell().southWest());

        // The lookup is limited to the given collection id, so the same point finds nothing in
        // collection 8.
        assertTrue(find(79.2, 49.2, 8).isEmpty());
        assertTrue(find(10, 10, 7).isEmpty());
    }

    @Test
    public void hysteresisWidensTheCellsByItsSeconds() throws Exception {
        // tile 101's northern edge is 80.0; 36 seconds of hysteresis add 0.01 degrees
        assertEquals(101, find(80.005, 49.0, 7).get(0).tile().tileNumber());
        // 36 seconds are 36 / 3600 = 0.01 degrees, so the edge moves to 80.01: 80.005 is inside it
        // and 80.02 is not.
        assertTrue(find(80.02, 49.0, 7).isEmpty());
    }

    @Test
    public void cellBoundsComeFromTheirGridPositionInTheSet() {
        TileSet set = collection.tileSets().get(0);
        Tile tile = set.tiles().get(0);
        // the first cell is column 4, row 3 of half-degree cells from 81.5 N, 46.5 E
        TileCell cell = tile.cellsInTileSet(set).get(0);
        // North edge 81.5 minus 3 rows of 0.5 is 80.0, south 79.5; west edge 46.5 plus 4 columns
        // of 0.5 is 48.5, east 49.0.
        assertEquals(new LatLng(80.0, 49.0), cell.northEast());
        assertEquals(new LatLng(79.5, 48.5), cell.southWest());
    }

    @Test
    public void getsASavedTileSetByNumber() throws Exception {
        TileSet saved = await(db.getTileSetByNumber(1)).getResult();
        TileSet sent = collection.tileSets().get(0);
        // A set read back by number comes without its tiles, so it is compared with the sent set
        // with its tiles cleared.
        assertEquals(TileSet.builder(sent).tiles(null).build(), saved);
    }

    @Test
    public void generateSchemaPrintsTheTables() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Prints the schema to standard output, captured here and restored even if main
            // throws.
            GenerateSchema.main();
        } finally {
            System.setOut(stdout);
        }
        String schema = printed.toString();
        // The output starts each table with CREATE TABLE IF NOT EXISTS and names the schema
        // version.
        assertTrue(schema, schema.contains("-- Schema Version: 24"));
        for (String table : new String[] {"tile_set", "tile", "cell"}) {
            assertTrue(schema, schema.contains("CREATE TABLE IF NOT EXISTS " + table + " ("));
        }
    }
}
