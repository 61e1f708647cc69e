/*
 * Lookup tables that turn the constants of four enums into small case numbers. Each array is sized
 * to its enum and indexed by a constant's ordinal. Listed constants read 1, 2, 3 and so on in the
 * order written, and any constant left out reads 0. The tables are filled once, when the class
 * initializes.
 */
package com.obnevio.library;

import com.obnevio.library.bean.AssetFormat;
import com.obnevio.library.bean.ColorType;
import com.obnevio.library.bean.GraphicalStyle;
import com.obnevio.library.bean.Orientation;

public final class BeanSwitchMap {
    /**
     * The final modifier fixes only the array references; entries stay writable, and every reader
     * shares them.
     */
    public static final int[] $SwitchMap$com$obnevio$library$bean$Orientation = new int[Orientation.values().length];
    public static final int[] $SwitchMap$com$obnevio$library$bean$AssetFormat;
    public static final int[] $SwitchMap$com$obnevio$library$bean$ColorType;
    public static final int[] $SwitchMap$com$obnevio$library$bean$GraphicalStyle;

    static {
        $SwitchMap$com$obnevio$library$bean$Orientation[Orientation.NO_FILTER.ordinal()] = 1;
        $SwitchMap$com$obnevio$library$bean$Orientation[Orientation.HORIZONTAL.ordinal()] = 2;
        $SwitchMap$com$obnevio$library$bean$Orientation[Orientation.VERTICAL.ordinal()] = 3;
        $SwitchMap$com$obnevio$library$bean$Orientation[Orientation.SQUARE.ordinal()] = 4;
        // Only NO_FILTER is mapped here, so every other AssetFormat constant reads 0.
        $SwitchMap$com$obnevio$library$bean$AssetFormat = new int[AssetFormat.values().length];
        $SwitchMap$com$obnevio$library$bean$AssetFormat[AssetFormat.NO_FILTER.ordinal()] = 1;
        $SwitchMap$com$obnevio$library$bean$ColorType = new int[ColorType.values().length];
        $SwitchMap$com$obnevio$library$bean$ColorType[ColorType.NO_FILTER.ordinal()] = 1;
        $SwitchMap$com$obnevio$library$bean$ColorType[ColorType.MONOCHROME.ordinal()] = 2;
        $SwitchMap$com$obnevio$library$bean$ColorType[ColorType.CHROMA.ordinal()] = 3;
        // PANORAMIC_ALL is last and reads 5; a GraphicalStyle constant not listed reads 0.
        $SwitchMap$com$obnevio$library$bean$GraphicalStyle = new int[GraphicalStyle.values().length];
        $SwitchMap$com$obnevio$library$bean$GraphicalStyle[GraphicalStyle.NO_FILTER.ordinal()] = 1;
        $SwitchMap$com$obnevio$library$bean$GraphicalStyle[GraphicalStyle.PHOTOGRAPHY.ordinal()] = 2;
        $SwitchMap$com$obnevio$library$bean$GraphicalStyle[GraphicalStyle.ILLUSTRATION.ordinal()] = 3;
        $SwitchMap$com$obnevio$library$bean$GraphicalStyle[GraphicalStyle.VECTOR.ordinal()] = 4;
        $SwitchMap$com$obnevio$library$bean$GraphicalStyle[GraphicalStyle.PANORAMIC_ALL.ordinal()] = 5;
    }
}
