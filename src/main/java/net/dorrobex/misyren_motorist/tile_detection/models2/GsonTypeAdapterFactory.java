/*
 * When Gson asks for an adapter of one of the mapped abstract model types, create returns the
 * adapter Gson would use for the concrete class. Any other type gets null, so Gson tries its next
 * factory.
 */
package net.dorrobex.misyren_motorist.tile_detection.models2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the abstract model types as their concrete classes, field by field, so the
 * JSON names are the concrete classes' field names.
 */
public class GsonTypeAdapterFactory implements TypeAdapterFactory {

    private static final Map<Class<?>, Class<?>> CONCRETE = new HashMap<>();

    static {
        CONCRETE.put(TileSetCollection.class, AutoParcel_TileSetCollection.class);
        CONCRETE.put(TileSet.class, AutoParcel_TileSet.class);
        CONCRETE.put(TileSetBounds.class, AutoParcel_TileSetBounds.class);
        CONCRETE.put(Tile.class, AutoParcel_Tile.class);
        // Cells read from JSON therefore always become grid cells, never TileCells.
        CONCRETE.put(Tile.Cell.class, Tile.GridCell.class);
    }

    public GsonBuilder newBuilder() {
        return new GsonBuilder().registerTypeAdapterFactory(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<?> concrete = CONCRETE.get(type.getRawType());
        // getDelegateAdapter skips this factory, so the lookup cannot recurse back into create.
        // Matching is by exact raw type, so subclasses of mapped types get null.
        return concrete == null ? null : (TypeAdapter<T>) gson.getDelegateAdapter(this, TypeToken.get(concrete));
    }
}
